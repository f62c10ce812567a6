/*
 * Maps payload encoding kinds to integer codes. getEnumByInt returns the first constant with an
 * equal code and NONE for any other code, so 9 reads the same as 0.
 */
package com.bravelin.rcsservice.datamodels.types.chat;

public enum EncodingType {
    NONE(0),
    BIN(1),
    BASE64(2),
    MAX(3);

    private final int mValue;

    EncodingType(int value) {
        mValue = value;
    }

    public int getInt() {
        return mValue;
    }

    public static EncodingType getEnumByInt(int value) {
        EncodingType enResult;

        enResult = EncodingType.NONE;
        for (EncodingType e : EncodingType.values()) {
            if (e.getInt() == value) {
                enResult = e;
                break;
            }
        }
        return enResult;
    }
}
