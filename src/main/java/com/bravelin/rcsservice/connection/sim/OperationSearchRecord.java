/*
 * Carries the parameters of a SIM search-record request and, when run, passes them unchanged with
 * the operation's listener to SimApplicationManager.searchRecord; the response bytes handed to run
 * are not read, and the search result reaches whoever the listener calls back.
 */
package com.bravelin.rcsservice.connection.sim;

public abstract class OperationSearchRecord extends SimApplicationOperation {

    private final SimApplicationManager mSimApplicationManager;
    private final int mAppType, mFileId, mRecordNumber, mMode, mMaxResLength;
    private final byte mSearchInd1, mSearchInd2;
    /**
     * Kept as the caller's array, not a copy, so changes made to it before run show up in the
     * search.
     */
    private final byte[] mPattern;

    public OperationSearchRecord(SimApplicationManager simApplicationManager, int appType, int fileId,
            int recordNumber, int mode, byte searchInd1, byte searchInd2, byte[] pattern,
            int maxResLength) {
        mSimApplicationManager = simApplicationManager;
        mAppType = appType;
        mFileId = fileId;
        mRecordNumber = recordNumber;
        mMode = mode;
        mSearchInd1 = searchInd1;
        mSearchInd2 = searchInd2;
        mPattern = pattern;
        mMaxResLength = maxResLength;
    }

    @Override
    public void run(byte[] response) {
        mSimApplicationManager.searchRecord(
                mAppType,
                mFileId,
                mRecordNumber,
                mMode,
                mSearchInd1,
                mSearchInd2,
                mPattern,
                mMaxResLength,
                getListener());
    }
}
