package stubs.modem;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;

/**
 * Stands for the modem's side of a file transfer session over MSRP (the SIP INVITE that the
 * modem sends for the device and the other party's answer): a file transfer request is taken,
 * the other party's 200 OK comes back with the MSRP peer's path and loopback address, and then
 * the ACK, after which the device connects and sends the file.
 */
public class FileTransferAnswers implements ModemFeature {
    private static final int TAKEN = 0;
    private static final int SIP_SESSION_SUCCESS = 1;
    private static final int SIP_200 = 200;
    private static final int FT_MSRP_INFO_IN = 0x00010000;
    private static final int SETUP_PASSIVE = 1;
    private static final int TRANSPORT_TCP = 0;
    private static final int MSRP_IPV4 = 0;
    private static final int GUARD = 0x44;
    private static final int MSRP_STATUS_ACK_RECEIVED = 1;

    private final String mRemotePath;
    private final byte[] mRemoteAddress;
    private final int mRemotePort;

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
    }

    private void answerFtMsrp(ModemRequest request, ModemAnswer answer) {
        answer.reply(new RilFrame(request.rsmId(), request.appSessionId()).u8(TAKEN).build());
        byte[] address = new byte[16];
        System.arraycopy(mRemoteAddress, 0, address, 0, mRemoteAddress.length);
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
                        .str16(mRemotePath)
                        .u16(mRemotePort)
                        .u8(SETUP_PASSIVE)
                        .u8(TRANSPORT_TCP)
                        .u8(MSRP_IPV4)
                        .bytes(address)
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
