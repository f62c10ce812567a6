package com.bravelin.rcsservice.datamodels.types.gsma.filetransfer;

/**
 * Numeric values are what getEnumByInt matches against, not ordinals.
 */
public enum FileTransfer$GroupDeliveryReasonCode {
    UNSPECIFIED(0),
    FAILED_DELIVERY(1),
    FAILED_DISPLAY(2);

    private final int mGroupDeliveryReasonCode;

    private FileTransfer$GroupDeliveryReasonCode(int value) {
        mGroupDeliveryReasonCode = value;
    }

    public int getInt() {
        return mGroupDeliveryReasonCode;
    }

    /**
     * Any unmatched value, such as 3, falls back to UNSPECIFIED (0).
     */
    public static FileTransfer$GroupDeliveryReasonCode getEnumByInt(int value) {
        for (FileTransfer$GroupDeliveryReasonCode s : values()) {
            if (s.getInt() == value) {
                return s;
            }
        }
        return UNSPECIFIED;
    }
}
