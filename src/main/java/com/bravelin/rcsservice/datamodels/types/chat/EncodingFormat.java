/*
 * Pairs each text encoding with an integer code and a charset-style name, and resolves either back
 * to a constant by scanning values() in declaration order, returning INVALID when nothing matches.
 */
package com.bravelin.rcsservice.datamodels.types.chat;

public enum EncodingFormat {
    INVALID(-1, "invalid"),
    UTF8(0, "UTF-8"),
    UTF16(1, "UTF-16"),
    ASCII(2, "ascii"),
    ISO8859(3, "iso-8859-1");

    private final int mValue;
    private final String mEncodingFormatString;

    EncodingFormat(int value, String text) {
        mValue = value;
        mEncodingFormatString = text;
    }

    public int getInt() {
        return mValue;
    }

    public String getEncodingFormatString() {
        return mEncodingFormatString;
    }

    public static EncodingFormat getEnumByInt(int value) {
        // INVALID is itself among values() with code -1, so an argument of -1 is returned by the
        // loop rather than by the fallback.
        EncodingFormat eEncodingFormat = EncodingFormat.INVALID;

        for (EncodingFormat e : EncodingFormat.values()) {
            if (e.getInt() == value) {
                return e;
            }
        }

        return eEncodingFormat;
    }

    public static EncodingFormat getEnumByString(String text) {
        EncodingFormat eEncodingFormat = EncodingFormat.INVALID;

        for (EncodingFormat e : EncodingFormat.values()) {
            // Case is ignored, so "utf-8" gives UTF8. A null name matches nothing and gives
            // INVALID.
            if (e.getEncodingFormatString().equalsIgnoreCase(text)) {
                return e;
            }
        }

        return eEncodingFormat;
    }
}
