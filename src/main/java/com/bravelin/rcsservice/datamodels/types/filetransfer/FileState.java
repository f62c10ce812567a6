/*
 * Enumerates the life-cycle states of a file transfer with int codes -1 to 11; getInt and
 * getEnumByInt convert between a constant and its int.
 */
package com.bravelin.rcsservice.datamodels.types.filetransfer;

public enum FileState {
    UNKNOWN(-1),
    INVITED(0),
    ACCEPTING(1),
    REJECTED(2),
    QUEUED(3),
    INITIATING(4),
    STARTED(5),
    PAUSED(6),
    ABORTED(7),
    TRANSFERRED(8),
    FAILED(9),
    DELIVERED(10),
    DISPLAYED(11);

    private final int mValue;

    FileState(int value) {
        mValue = value;
    }

    public int getInt() {
        return mValue;
    }

    /**
     * Any number outside -1..11 returns UNKNOWN, the same result as -1 itself.
     */
    public static FileState getEnumByInt(int value) {
        for (FileState e : FileState.values()) {
            if (e.mValue == value) {
                return e;
            }
        }
        return UNKNOWN;
    }
}
