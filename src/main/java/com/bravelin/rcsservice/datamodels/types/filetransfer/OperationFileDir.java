/*
 * File direction of a transfer operation coded as ints, with one constant for the explicit invalid
 * value -1 and another for unmatched input.
 */
package com.bravelin.rcsservice.datamodels.types.filetransfer;

public enum OperationFileDir {
    RCSSH_FTC_FILEDIR_INVALID(-1),
    RCSSH_FTC_FILEDIR_SENDONLY(0),
    RCSSH_FTC_FILEDIR_RECVONLY(1),
    UNKNOWN(Integer.MAX_VALUE);

    private final int mValue;

    OperationFileDir(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * -1 returns RCSSH_FTC_FILEDIR_INVALID. Other unmatched numbers, e.g. 2, return UNKNOWN, and
     * so does Integer.MAX_VALUE.
     */
    public static OperationFileDir getEnum(int value) {
        for (OperationFileDir e : OperationFileDir.values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        return UNKNOWN;
    }
}
