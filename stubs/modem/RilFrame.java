package stubs.modem;

import java.io.ByteArrayOutputStream;

/**
 * Part of the stand-in modem (see StandInModem): writes a reply or indication payload the way
 * network/adaptor reads it, little-endian, starting with the 8-byte common frame
 * [len u16][rsmId u16][appSessionId u16][amfFlag u16] whose len is the whole payload's length.
 */
public final class RilFrame {
    private static final int SETUP_PASSIVE = 1;
    private static final int TRANSPORT_TCP = 0;
    private static final int MSRP_IPV4 = 0;

    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
    private final boolean mHeader;

    /** A frame with the common header; the AMF flag is 0 (single frame). */
    public RilFrame(int rsmId, int appSessionId) {
        mHeader = true;
        u16(0).u16(rsmId).u16(appSessionId).u16(0);
    }

    private RilFrame() {
        mHeader = false;
    }

    /** A payload without the common frame (e.g. the SIM and SIP delegate messages). */
    public static RilFrame raw() {
        return new RilFrame();
    }

    public RilFrame u8(int value) {
        mOut.write(value);
        return this;
    }

    public RilFrame u16(int value) {
        mOut.write(value);
        mOut.write(value >> 8);
        return this;
    }

    public RilFrame u32(int value) {
        return u16(value).u16(value >> 16);
    }

    public RilFrame u64(long value) {
        return u32((int) value).u32((int) (value >> 32));
    }

    public RilFrame bytes(byte[] value) {
        mOut.write(value, 0, value.length);
        return this;
    }

    /**
     * The MSRP peer's part of a session's media, as its SDP would give it: its path and port, set
     * up passive over TCP, and its IPv4 address in the 16-byte address field.
     */
    public RilFrame msrpPeer(String path, int port, byte[] ipv4) {
        byte[] address = new byte[16];
        System.arraycopy(ipv4, 0, address, 0, ipv4.length);
        return str16(path).u16(port).u8(SETUP_PASSIVE).u8(TRANSPORT_TCP).u8(MSRP_IPV4)
                .bytes(address);
    }

    /**
     * Date and time now, as the modem writes them: flag, year (2 bytes), month ... second, 3
     * zeros.
     */
    public RilFrame dateTimeNow() {
        java.util.Calendar now = java.util.Calendar.getInstance(
                java.util.TimeZone.getTimeZone("UTC"));
        int year = now.get(java.util.Calendar.YEAR);
        return bytes(new byte[] {1, (byte) year, (byte) (year >> 8),
                (byte) (now.get(java.util.Calendar.MONTH) + 1),
                (byte) now.get(java.util.Calendar.DAY_OF_MONTH),
                (byte) now.get(java.util.Calendar.DAY_OF_WEEK),
                (byte) now.get(java.util.Calendar.HOUR_OF_DAY),
                (byte) now.get(java.util.Calendar.MINUTE),
                (byte) now.get(java.util.Calendar.SECOND), 0, 0, 0});
    }

    /** A string with a one-byte length prefix. */
    public RilFrame str8(String value) {
        byte[] bytes = value.getBytes();
        return u8(bytes.length).bytes(bytes);
    }

    /** A string with a two-byte length prefix. */
    public RilFrame str16(String value) {
        byte[] bytes = value.getBytes();
        return u16(bytes.length).bytes(bytes);
    }

    /** A string with a four-byte length prefix. */
    public RilFrame str32(String value) {
        byte[] bytes = value.getBytes();
        return u32(bytes.length).bytes(bytes);
    }

    /** The payload; a frame with the common header gets its total length in the len field. */
    public byte[] build() {
        byte[] payload = mOut.toByteArray();
        if (mHeader) {
            payload[0] = (byte) payload.length;
            payload[1] = (byte) (payload.length >> 8);
        }
        return payload;
    }
}
