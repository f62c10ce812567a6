/*
 * Maps integer codes to IMDN disposition flags, each a single bit, and back by exact value.
 */
package com.bravelin.rcsservice.datamodels.types.filetransfer;

public enum ImdnInfoBitMask$ImdnInfoBitMaskFlag {

    /** Default enumeration value */
    UNKNOWN(0x00000000),
    /** Delivery notification IMDN*/
    RCSSH_FTC_DISPOSITION_TYPE_DELIVERY(0x00000001),
    /** Display notification IMDN*/
    RCSSH_FTC_DISPOSITION_TYPE_DISPLAY(0x00000002),
    /** Deletion notification IMDN*/
    RCSSH_FTC_DISPOSITION_TYPE_BURNED(0x00000004);

    private final int mBitMaskValue;

    ImdnInfoBitMask$ImdnInfoBitMaskFlag(int value) {
        mBitMaskValue = value;
    }

    /** @hide */
    public int getInt() {
        return mBitMaskValue;
    }

    /** @hide */
    public static ImdnInfoBitMask$ImdnInfoBitMaskFlag getEnumByInt(int i) {
        // Only exact equality matches, so a combined mask such as 0x3 matches no constant, while 0
        // matches UNKNOWN.
        for (ImdnInfoBitMask$ImdnInfoBitMaskFlag t : ImdnInfoBitMask$ImdnInfoBitMaskFlag.values()) {
            if(t.mBitMaskValue == i) {
                return t;
            }
        }
        // Unmatched input yields null rather than UNKNOWN, so callers must check for null.
        return null;
    }
}
