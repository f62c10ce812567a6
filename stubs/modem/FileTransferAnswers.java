package stubs.modem;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;

/**
 * Stands for the modem's side of a file transfer session over MSRP (the SIP INVITE that the
 * modem sends for the device and the other party's answer): a file transfer request is taken,
 * the other party's 200 OK comes back with the MSRP peer's path and loopback address, and then
 * the ACK, after which the device connects and sends the file. The end of the session (FT
 * terminate) is taken and its result follows.
 * <p>
 * An incoming transfer (the network's INVITE from the other party, offering a file) is sent with
 * incomingFileTransfer, offered with the MSRP peer's address. The device's answer to it is taken;
 * a 200 OK is followed by the network's ACK (the MT confirmation), after which the device
 * connects to the peer, while a decline (603) ends there. Each answer's SIP code and the MSRP
 * path the device gave in it are kept per app session (answerTo, devicePathOf).
 */
public class FileTransferAnswers implements ModemFeature {
    private static final int TAKEN = 0;
    private static final int SIP_SESSION_SUCCESS = 1;
    private static final int SIP_200 = 200;
    private static final int FT_MSRP_INFO_IN = 0x00010000;
    private static final int GUARD = 0x44;
    private static final int MSRP_STATUS_ACK_RECEIVED = 1;

    private static final int OPERATION_FT_CREATE = 1;
    private static final int FILEDIR_SENDONLY = 0;
    private static final int ONE_TO_ONE = 0;
    private static final int MT_CONFIRMED = 1;

    private final String mRemotePath;
    private final byte[] mRemoteAddress;
    private final int mRemotePort;
    /** The SIP code of the device's answer to each incoming session, by app session id. */
    private final java.util.Map<Integer, Integer> mAnswers =
            new java.util.concurrent.ConcurrentHashMap<>();
    /** The MSRP path the device gave in its answer, by app session id. */
    private final java.util.Map<Integer, String> mDevicePaths =
            new java.util.concurrent.ConcurrentHashMap<>();
    /** The app sessions whose end the device asked for. */
    private final java.util.Set<Integer> mTerminated =
            java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** The MSRP peer's path, loopback address (4 bytes) and port, as its SDP would give them. */
    public FileTransferAnswers(String remotePath, byte[] remoteAddress, int remotePort) {
        mRemotePath = remotePath;
        mRemoteAddress = remoteAddress;
        mRemotePort = remotePort;
    }

    @Override
    public void addTo(StandInModem modem) {
        modem.answer(RilMessageId.RILC_REQ_AIMS_RCS_FILE_TRANSFER.getCode(),
                RcsRsmId.SIT_RCS_REQ_FT_MSRP.getValue(), this::answerFtMsrp);
        modem.answer(RilMessageId.RILC_REQ_AIMS_RCS_FILE_TRANSFER.getCode(),
                RcsRsmId.SIT_RCS_REQ_FT_MSRP_MT_RESP.getValue(), this::answerFtMsrpMtResp);
        modem.answer(RilMessageId.RILC_REQ_AIMS_RCS_FILE_TRANSFER.getCode(),
                RcsRsmId.SIT_RCS_REQ_FT_TERMINATE.getValue(), this::answerFtTerminate);
    }

    /** The app sessions of transfers whose end the device asked for. */
    public java.util.Set<Integer> terminatedSessions() {
        return new java.util.HashSet<>(mTerminated);
    }

    /** The end of a transfer's session (the BYE): taken, then the network's result, status 0. */
    private void answerFtTerminate(ModemRequest request, ModemAnswer answer) {
        mTerminated.add(request.appSessionId());
        answer.reply(new RilFrame(request.rsmId(), request.appSessionId()).u8(TAKEN).build());
        answer.indicate(RilMessageId.RILC_UNSOL_AIMS_RCS_FILE_TRANSFER.getCode(),
                new RilFrame(RcsIndRsmId.SIT_RCS_IND_FT_TERMINATE_RSP.getValue(),
                        request.appSessionId()).u8(TAKEN).build());
    }

    /** The SIP code the device answered the incoming session with, or null before it did. */
    public Integer answerTo(int appSessionId) {
        return mAnswers.get(appSessionId);
    }

    /** The MSRP path the device answered the incoming session with, or null before it did. */
    public String devicePathOf(int appSessionId) {
        return mDevicePaths.get(appSessionId);
    }

    /**
     * The device's answer to an incoming session: bit mask, MSRP connection id, status, SIP code,
     * reason code, reason, warning, display name, guard, then its own MSRP info. Taken; after a
     * 200 OK the network's ACK comes as the MT confirmation.
     */
    private void answerFtMsrpMtResp(ModemRequest request, ModemAnswer answer) {
        answer.reply(new RilFrame(request.rsmId(), request.appSessionId()).u8(TAKEN).build());
        java.nio.ByteBuffer body = request.body();
        body.getInt(); // bit mask
        body.get(); // MSRP connection id
        body.get(); // status
        int sipCode = body.getInt();
        body.getInt(); // reason code
        ModemRequest.str8(body); // reason
        ModemRequest.str8(body); // warning
        ModemRequest.str8(body); // display name
        body.get();
        String devicePath = ModemRequest.str16(body);
        mAnswers.put(request.appSessionId(), sipCode);
        mDevicePaths.put(request.appSessionId(), devicePath);
        if (sipCode == SIP_200) {
            answer.indicate(RilMessageId.RILC_UNSOL_AIMS_RCS_FILE_TRANSFER.getCode(),
                    new RilFrame(RcsIndRsmId.SIT_RCS_IND_FT_MSRP_MT_CFM.getValue(),
                            request.appSessionId()).u8(MT_CONFIRMED).build());
        }
    }

    /**
     * The network brings an INVITE from the other party offering a file (one-to-one): its name,
     * type and size, offered with the MSRP peer's address, as the incoming file transfer
     * indication of a new app session id.
     */
    public void incomingFileTransfer(StandInModem modem, int slotId, int appSessionId,
            String sender, String self, String transferId, String fileName, String contentType,
            int fileSize, String conversationId, String contributionId) {
        byte[] number = sender.getBytes();
        java.io.ByteArrayOutputStream list = new java.io.ByteArrayOutputStream();
        list.write(number.length);
        list.write(number, 0, number.length);
        list.write(0); // priority
        byte[] participants = list.toByteArray();
        modem.indicate(slotId, RilMessageId.RILC_UNSOL_AIMS_RCS_FILE_TRANSFER.getCode(),
                new RilFrame(RcsIndRsmId.SIT_RCS_IND_FT_MSRP_MT.getValue(), appSessionId)
                        .u32(FT_MSRP_INFO_IN)
                        .u8(OPERATION_FT_CREATE)
                        .u8(1) // participants
                        .u32(participants.length).bytes(participants)
                        .u8(GUARD)
                        .str8(self)
                        .u8(GUARD)
                        .u8(FILEDIR_SENDONLY) // the other party sends
                        .u8(ONE_TO_ONE)
                        .str8(transferId) // IMDN message id
                        .u8(0) // IMDN info
                        .dateTimeNow()
                        .u16(0) // file attributes length
                        .u8(GUARD)
                        .dateTimeNow() // created
                        .dateTimeNow() // modified
                        .str8(contentType)
                        .u32(fileSize)
                        .u8(0) // hash type SHA1
                        .u8(0) // no hash
                        .str8(transferId) // file id
                        .u32(1) // range start
                        .u32(fileSize) // range end
                        .str8(fileName)
                        .str8("") // no icon
                        .u8(GUARD)
                        .str8(contributionId)
                        .str8(conversationId)
                        .str8("") // in reply to
                        .str8("") // subject
                        .u8(GUARD)
                        .msrpPeer(mRemotePath, mRemotePort, mRemoteAddress)
                        .str8("tel:" + sender) // CPIM From
                        .str8(self) // CPIM To
                        .u8(GUARD)
                        .u8(0) // life cycle
                        .u8(0) // content transfer encoding
                        .str8("") // P-Asserted-Service
                        .str16("") // CPIM body
                        .str16("") // resource list
                        .str16("") // SDP body
                        .str16("") // thumbnail
                        .u8(GUARD)
                        .u8(0) // copy control
                        .build());
    }

    private void answerFtMsrp(ModemRequest request, ModemAnswer answer) {
        answer.reply(new RilFrame(request.rsmId(), request.appSessionId()).u8(TAKEN).build());
        answer.indicate(RilMessageId.RILC_UNSOL_AIMS_RCS_FILE_TRANSFER.getCode(),
                new RilFrame(RcsIndRsmId.SIT_RCS_IND_FT_MSRP_RSP.getValue(),
                        request.appSessionId())
                        .u32(FT_MSRP_INFO_IN)
                        .u8(0) // MSRP connection id
                        .u8(SIP_SESSION_SUCCESS)
                        .u32(SIP_200)
                        .u32(0) // reason code
                        .str8("") // reason text
                        .str8("") // warning
                        .str8("") // display name
                        .u8(GUARD)
                        .msrpPeer(mRemotePath, mRemotePort, mRemoteAddress)
                        .str8("") // CPIM From
                        .str8("") // CPIM To
                        .u8(GUARD)
                        .build());
        // the ACK of the INVITE transaction: the MSRP session may start
        answer.indicate(RilMessageId.RILC_UNSOL_AIMS_RCS_CHAT.getCode(),
                new RilFrame(RcsIndRsmId.SIT_RCS_IND_MSRP_SESSION_STATUS.getValue(),
                        request.appSessionId()).u8(MSRP_STATUS_ACK_RECEIVED).build());
    }
}
