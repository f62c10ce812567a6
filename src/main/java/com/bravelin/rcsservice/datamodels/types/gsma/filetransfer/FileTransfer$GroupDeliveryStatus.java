package com.bravelin.rcsservice.datamodels.types.gsma.filetransfer;

/**
 * Numeric values are what getEnumByInt matches against, not ordinals.
 */
public enum FileTransfer$GroupDeliveryStatus {
    UNSUPPORTED(0),
    NOT_DELIVERED(1),
    DELIVERED(2),
    DISPLAYED(3),
    FAILED(4);

    private final int mGroupDeliveryStatus;

    private FileTransfer$GroupDeliveryStatus(int value) {
        mGroupDeliveryStatus = value;
    }

    public int getInt() {
        return mGroupDeliveryStatus;
    }

    /**
     * Any unmatched value, such as 5, falls back to UNSUPPORTED (0), not to FAILED.
     */
    public static FileTransfer$GroupDeliveryStatus getEnumByInt(int value) {
        for (FileTransfer$GroupDeliveryStatus s : values()) {
            if (s.getInt() == value) {
                return s;
            }
        }
        return UNSUPPORTED;
    }
}
