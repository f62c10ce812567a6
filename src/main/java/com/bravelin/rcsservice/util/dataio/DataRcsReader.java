/*
 * Reads strings and raw bytes from the buffer held by the DataReader base class, and tags debug
 * output with the slot id. The byte- and short-length readers first read a length with
 * getByteAsInt or getShortAsInt, then pass it to getStringWithLength, which consumes that many
 * bytes. An IOException is caught and printed rather than thrown, so callers must handle a null
 * result.
 */
package com.bravelin.rcsservice.util.dataio;

import com.bravelin.rcsservice.log.SLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DataRcsReader extends DataReader {
    /**
     * The most bytes requested in one getBytes call; longer strings are read in pieces of this
     * size.
     */
    private static final int READ_BUFFER_SIZE = 64;

    public DataRcsReader(int slotId, byte[] data) {
        super(slotId, data);
    }

    public DataRcsReader(int slotId, byte[] data, int position, int limit) {
        super(slotId, data, position, limit);
    }

    public DataRcsReader(int slotId, DataReader reader) {
        super(slotId, reader);
    }

    public String getStringWithByteLength() {
        try {
            return getStringWithLength(getByteAsInt());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The caller supplies the length, so no length prefix is read from the buffer.
     */
    public String getStringWithNoLength(int dataLength) {
        return getStringWithLength(dataLength);
    }

    public String getStringWithShortLength() {
        try {
            return getStringWithLength(getShortAsInt());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A length of zero or less reads nothing and returns null. Lengths over 64 are read in 64-byte
     * chunks plus a remainder, e.g. 150 gives 64 + 64 + 22. The chunks are joined and decoded together
     * with the platform default charset.
     */
    public String getStringWithLength(int dataLength) {
        String resultingString = null;
        ByteArrayOutputStream readBytes = new ByteArrayOutputStream();
        try {
            if (dataLength > 0) {
                if (dataLength <= READ_BUFFER_SIZE) {
                    return new String(getBytes(dataLength));
                }
                // This path is taken only for lengths over 64; setting resultingString to "" below
                // marks that chunked reading has begun.
                int i;
                resultingString = "";
                int numOfFullReads = dataLength / READ_BUFFER_SIZE;
                int remainingBytes = dataLength % READ_BUFFER_SIZE;
                for (i = 0; i < numOfFullReads; i++) {
                    readBytes.write(getBytes(READ_BUFFER_SIZE));
                }
                if (remainingBytes > 0) {
                    readBytes.write(getBytes(remainingBytes));
                }
                resultingString = new String(readBytes.toByteArray());
                // Only strings longer than 64 bytes are logged.
                SLogger.dbg("[NETW]", Integer.valueOf(this.mSlotId), "dataLength > READ_BUFFER_SIZE, resultingString: " + resultingString);
            }
            return resultingString;
        } catch (IOException e) {
            e.printStackTrace();
            // resultingString is still null if the single read of 64 or fewer bytes failed, so
            // that case returns null rather than a partial string.
            if (resultingString != null) {
                resultingString = new String(readBytes.toByteArray());
            }
        }
        // On a read error the part read so far is returned
        return resultingString;
    }

    /**
     * Parses hex text two characters per byte, e.g. "0aFF" gives {0x0A, -1}. An odd length drops
     * the last character, and a non-hex pair throws NumberFormatException.
     */
    public byte[] toByteArray(String input) {
        byte[] bytes = new byte[(input.length() / 2)];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = Integer.valueOf(Integer.parseInt(input.substring(i * 2, (i * 2) + 2), 16)).byteValue();
        }
        return bytes;
    }
}
