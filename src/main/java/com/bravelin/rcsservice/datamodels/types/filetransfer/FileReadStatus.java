/*
 * Read state of a received file, coded as the ints 0, 1 and 2.
 */
package com.bravelin.rcsservice.datamodels.types.filetransfer;

public enum FileReadStatus {
    UNREAD(0),
    READ(1),
    UNSPECIFIED(2);

    private final int mReadStatus;

    FileReadStatus(int readStatus) {
        mReadStatus = readStatus;
    }

    public int getInt() {
        return mReadStatus;
    }

    /**
     * Unmatched numbers fall back to UNREAD, so a value of 5 reads the same as 0.
     */
    public static FileReadStatus getEnumByInt(int value) {
        for (FileReadStatus e : FileReadStatus.values()) {
            if (e.mReadStatus == value) {
                return e;
            }
        }
        return UNREAD;
    }
}
