package com.bravelin.rcsservice.util.dataio;

/**
 * A string written with a one-byte length prefix. A null string has length 0.
 */
public class ByteLenString {
    private final String mString;

    public ByteLenString(String str) {
        mString = str;
    }

    public byte getLength() {
        return (byte) (mString == null ? 0 : mString.getBytes().length);
    }

    public String getString() {
        return mString;
    }
}
