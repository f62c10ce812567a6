package com.bravelin.rcsservice.datamodels.types.filetransfer;

/**
 * Single-bit flags that are ORed into one int mask. Test a flag with (mask & flag.getInt()) != 0
 * rather than through getEnumByInt.
 */
public enum FtBitMask$BitMaskFlag {
    /** Default enumeration value */
    UNKNOWN(0x00000000),
    /*FT Flags*/
    /** 0x0001: This message contains P-Asserted Service information */
    RCSSH_FT_P_ASSERTED_SERVICE_INFO_EXIST(0x00000001),
    /** 0x0002: This message contains CPIM info */
    RCSSH_FT_MESSAGE_BODY_CPIM_INFO_EXIST(0x00000002),
    /** 0x0004: This message contains resource-list info*/
    RCSSH_FT_MESSAGE_BODY_RESOURCE_LIST_INFO_EXIST(0x00000004),
    /** 0x0008: This message contains SDP info*/
    RCSSH_FT_MESSAGE_BODY_SDP_INFO_EXIST(0x00000008),
    /** 0x0010: Thumbnail related  information contains in the FInfo document */
    RCSSH_FT_THUMBNAIL_INFO_EXIST(0x00000010),
    /** 0x0100: Bit masks indicate that message displayed
     * 'NOTify' is rendered before 200OK */
    RCSSH_FT_MSRP_DISP_RENDER(0x00000100),
    /** 0x10000: This message contains MSRP information */
    RCSSH_FT_MSRP_INFO_IN(0x00010000);

    /** @hide */
    private final int mBitMaskValue;

    /** @hide */
    FtBitMask$BitMaskFlag(int value) {
        mBitMaskValue = value;
    }

    /** @hide */
    public int getInt() {
        return mBitMaskValue;
    }

    /** @hide */
    public static FtBitMask$BitMaskFlag getEnumByInt(int i) {
        // Only an exact single-flag value matches. A combined mask such as 0x00000011 (thumbnail
        // plus P-Asserted Service) has no constant and returns UNKNOWN, as does 0.
        FtBitMask$BitMaskFlag defaultVal = UNKNOWN;
        for (FtBitMask$BitMaskFlag t : FtBitMask$BitMaskFlag.values()) {
            if(t.mBitMaskValue == i) {
                return t;
            }
        }
        return defaultVal;
    }
}
