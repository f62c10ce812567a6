package stubs.modem;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 * Part of the stand-in modem (see StandInModem): the SIM authentication (RIL 32,
 * RILC_REQ_IMS_SIM_AUTH) as the USIM answers it with the test key of TestUsim. The request carries,
 * as Base64 text, the application type, RAND and AUTN; the reply is the hex text of the result
 * byte (0) and RES, CK and IK, each after its length byte. A challenge whose AUTN the USIM does not
 * accept is answered with result 1 (authentication error).
 */
public class SimAuthAnswers implements ModemFeature {
    private static final int AUTH_OK = 0;
    private static final int AUTH_ERROR = 1;

    @Override
    public void addTo(StandInModem modem) {
        modem.answer(RilMessageId.RILC_REQ_IMS_SIM_AUTH.getCode(), this::answerAuth);
    }

    private void answerAuth(ModemRequest request, ModemAnswer answer) {
        byte[] challenge = Base64.getDecoder().decode(
                new String(request.payload, StandardCharsets.US_ASCII).trim());
        byte[] rand = Arrays.copyOfRange(challenge, 1, 17);
        byte[] autn = Arrays.copyOfRange(challenge, 17, 33);
        TestUsim.Answer result = TestUsim.authenticate(rand, autn);
        StringBuilder hex = new StringBuilder();
        if (result == null) {
            appendHex(hex, new byte[]{AUTH_ERROR});
        } else {
            appendHex(hex, new byte[]{AUTH_OK});
            for (byte[] field : new byte[][]{result.res, result.ck, result.ik}) {
                appendHex(hex, new byte[]{(byte) field.length});
                appendHex(hex, field);
            }
        }
        answer.reply(hex.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private static void appendHex(StringBuilder sb, byte[] bytes) {
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
    }
}
