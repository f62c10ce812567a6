/*
 * File-transfer operation kinds coded as ints, with -1 for UNKNOWN.
 */
package com.bravelin.rcsservice.datamodels.types.filetransfer;

public enum Operation {
    UNKNOWN(-1),
    FT_CREATE(1),
    FT_RESUME(2);

    private final int mValue;

    Operation(int value) {
        mValue = value;
    }

    public int getInt() {
        return mValue;
    }

    /**
     * No constant has the value 0, so 0 and any other unmatched number return UNKNOWN.
     */
    public static Operation getEnumByInt(int value) {
        for (Operation e : Operation.values()) {
            if (e.mValue == value) {
                return e;
            }
        }
        return UNKNOWN;
    }
}
