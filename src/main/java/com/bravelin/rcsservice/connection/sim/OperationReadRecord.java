/*
 * Issues a SIM READ RECORD for a fixed app type, file, mode and length, with a record number that
 * can change between runs. Subclasses supply the rest of the operation.
 */
package com.bravelin.rcsservice.connection.sim;

public abstract class OperationReadRecord extends SimApplicationOperation {

    private final SimApplicationManager mSimApplicationManager;

    private final int mAppType;

    private final int mFileId;

    /**
     * Not final and not set by the constructor, so it stays 0 until run(data, recordNum) sets it.
     */
    private int mRecordNumber;

    private final int mMode;

    private final int mLength;

    public OperationReadRecord(SimApplicationManager simApplicationManager, int appType, int fileId,
            int mode, int length) {
        mSimApplicationManager = simApplicationManager;
        mAppType = appType;
        mFileId = fileId;
        mMode = mode;
        mLength = length;
    }

    @Override
    public void run(byte[] data) {
        // Uses whatever record number was stored last; data is not used.
        mSimApplicationManager.readRecord(mAppType, mFileId, mRecordNumber, mMode, mLength,
                getListener());
    }

    /**
     * Stores the record number and then runs, so a later plain run(data) reads this same record
     * again.
     */
    public void run(byte[] data, int recordNum) {
        mRecordNumber = recordNum;
        run(data);
    }

}
