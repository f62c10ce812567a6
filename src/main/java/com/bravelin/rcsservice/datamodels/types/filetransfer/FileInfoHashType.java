/*
 * Lists hash algorithms for file info with int codes, plus text names for SHA1, MD5, SFV and CRC
 * only.
 */
package com.bravelin.rcsservice.datamodels.types.filetransfer;

public enum FileInfoHashType {
    UNKNOWN(-1),
    SHA1(0, "SHA1"),
    MD5(1, "MD5"),
    SFV(2, "SFV"),
    CRC(3, "CRC"),
    INVALID(4);
    ;

    private final int mValue;
    private String mText;

    FileInfoHashType(int value) {
        mValue = value;
    }

    FileInfoHashType(int value, String text) {
        mValue = value;
        mText = text;
    }

    public int getInt() {
        return mValue;
    }

    /**
     * Returns null for UNKNOWN and INVALID, because their one-argument constructor leaves mText
     * unset.
     */
    public String getString() {
        return mText;
    }

    /**
     * 4 maps to INVALID; every other unmatched number maps to UNKNOWN.
     */
    public static FileInfoHashType getEnumByInt(int value) {
        for (FileInfoHashType e : FileInfoHashType.values()) {
            if (e.mValue == value) {
                return e;
            }
        }
        return UNKNOWN;
    }
}
