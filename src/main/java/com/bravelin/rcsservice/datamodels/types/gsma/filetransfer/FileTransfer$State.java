package com.bravelin.rcsservice.datamodels.types.gsma.filetransfer;

/**
 * Values run from -1 to 11. They are identifiers, not a progression, so comparing them numerically
 * says nothing about transfer order.
 */
public enum FileTransfer$State {
    /**
     * File transfer is in unknown state.
     */
    UNKNOWN(-1),

    /**
     * File transfer is invited from remote party and waiting for user to accept/reject.
     */
    INVITED(0),

    /**
     * File transfer is being accepted (i.e. pending).
     */
    ACCEPTING(1),

    /**
     * File transfer has been rejected before transferring.
     */
    REJECTED(2),

    /**
     * File transfer is put in the queue.
     */
    QUEUED(3),

    /**
     * File transfer has initiated and waiting for other participants to accept.
     */
    INITIATING(4),

    /**
     * File transfer has started.
     */
    STARTED(5),

    /**
     * File transfer is paused by system or user.
     */
    PAUSED(6),

    /**
     * File transfer has been aborted by system or user.
     */
    ABORTED(7),

    /**
     * File transfer has been transferred successfully.
     */
    TRANSFERRED(8),

    /**
     * File transfer has failed.
     */
    FAILED(9),

    /**
     * File transfer delivered for group.
     */
    DELIVERED(10),

    /**
     * File transfer displayed for group.
     */
    DISPLAYED(11);

    private final int mState;

    private FileTransfer$State(int value) {
        mState = value;
    }

    public int getInt() {
        return mState;
    }

    /**
     * Returns UNKNOWN for any value outside -1 to 11, such as 12.
     */
    public static FileTransfer$State getEnumByInt(int value) {
        for (FileTransfer$State s : values()) {
            if (s.getInt() == value) {
                return s;
            }
        }
        return UNKNOWN;
    }
}
