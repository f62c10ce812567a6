package com.bravelin.rcsservice.util;

public class ByteArrayUtil {
    public static final String EXCEPTION_MSG_BYTE_ARRAY_TOO_BIG = "Byte array size is too big.";
    public static final String EXCEPTION_MSG_RANGE_TOO_BIG = "Range is too big.";
    public static final String EXCEPTION_MSG_RANGE_START_IS_LARGER_THAN_RANGE_END = "Range start is larger than range end";
    public static final String EXCEPTION_MSG_RANGE_IS_OUTSIDE_BYTE_ARRAY = "Range is outside of byte array size";

    /**
     * getIntFromByteArray
     * @param byteArray The byte array to merge from.
     * @return The integer value merged from the byte array.
     */
    public static int getIntFromByteArray(byte[] byteArray) {
        // This overload accepts at most three bytes. An empty array gives endIndex -1 and fails
        // the start/end check.
        if (byteArray.length > 3) {
            throw new IllegalArgumentException(EXCEPTION_MSG_BYTE_ARRAY_TOO_BIG);
        }
        return getIntFromByteArray(byteArray, 0, byteArray.length - 1);
    }

    /**
     * getIntFromByteArray
     * @param byteArray The byte array to merge from.
     * @param startIndex The index of byte array to start
     * @param endIndex The index of byte array to end
     * @return The integer value merged from the byte array.
     */
    public static int getIntFromByteArray(byte[] byteArray, int startIndex, int endIndex) {
        if (endIndex < startIndex) {
            throw new IllegalArgumentException(EXCEPTION_MSG_RANGE_START_IS_LARGER_THAN_RANGE_END);
        }
        // The range is inclusive, so at most four bytes, which is all an int can hold.
        if (endIndex - startIndex > 3) {
            throw new IllegalArgumentException(EXCEPTION_MSG_RANGE_TOO_BIG);
        }
        if (startIndex < 0 || endIndex >= byteArray.length) {
            throw new IllegalArgumentException(EXCEPTION_MSG_RANGE_IS_OUTSIDE_BYTE_ARRAY);
        }

        int result = 0;
        // Big-endian: {0x01, 0x02} gives 0x0102 = 258. Four bytes whose first byte has the top bit
        // set give a negative int.
        for (int i = startIndex; i <= endIndex; i++) {
            result = result << 8;
            // The mask stops sign extension, so byte 0xFF adds 255 instead of ORing in -1.
            result = result | (byteArray[i] & 0xFF);
        }

        return result;
    }
}
