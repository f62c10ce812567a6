package stubs.modem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Part of the stand-in modem (see StandInModem): one request as the radio HAL got it, after its
 * segments were joined. RCS requests start with the 8-byte common frame that network/adaptor
 * writes, little-endian: [len u16][rsmId u16][appSessionId u16][amfFlag u16], then the body.
 */
public final class ModemRequest {
    /** Size of the common frame. */
    public static final int HEADER_LENGTH = 8;

    public final int serial;
    public final int clientId;
    public final int rilcMsgId;
    public final int slotId;
    public final byte[] payload;

    ModemRequest(int serial, int clientId, int rilcMsgId, int slotId, byte[] payload) {
        this.serial = serial;
        this.clientId = clientId;
        this.rilcMsgId = rilcMsgId;
        this.slotId = slotId;
        this.payload = payload;
    }

    /** Whether the payload is long enough to carry the common frame. */
    public boolean hasHeader() {
        return payload.length >= HEADER_LENGTH;
    }

    public int length() {
        return headerField(0);
    }

    public int rsmId() {
        return headerField(2);
    }

    public int appSessionId() {
        return headerField(4);
    }

    public int amfFlag() {
        return headerField(6);
    }

    /** The body after the common frame, little-endian, read from its start. */
    public ByteBuffer body() {
        ByteBuffer buffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        buffer.position(HEADER_LENGTH);
        return buffer;
    }

    /** Reads a string with a one-byte length prefix from the buffer. */
    public static String str8(ByteBuffer buffer) {
        return str(buffer, buffer.get() & 0xff);
    }

    /** Reads a string with a two-byte length prefix from the buffer. */
    public static String str16(ByteBuffer buffer) {
        return str(buffer, buffer.getShort() & 0xffff);
    }

    /** Reads a string with a four-byte length prefix from the buffer. */
    public static String str32(ByteBuffer buffer) {
        return str(buffer, buffer.getInt());
    }

    private static String str(ByteBuffer buffer, int length) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return new String(bytes);
    }

    private int headerField(int offset) {
        return (payload[offset] & 0xff) | (payload[offset + 1] & 0xff) << 8;
    }

    @Override
    public String toString() {
        return "ModemRequest{serial=" + serial + " rilcMsgId=" + rilcMsgId + " slot=" + slotId
                + (hasHeader() ? " rsmId=" + rsmId() + " appSessionId=" + appSessionId() : "")
                + " len=" + payload.length + "}";
    }
}
