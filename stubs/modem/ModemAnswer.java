package stubs.modem;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in modem (see StandInModem): what a handler answers to one request, the reply
 * payload (sent with the request's serial and error 0) and the indications that follow it, in
 * order. Without a reply set the modem gives the request's common frame with a zero status.
 */
public final class ModemAnswer {
    /** An indication to send after the reply: its RIL message id and payload. */
    static final class Indication {
        final int rilcMsgId;
        final byte[] payload;

        Indication(int rilcMsgId, byte[] payload) {
            this.rilcMsgId = rilcMsgId;
            this.payload = payload;
        }
    }

    byte[] mReply;
    final List<Indication> mIndications = new ArrayList<>();

    public ModemAnswer reply(byte[] payload) {
        mReply = payload;
        return this;
    }

    public ModemAnswer indicate(int rilcMsgId, byte[] payload) {
        mIndications.add(new Indication(rilcMsgId, payload));
        return this;
    }
}
