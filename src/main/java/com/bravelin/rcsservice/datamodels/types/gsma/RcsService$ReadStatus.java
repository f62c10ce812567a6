package com.bravelin.rcsservice.datamodels.types.gsma;

/** Read status (unread/read) */
public enum RcsService$ReadStatus {
    UNREAD(0),
    READ(1),
    ;

    final int mReadStatus;

    RcsService$ReadStatus(int status) {
        mReadStatus = status;
    }

    public int getInt() {
        return mReadStatus;
    }

    /**
     * Only READ yields true, since UNREAD is the sole zero code.
     */
    public boolean getBoolean() {
        return mReadStatus != 0;
    }
}
