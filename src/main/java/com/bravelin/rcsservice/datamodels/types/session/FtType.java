/*
 * Maps file transfer type codes to constants and back.
 */
package com.bravelin.rcsservice.datamodels.types.session;

public enum FtType {
    UNKNOWN(-1),
    FT_HTTP(0),
    FT_MSRP(1),
    FT_MSRP_LARGE(2),
    FT_MMS(3),
    AUTOMATIC(4),
    FT_FALLBACK_SMS(5);
    private final int mValue;

    FtType(int value) {
        this.mValue = value;
    }

    public int getInt() {
        return mValue;
    }

    public static FtType getEnumByInt(int value) {
        // Codes without a constant, such as 6 or -2, return UNKNOWN, the same as -1.
        FtType result = UNKNOWN;
        for (FtType it : values()) {
            if (it.mValue == value) {
                result = it;
                break;
            }
        }
        return result;
    }
}
