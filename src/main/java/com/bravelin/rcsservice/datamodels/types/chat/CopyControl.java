/*
 * Byte codes for copy-control roles.
 */
package com.bravelin.rcsservice.datamodels.types.chat;

public enum  CopyControl {
    INVALID(0xFF),
    BCC(0x00),
    TO(0x01),
    CC(0x02);

    private final byte mValue;

    /**
     * The int is narrowed to a byte, so INVALID's 0xFF is stored as -1.
     */
    CopyControl(int value) {
        this.mValue = (byte) value;
    }

    public byte getByte() {
        return mValue;
    }

    /**
     * Compares byte values, so (byte) 0xFF matches INVALID; any unlisted byte, such as 5, also
     * yields INVALID.
     */
    public static CopyControl getEnumByInt(byte value){
        CopyControl copyControl = INVALID;

        for(CopyControl type : CopyControl.values()){
            if(type.mValue == value){
                copyControl = type;
                break;
            }
        }
        return copyControl;
    }
}
