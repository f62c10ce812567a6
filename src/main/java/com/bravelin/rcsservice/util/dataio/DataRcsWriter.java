/*
 * Writes values to the inherited stream mOut, and the *AndReturn methods also return the bytes
 * they wrote so the caller can keep them. A length-prefixed string is written as its length (one
 * byte or one short, taken from the ByteLenString or ShortLenString wrapper) followed by the
 * string's bytes, and a null wrapper is written as a zero length. Ints and shorts are put together
 * least significant byte first and sent in one write call, while longs take their encoding from
 * the superclass's getLong. Large arrays pass through a fixed 64-byte scratch buffer in chunks.
 */
package com.bravelin.rcsservice.util.dataio;

import java.io.IOException;

public class DataRcsWriter extends DataWriter {
    /**
     * Chunk size for writeByteArrayAndReturn: each writeBytes call there copies at most this many
     * bytes out of the scratch buffer.
     */
    private static final int WRITE_BUFFER_SIZE = 64;

    public DataRcsWriter() {
        super();
    }

    public DataRcsWriter(int slotId) {
        super(slotId);
    }

    /**
     * The string bytes follow only when the wrapper reports a positive length, so the output is
     * the length byte alone when that length is zero or negative. A null wrapper becomes a single
     * zero byte.
     */
    public void writeCpFormatByteLenString(ByteLenString blstr) throws IOException {
        if (blstr != null) {
            byte len = blstr.getLength();
            writeByte(len);

            if (len > 0) {
                writeBytes(blstr.getString().getBytes());
            }
        } else {
            writeByte((byte) 0);
        }
    }

    public void writeCpFormatByteLenString(String str) throws IOException {
        ByteLenString blstr = new ByteLenString(str);
        writeCpFormatByteLenString(blstr);
    }

    public void writeCpFormatShortLenString(String str) throws IOException {
        ShortLenString slstr = new ShortLenString(str);
        writeCpFormatShortLenString(slstr);
    }

    /**
     * Same layout as the ByteLenString form but with a short length prefix. A null wrapper becomes
     * a zero short.
     */
    public void writeCpFormatShortLenString(ShortLenString slstr) throws IOException {
        if (slstr != null) {
            short len = slstr.getLength();
            writeShort(len);

            if (len > 0) {
                writeBytes(slstr.getString().getBytes());
            }
        } else {
            writeShort((short) 0);
        }
    }

    public byte[] writeStringAndReturn(String str, int length) {
        return writeByteArrayAndReturn(str.getBytes(), length);
    }

    /**
     * Example: dataLength 150 gives steps 2 and remainder 22, so 64 bytes go out from offset 0,
     * then 64 from offset 64, then 22 from offset 128. dataLength must not exceed data.length, or
     * arraycopy throws. The array returned is the caller's own data array, not a copy.
     */
    public byte[] writeByteArrayAndReturn(byte[] data, int dataLength) {
        byte[] restOfBuffer = new byte[WRITE_BUFFER_SIZE];

        try {
            if (dataLength <= WRITE_BUFFER_SIZE) {
                System.arraycopy(data, 0, restOfBuffer, 0, dataLength);
                writeBytes(restOfBuffer, 0, dataLength);
            } else {
                int steps = (dataLength / WRITE_BUFFER_SIZE);
                int remainder = dataLength % WRITE_BUFFER_SIZE;
                int index = 0;

                for (int i = 0; i < steps; i++) {
                    System.arraycopy(data, index, restOfBuffer, 0, WRITE_BUFFER_SIZE);
                    writeBytes(restOfBuffer, 0, WRITE_BUFFER_SIZE);
                    index += WRITE_BUFFER_SIZE;
                }

                if (remainder != 0) {
                    System.arraycopy(data, index, restOfBuffer, 0, remainder);
                    writeBytes(restOfBuffer, 0, remainder);
                }
            }

            // Return written byte array...
            return data;
        } catch (IOException e) {
            // An IOException is printed here and not rethrown, so the caller still gets data back
            // and cannot tell that the write failed.
            e.printStackTrace();
        }
        return data;
    }

    public byte[] writeByteAndReturn(byte writeByte) throws IOException {
        byte[] byteArr = new byte[1];
        byteArr[0] = writeByte;
        mOut.write(byteArr);

        return byteArr;
    }

    public byte[] writeByteAndReturn(int writeByte) throws IOException {
        byte byteToWrite;
        byte[] byteArr = new byte[1];

        // Keeps only the low 8 bits, e.g. 0x1234 becomes 0x34.
        byteToWrite = (byte) ((writeByte >> 0) & 0xFF);
        byteArr[0] = byteToWrite;
        mOut.write(byteArr);

        return byteArr;
    }

    public byte[] writeShortAndReturn(short writeShort) throws IOException {
        byte byteToWrite;
        byte[] byteArr = new byte[2];

        // Low byte first, e.g. 0x1234 yields {0x34, 0x12}.
        byteToWrite = (byte) ((writeShort >> 0) & 0xFF);
        byteArr[0] = byteToWrite;

        byteToWrite = (byte) ((writeShort >> 8) & 0xFF);
        byteArr[1] = byteToWrite;

        mOut.write(byteArr);

        return byteArr;
    }

    /**
     * Only the low 16 bits of the int are written, in the same low-byte-first order as the short
     * overload.
     */
    public byte[] writeShortAndReturn(int writeShort) throws IOException {
        byte byteToWrite;
        byte[] byteArr = new byte[2];

        byteToWrite = (byte) ((writeShort >> 0) & 0xFF);
        byteArr[0] = byteToWrite;

        byteToWrite = (byte) ((writeShort >> 8) & 0xFF);
        byteArr[1] = byteToWrite;

        mOut.write(byteArr);

        return byteArr;
    }

    public byte[] writeIntAndReturn(int writeInt) throws IOException {
        byte byteToWrite;
        byte[] byteArr = new byte[4];

        // Least significant byte first, e.g. 0x01020304 yields {0x04, 0x03, 0x02, 0x01}.
        byteToWrite = (byte) ((writeInt >> 0) & 0xFF);
        byteArr[0] = byteToWrite;

        byteToWrite = (byte) ((writeInt >> 8) & 0xFF);
        byteArr[1] = byteToWrite;

        byteToWrite = (byte) ((writeInt >> 16) & 0xFF);
        byteArr[2] = byteToWrite;

        byteToWrite = (byte) ((writeInt >> 24) & 0xFF);
        byteArr[3] = byteToWrite;

        mOut.write(byteArr);

        return byteArr;
    }

    public byte[] writeLongAndReturn(long writeLong) throws IOException {
        byte[] byteArr;

        // The byte order here is whatever DataWriter.getLong produces, and the same array is both
        // written and returned.
        byteArr = super.getLong(writeLong);
        mOut.write(byteArr);

        return byteArr;
    }
}
