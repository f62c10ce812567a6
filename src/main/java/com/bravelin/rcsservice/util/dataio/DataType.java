/*
 * Pairs each data type tag with a fixed integer code and converts codes back to tags.
 */
package com.bravelin.rcsservice.util.dataio;

public enum DataType {
    UNKNOWN(0),
    BYTE(1),
    SHORT(2),
    INTEGER(3),
    LONG(4),
    STRING(5),
    BYTE_ARRAY(6),
    ;

    private final int mType;

    DataType(int value) {
        this.mType = value;
    }

    public int getInt() {
        return mType;
    }

    public static DataType getEnum(int value) {
        for (DataType v : values()) {
            if (v.getInt() == value) {
                return v;
            }
        }
        // Any code matching no constant, such as 7 or -1, yields UNKNOWN rather than null.
        return UNKNOWN;
    }
}
