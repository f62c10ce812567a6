package com.bravelin.rcsservice.util.dataio;

/**
 * A string written with a two-byte length prefix. A null string has length 0.
 */
public class ShortLenString {
    private final String mString;

    public ShortLenString(String str) {
        mString = str;
    }

    public short getLength() {
        return (short) (mString == null ? 0 : mString.getBytes().length);
    }

    public String getString() {
        return mString;
    }
}
