/*
 * Decodes little-endian numbers and length-prefixed UTF-8 strings from a byte array, or from the
 * stream of an existing reader. Each getter reads through one DataInputStream and lowers mLeftSize
 * by what it consumed. The fixed-width getters throw EOFException when a read comes up short,
 * after the count has already been lowered. The string getters read a byte or short length through
 * getByte or getShort, then read that many bytes through getBytes. The byte order is the reverse
 * of the layout that DataRcsWriter's *AndReturn methods produce.
 */
package com.bravelin.rcsservice.util.dataio;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class DataReader {
    protected static final String TAG = "[NETW]";

    private static final int DATA_LEN_INTEGER = 4;
    private static final int DATA_LEN_SHORT = 2;
    private static final int DATA_LEN_LONG = 8;

    /**
     * These streams are shared with any reader built from this one through the copying
     * constructor.
     */
    private final DataInputStream mIn;
    private final ByteArrayInputStream mByteArray;
    /**
     * Kept by subtracting after each read rather than asked of the stream, so every reader that
     * shares a stream keeps its own separate count.
     */
    private int mLeftSize;
    protected int mSlotId;

    public DataReader(int slotId, byte[] data) {
        this(slotId, data, 0, data.length);
        mLeftSize = data.length;
    }

    public DataReader(int slotId, byte[] data, int off, int len) {
        mSlotId = slotId;
        mByteArray = new ByteArrayInputStream(data, off, len);
        mIn = new DataInputStream(mByteArray);
        mLeftSize = len;
    }

    /**
     * Shares source's stream, so reading through either one advances both. The remaining count is
     * copied once here and then kept separately.
     */
    public DataReader(int slotId, DataReader source) {
        mSlotId = slotId;
        mByteArray = source.mByteArray;
        mIn = source.mIn;
        mLeftSize = source.getLeftSize();
    }

    public int getLeftSize() {
        return mLeftSize;
    }

    public int getInt() throws IOException {
        byte[] array = new byte[DATA_LEN_INTEGER];
        // read may return fewer than the 4 bytes requested, so the count is lowered by the
        // returned value before the length check.
        int readLen = mIn.read(array, 0, DATA_LEN_INTEGER);

        mLeftSize -= readLen;

        if (readLen < DATA_LEN_INTEGER) {
            throw new EOFException(String.format("Wrong read length with int : %d/%d",
                    readLen, DATA_LEN_INTEGER));
        }

        // Little-endian: {0x04, 0x03, 0x02, 0x01} becomes 0x01020304.
        return (array[0] & 0xff) |
                (array[1] & 0xff) << 8 |
                (array[2] & 0xff) << 16 |
                (array[3] & 0xff) << 24;
    }

    public short getShort() throws IOException {
        byte[] array = new byte[DATA_LEN_SHORT];
        int readLen = mIn.read(array, 0, DATA_LEN_SHORT);

        mLeftSize -= readLen;

        if (readLen < DATA_LEN_SHORT) {
            throw new EOFException(String.format("Wrong read length with short : %d/%d",
                    readLen, DATA_LEN_SHORT));
        }

        // {0x34, 0x12} becomes 0x1234. The narrowing cast keeps the sign, so {0xFF, 0xFF} is -1.
        return (short) ((array[0] & 0xff) | (array[1] & 0xff) << 8);
    }

    public long getLong() throws IOException {
        byte[] array = new byte[DATA_LEN_LONG];
        int readLen = mIn.read(array, 0, DATA_LEN_LONG);

        mLeftSize -= readLen;

        if (readLen < DATA_LEN_LONG) {
            throw new EOFException(String.format("Wrong read length with long : %d/%d",
                    readLen, DATA_LEN_LONG));
        }

        long value = 0;

        for (int b = 0; b < DATA_LEN_LONG; b++) {
            // The cast to long comes before the shift because an int shift masks its distance to 5
            // bits, which would make shifts of 32 and above wrap around.
            value |= (long) (array[b] & 0xff) << (8 * b);
        }

        return value;
    }

    public byte getByte() throws IOException {
        // readByte throws EOFException by itself at end of stream, so no length check is needed
        // here.
        byte readByte = mIn.readByte();

        mLeftSize--;

        SLogger.vrb(TAG, mSlotId, "getByte: " + StringUtil.bytesToHexString(new byte[]{readByte}));

        return readByte;
    }

    public byte[] getBytes(int dataLength) throws IOException {
        byte[] array = new byte[dataLength];
        int readLen = mIn.read(array, 0, dataLength);

        mLeftSize -= readLen;

        if ((readLen < dataLength) && (dataLength != 0)) {
            throw new EOFException(String.format("Wrong read length with long : %d/%d",
                    readLen, dataLength));
        }

        // Logs the whole buffer in hex at verbose level after a full read.
        SLogger.vrb(TAG, mSlotId, "getBytes: " + StringUtil.bytesToHexString(array));
        return array;
    }

    public int getByteAsInt() throws IOException {
        // Unsigned view in the range 0..255, e.g. byte -1 becomes 255.
        return (getByte() & 0xff);
    }

    public int getShortAsInt() throws IOException {
        // Unsigned view in the range 0..65535, e.g. short -1 becomes 65535.
        return (getShort() & 0xffff);
    }

    public int skipBytes(int n) throws IOException {
        // The count drops by the requested n, while the value returned is the number of bytes the
        // stream actually skipped.
        mLeftSize -= n;

        return mIn.skipBytes(n);
    }

    public String getCpFormatByteLenString() throws IOException {
        // The length is a signed byte, so only 1..127 yields a string; 0 or any negative length
        // returns null without reading further. Example: a length of 0x05 reads 5 bytes and
        // decodes them as UTF-8.
        byte length = getByte();

        if (length > 0) {
            return new String(getBytes(length), StandardCharsets.UTF_8);
        } else {
            return null;
        }
    }

    public String getCpFormatShortLenString() throws IOException {
        // Same as the byte-length form, but with a two-byte little-endian length, so 1..32767
        // yields a string and a value of 0 or below returns null.
        short length = getShort();

        if (length > 0) {
            return new String(getBytes(length), StandardCharsets.UTF_8);
        } else {
            return null;
        }
    }
}
