package com.bravelin.rcsservice.uce;

public enum OpType {
    /** Command for a single contact */
    INDIVIDUAL(0),

    /** Command for the RCS List contacts */
    LIST(1),

    /** Unspecified OpType or not used */
    UNSPECIFIED(-1);

    private final int mValue;

    OpType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
    /**
     * Values not listed, including any other negative, return UNSPECIFIED, so callers never get
     * null.
     */
    public static OpType getEnumByValue(int value) {
        OpType result = UNSPECIFIED;

        for (OpType item : OpType.values()) {
            if (item.mValue == value) {
                result = item;
                break;
            }
        }

        return result;
    }
}
