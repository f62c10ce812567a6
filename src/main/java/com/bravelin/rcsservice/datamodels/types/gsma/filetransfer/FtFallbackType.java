/*
 * Pairs two constants with the integer codes 0 and 1 so they can be stored as numbers and read
 * back through getEnumByInt.
 */
package com.bravelin.rcsservice.datamodels.types.gsma.filetransfer;

public enum FtFallbackType {
    MMS(0),
    SMS_WITH_LINK(1);

    final int mFtFallbackType;

    private FtFallbackType(int value) {
        mFtFallbackType = value;
    }

    public int getValue() {
        return mFtFallbackType;
    }

    public static FtFallbackType getEnumByInt(int value) {
        for (FtFallbackType s : FtFallbackType.values()) {
            if (s.getValue() == value) {
                return s;
            }
        }
        // Unmatched codes such as 7 resolve to MMS.
        return MMS;
    }
}
