package com.bravelin.rcsservice.datamodels.types.gsma.filetransfer;

/**
 * Numeric values are what getEnumByInt matches against, not ordinals.
 */
public enum FileTransfer$Disposition {
    ATTACH(0),
    RENDER(1),
    TE_BUG(2);

    private final int mDisposition;

    private FileTransfer$Disposition(int value) {
        mDisposition = value;
    }

    public int getInt() {
        return mDisposition;
    }

    /**
     * Any unmatched value, such as 3 or -1, falls back to ATTACH.
     */
    public static FileTransfer$Disposition getEnumByInt(int value) {
        for (FileTransfer$Disposition s : values()) {
            if (s.getInt() == value) {
                return s;
            }
        }
        return ATTACH;
    }
}
