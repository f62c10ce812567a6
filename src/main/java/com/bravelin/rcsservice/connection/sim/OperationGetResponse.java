/*
 * Asks the SIM application manager for the response for one app type and file id, and delivers it
 * to the inherited listener. An empty response makes it issue the same request again.
 */
package com.bravelin.rcsservice.connection.sim;

public class OperationGetResponse extends SimApplicationOperation {

    private final SimApplicationManager mSimApplicationManager;

    private final int mAppType;

    private final int mFileId;

    public OperationGetResponse(
            SimApplicationManager simApplicationManager, int appType, int fileId) {
        mSimApplicationManager = simApplicationManager;
        mAppType = appType;
        mFileId = fileId;
    }

    public SimApplicationManager getSimApplicationManager() {
        return mSimApplicationManager;
    }

    public int getAppType() {
        return mAppType;
    }

    public int getFileId() {
        return mFileId;
    }

    @Override
    public void run(byte[] data) {
        // The data argument is ignored, which lets handleEmptyResponse pass null.
        mSimApplicationManager.getResponse(mAppType, mFileId, getListener());
    }

    @Override
    public void handleEmptyResponse() {
        // Repeats the identical request; no attempt counter is kept in this class.
        run(null);
    }
}
