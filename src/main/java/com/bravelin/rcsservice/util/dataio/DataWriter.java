/*
 * Builds a byte buffer by appending values to an in-memory stream, with multi-byte values written
 * low byte first, and returns everything written so far from toByteArray. Subclasses share the
 * stream and the slot id given to the constructor.
 */
package com.bravelin.rcsservice.util.dataio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Writes little-endian values into a growing byte buffer; the counterpart of DataReader.
 */
public class DataWriter {
    protected static final String TAG = "[NETW]";

    private static final int DATA_LEN_SHORT = 2;
    private static final int DATA_LEN_LONG = 8;

    /**
     * Grows as needed, and each write method appends to it in call order.
     */
    protected final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
    protected int mSlotId;

    public DataWriter() {
    }

    public DataWriter(int slotId) {
        mSlotId = slotId;
    }

    /**
     * Only the low 8 bits are written.
     */
    public void writeByte(int value) throws IOException {
        mOut.write(value);
    }

    public void writeShort(short value) throws IOException {
        byte[] array = new byte[DATA_LEN_SHORT];

        // For 0x1234, array[0] is 0x34 and array[1] is 0x12. The mask keeps the sign bits of a
        // negative short out of the high byte.
        array[0] = (byte) (value & 0xff);
        array[1] = (byte) ((value >> 8) & 0xff);
        mOut.write(array);
    }

    public void writeBytes(byte[] data) throws IOException {
        mOut.write(data);
    }

    public void writeBytes(byte[] data, int off, int len) throws IOException {
        mOut.write(data, off, len);
    }

    /**
     * The eight bytes of value, low byte first.
     */
    public byte[] getLong(long value) {
        byte[] array = new byte[DATA_LEN_LONG];

        for (int b = 0; b < DATA_LEN_LONG; b++) {
            // Byte b holds bits 8*b to 8*b+7. For 0x0102 the array starts 0x02, 0x01, followed by
            // six zero bytes. The array is only returned and is not written to the stream.
            array[b] = (byte) ((value >> (8 * b)) & 0xff);
        }

        return array;
    }

    public byte[] toByteArray() {
        return mOut.toByteArray();
    }
}
