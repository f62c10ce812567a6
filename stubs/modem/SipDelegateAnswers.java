package stubs.modem;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Part of the stand-in modem (see StandInModem): the SIP delegate's answers, as the modem's IMS
 * stack gives them for the SIP messages that Android's SIP delegate sends through the RCS
 * service.
 * <ul>
 * <li>180, an uplink SIP message: the modem sends it to the network and reports the result
 * (3060, SUCCESS, with the message's transaction and Call-ID); a request gets the network's
 * final response, 200 OK for the same transaction and dialog, as a downlink message (3061).
 * Closing a dialog is only acknowledged.</li>
 * <li>181, the result of a downlink message: acknowledged.</li>
 * <li>182, a REGISTER (the IMS app's, as its registration comes up) or re-REGISTER (the RCS
 * service's SIP delegate's): the modem registers and sends its new SIP configuration (3059), whose
 * version counts the registrations; a de-REGISTER is only acknowledged.</li>
 * </ul>
 * The network sits on loopback; the identity is the SIM's, given when the modem is made.
 */
public class SipDelegateAnswers implements ModemFeature {
    private static final int SIP_UL_MSG = 1;
    private static final int REGISTER = 1;
    private static final int REREGISTER = 2;
    private static final int STATUS_SUCCESS = 1;
    private static final int IPV4 = 1;
    private static final int SIP_TRANSPORT_TCP = 0;
    private static final int SIP_PORT = 5060;

    private final String mPublicUserIdentity;
    private final String mPrivateUserIdentity;
    private final String mHomeDomain;
    private int mConfigVersion;

    /** The SIM's public user identity, e.g. sip:+15550100@ims.example.org. */
    public SipDelegateAnswers(String publicUserIdentity) {
        mPublicUserIdentity = publicUserIdentity;
        mPrivateUserIdentity = publicUserIdentity.substring(publicUserIdentity.indexOf(':') + 1);
        mHomeDomain = publicUserIdentity.substring(publicUserIdentity.indexOf('@') + 1);
    }

    @Override
    public void addTo(StandInModem modem) {
        modem.answer(RilMessageId.RILC_REQ_AIMS_SEND_UL_SIP_MSG_IND.getCode(),
                this::answerUplinkMessage);
        modem.answer(RilMessageId.RILC_REQ_AIMS_DL_SIP_MSG_RESULT_IND.getCode(),
                (request, answer) -> { });
        modem.answer(RilMessageId.RILC_REQ_AIMS_REGISTER_IND.getCode(), this::answerRegister);
    }

    private void answerUplinkMessage(ModemRequest request, ModemAnswer answer) {
        ByteBuffer body = request.body();
        body.getShort(); // config version
        String transactionId = ModemRequest.str16(body);
        String callId = ModemRequest.str16(body);
        int requestType = body.get();
        if (requestType != SIP_UL_MSG) {
            return;
        }
        String startLine = ModemRequest.str16(body);
        String headers = ModemRequest.str16(body);

        answer.indicate(RilMessageId.RILC_UNSOL_AIMS_UL_SIP_MSG_RESULT.getCode(),
                new RilFrame(RcsIndRsmId.SIT_RCS_IND_UL_SIP_MSG_RESULT.getValue(), 0)
                        .str16(transactionId).str16(callId).u8(STATUS_SUCCESS).u8(0).build());

        // A response goes no further; a request is answered by the network.
        if (startLine.startsWith("SIP/")) {
            return;
        }
        String responseHeaders = responseHeaders(headers);
        byte[] encoded = ("SIP/2.0 200 OK\r\n" + responseHeaders + "\r\n")
                .getBytes(StandardCharsets.UTF_8);
        answer.indicate(RilMessageId.RILC_UNSOL_AIMS_SEND_DL_SIP_MSG.getCode(),
                new RilFrame(RcsIndRsmId.SIT_RCS_IND_DL_SIP_MSG.getValue(), 0)
                        .str16(transactionId).str16(callId)
                        .str16("SIP/2.0 200 OK\r\n").str16(responseHeaders)
                        .u16(0)
                        .u32(0).u32(0)
                        .u16(encoded.length).bytes(encoded)
                        .build());
    }

    /**
     * The headers of a response to the request: its Via, From, Call-ID and CSeq, and its To with
     * a tag of the network's side of the dialog.
     */
    private static String responseHeaders(String requestHeaders) {
        StringBuilder response = new StringBuilder();
        for (String header : requestHeaders.split("\r\n")) {
            String name = header.substring(0, Math.max(header.indexOf(':'), 0))
                    .trim().toLowerCase(Locale.US);
            switch (name) {
                case "via":
                case "from":
                case "call-id":
                case "cseq":
                    response.append(header).append("\r\n");
                    break;
                case "to":
                    response.append(header.contains(";tag=") ? header
                            : header + ";tag=" + Integer.toHexString(header.hashCode()))
                            .append("\r\n");
                    break;
                default:
                    break;
            }
        }
        return response.toString();
    }

    private void answerRegister(ModemRequest request, ModemAnswer answer) {
        ByteBuffer body = request.body();
        int requestType = body.get();
        if (requestType != REGISTER && requestType != REREGISTER) {
            return;
        }
        mConfigVersion++;
        byte[] loopback = new byte[16];
        loopback[0] = 127;
        loopback[3] = 1;
        String associatedUri = "<" + mPublicUserIdentity + ">";
        answer.indicate(RilMessageId.RILC_UNSOL_AIMS_SIP_CONFIG.getCode(),
                new RilFrame(RcsIndRsmId.SIT_RCS_IND_SIP_CONFIG.getValue(), 0)
                        .u16(mConfigVersion)
                        .u8(0) // compact form
                        .u8(1) // keep-alive
                        .u16(1500) // MTU
                        .u8(SIP_TRANSPORT_TCP)
                        .str16(mPublicUserIdentity)
                        .str16(mPrivateUserIdentity)
                        .str16(mHomeDomain)
                        .u8(IPV4)
                        .bytes(loopback).u16(SIP_PORT) // local
                        .bytes(loopback).u16(SIP_PORT) // server
                        .u8(0).bytes(new byte[16]).u16(0) // no NAT
                        .u8(0).str16("") // no GRUU
                        .u8(0).u16(0).u16(0).u16(0).u16(0).u16(0).u16(0) // no IPsec
                        .str16("") // authorization header
                        .str16("") // nonce
                        .str16("<sip:" + mHomeDomain + ";lr>") // service route
                        .str16("") // security verify
                        .str16("") // path
                        .str16("") // P-Access-Network-Info
                        .str16("") // P-Last-Access-Network-Info
                        .str16(associatedUri)
                        .str16("") // contact user
                        .str16("") // user agent
                        .str16("") // cellular network info
                        .build());
    }
}
