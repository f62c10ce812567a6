/*
 * Writes a byte array into a binary file of the given SIM application at a given offset through
 * SimApplicationManager.updateBinary, with results going to the operation's listener; a null or
 * empty response is reported to the GBA handler as a failure with code 0.
 */
package com.bravelin.rcsservice.connection.sim;

import com.bravelin.rcsservice.datamodels.gba.IGbaOperationsHandler;

public class OperationUpdateBinary extends SimApplicationOperation {

    private final SimApplicationManager mSimApplicationManager;
    private final IGbaOperationsHandler mGbaOperationsHandler;
    private final int mFileIdGbaBp, mOffsetLength, mAppType;
    private final byte[] mData;

    public OperationUpdateBinary(SimApplicationManager simApplicationManager,
            IGbaOperationsHandler gbaOperationsHandler, int appType, int gbaBpFileIdToUpdate,
            int offsetLength, byte[] gbaDataToUpdate) {
        mSimApplicationManager = simApplicationManager;
        mGbaOperationsHandler = gbaOperationsHandler;
        mFileIdGbaBp = gbaBpFileIdToUpdate;
        mOffsetLength = offsetLength;
        mAppType = appType;
        mData = gbaDataToUpdate;
    }

    @Override
    public void run(byte[] response) {
        // The incoming response is not read; the write uses only the values fixed in the
        // constructor.
        mSimApplicationManager.updateBinary(
                mAppType,
                mFileIdGbaBp,
                mOffsetLength,
                mData,
                getListener());
    }

    @Override
    public void handleEmptyResponse() {
        mGbaOperationsHandler.onFailed("Response is null or empty, UpdateBinaryOperation", 0);
    }
}
