package stubs.modem;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;

import java.nio.ByteBuffer;

/**
 * Part of the stand-in modem (see StandInModem): the enriched calling answers, as the modem's IMS
 * stack gives them for the enriched calling requests (RIL 561) of a call composer, shared sketch,
 * shared map or post-call session whose other party is the MSRP peer on loopback
 * (stubs.msrp.MsrpPeer).
 * <ul>
 * <li>Enriched call (0xd3, the INVITE with the device's MSRP info): taken (status 1, the session
 * connecting), then the network's final response: 200 OK with the remote MSRP path, port and
 * address of the peer, which listens (setup passive) over TCP; then the ACK: the MSRP session may
 * start.</li>
 * <li>The answer to an incoming session (0xd4): taken; when it is the 200 OK, the ACK follows.
 * A ringing or a rejection leads to nothing more.</li>
 * <li>MSRP status (0xd5) and terminate (0xd6): taken.</li>
 * <li>MMTEL call composer (0xd0, the composer data in the call's INVITE): taken.</li>
 * </ul>
 * Every answer goes to the session the request came from (its common frame's app session id).
 * An incoming session (the network's INVITE from the peer's user) is sent with incomingSession,
 * the composer data of an incoming call's INVITE (MMTEL) with incomingMmtelComposer, the other
 * party's BYE with remoteTerminates.
 */
public class EnrichedCallAnswers implements ModemFeature {
    private static final int TAKEN = 0;
    private static final int SESSION_CONNECTING = 1;
    private static final int MSRP_INFO_PRESENT = 1;
    private static final int SIP_SESSION_SUCCESS = 1;
    private static final int SIP_200 = 200;
    private static final int MSRP_STATUS_ACK_RECEIVED = 1;

    private final String mRemotePath;
    private final byte[] mRemoteAddress;
    private final int mRemotePort;

    /** The MSRP peer's path, loopback address (4 bytes) and port, as its SDP would give them. */
    public EnrichedCallAnswers(String remotePath, byte[] remoteAddress, int remotePort) {
        mRemotePath = remotePath;
        mRemoteAddress = remoteAddress;
        mRemotePort = remotePort;
    }

    @Override
    public void addTo(StandInModem modem) {
        int enrichCall = RilMessageId.RILC_REQ_AIMS_RCS_ENRICH_CALL.getCode();
        modem.answer(enrichCall, RcsRsmId.SIT_RCS_REQ_ENRICH_CALL.getValue(), this::answerInvite);
        modem.answer(enrichCall, RcsRsmId.SIT_RCS_REQ_ENRICH_CALL_MT_RSP.getValue(),
                this::answerMtResponse);
        modem.answer(enrichCall, RcsRsmId.SIT_RCS_REQ_ENRICH_CALL_MSRP_STATUS.getValue(),
                this::taken);
        modem.answer(enrichCall, RcsRsmId.SIT_RCS_REQ_ENRICH_CALL_TERM.getValue(), this::taken);
        modem.answer(enrichCall, RcsRsmId.SIT_RCS_REQ_CALL_COMPOSER_MMTEL.getValue(), this::taken);
    }

    private void taken(ModemRequest request, ModemAnswer answer) {
        answer.reply(new RilFrame(request.rsmId(), request.appSessionId()).u8(TAKEN).build());
    }

    private void answerInvite(ModemRequest request, ModemAnswer answer) {
        answer.reply(new RilFrame(request.rsmId(), request.appSessionId())
                .u8(SESSION_CONNECTING).build());
        answer.indicate(RilMessageId.RILC_UNSOL_AIMS_RCS_ENRICH_CALL.getCode(),
                peerMsrpInfo(new RilFrame(RcsIndRsmId.SIT_RCS_IND_ENRICH_CALL_RSP.getValue(),
                        request.appSessionId())
                        .u8(MSRP_INFO_PRESENT)
                        .u32(SIP_SESSION_SUCCESS)
                        .u32(SIP_200)
                        .u32(0) // reason code
                        .str8("") // warning
                        .str8("")) // reason text
                        .build());
        ackReceived(request, answer);
    }

    /** Body: MSRP flag (1), status (4), response code (4), ... */
    private void answerMtResponse(ModemRequest request, ModemAnswer answer) {
        taken(request, answer);
        ByteBuffer body = request.body();
        body.get();
        body.getInt();
        if (body.getInt() == SIP_200) {
            ackReceived(request, answer);
        }
    }

    /** The ACK of the INVITE transaction came: the MSRP session may start. */
    private void ackReceived(ModemRequest request, ModemAnswer answer) {
        answer.indicate(RilMessageId.RILC_UNSOL_AIMS_RCS_ENRICH_CALL.getCode(),
                new RilFrame(RcsIndRsmId.SIT_RCS_IND_ENRICH_CALL_MSRP_STATUS.getValue(),
                        request.appSessionId()).u8(MSRP_STATUS_ACK_RECEIVED).build());
    }

    private RilFrame peerMsrpInfo(RilFrame frame) {
        return frame.msrpPeer(mRemotePath, mRemotePort, mRemoteAddress)
                .str8("") // CPIM From
                .str8(""); // CPIM To
    }

    /**
     * The network brings an INVITE from the other party: an enriched calling session of the given
     * type (1 call composer, 2 shared sketch, 3 shared map, 4 post-call) offered with the MSRP
     * peer's address, as the incoming session indication of a new app session id.
     */
    public void incomingSession(StandInModem modem, int slotId, int appSessionId,
            int sessionType, String sender) {
        modem.indicate(slotId, RilMessageId.RILC_UNSOL_AIMS_RCS_ENRICH_CALL.getCode(),
                peerMsrpInfo(new RilFrame(RcsIndRsmId.SIT_RCS_IND_ENRICH_CALL_MT.getValue(),
                        appSessionId)
                        .u8(MSRP_INFO_PRESENT)
                        .u8(sessionType)
                        .str8("") // conversation id
                        .str8("") // contribution id
                        .str16(sender))
                        .build());
    }

    /**
     * The network brings an incoming call whose INVITE carries call composer data (MMTEL): the
     * caller, the importance flag, subject, picture URL and location (a PIDF document, or "").
     */
    public void incomingMmtelComposer(StandInModem modem, int slotId, int appSessionId,
            String sender, boolean important, String subject, String pictureUrl, String location) {
        modem.indicate(slotId, RilMessageId.RILC_UNSOL_AIMS_RCS_ENRICH_CALL.getCode(),
                new RilFrame(RcsIndRsmId.SIT_RCS_IND_CALL_COMPOSER_MMTEL_MT.getValue(), appSessionId)
                        .str16(sender)
                        .u8(important ? 1 : 0) // importance and organization bits
                        .str16(subject)
                        .str16(pictureUrl)
                        .str16(location)
                        .build());
    }

    /** The network brings the other party's BYE for the session of this app session id. */
    public void remoteTerminates(StandInModem modem, int slotId, int appSessionId, String reason) {
        modem.indicate(slotId, RilMessageId.RILC_UNSOL_AIMS_RCS_ENRICH_CALL.getCode(),
                new RilFrame(RcsIndRsmId.SIT_RCS_IND_ENRICH_CALL_TERM_MT.getValue(), appSessionId)
                        .u8(TAKEN) // status
                        .u32(0) // reason code
                        .str8(reason)
                        .build());
    }
}
