package com.bravelin.rcsservice.filetransfer;

import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;
import com.bravelin.rcsservice.interfaces.filetransfer.IDownLoadListener;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

/**
 * class to give callback to this class from DownLoadPhysicalFile Task
 */
class FtHttpDownLoadListener implements IDownLoadListener {

    static final String      TAG  = "[FT##]";
    int                   mSlotId;
    private final FtHttp mParent;

    /**
     * Constructor
     * @param slotId slot the transfer belongs to
     * @param parent FtHttp transfer that receives the callbacks
     */
    public FtHttpDownLoadListener(int slotId, FtHttp parent) {
        this.mSlotId = slotId;
        this.mParent = parent;
    }

    @Override
    public void onProgressUpdate(Long totalBytes) {
        // Progress is persisted before listeners are notified of it.
        mParent.updateDb(totalBytes);
        mParent.updateProgress(totalBytes);
    }

    @Override
    public void onPostExecute(Long totalBytes) {
        SLogger.dbg(TAG, mSlotId,
                "onPostExecute, mTotalTransferredByte: " + totalBytes);
        mParent.updateDb(totalBytes);

        // Completion is judged by the file's length on disk, not by totalBytes. For example, 900
        // bytes on disk against 1000 expected counts as a failure.
        long totBytesReceived = mParent.mFtHttpFileInfo.getFile().length();
        if (totBytesReceived != mParent.mFtHttpFileInfo.getActualFileSize()) {
            SLogger.dbg(TAG, mSlotId,
                    "download failed, total size: " + mParent.mFtHttpFileInfo.getFile().length()
                            + ", Download size: " + mParent.mFtHttpFileInfo.getActualFileSize(),
                    LoggerTopic.MODULE);

            // Retry only if no retry timer runs, RCS is registered and the file is not yet transferred.
            if (mParent.mFtHttpRetryTimer == null && !mParent.mIsRcsDeregister && mParent.mFtHttpFileInfo.getFileState() != FileState.TRANSFERRED) {
                // Retry file transfer after the given duration
                mParent.retryFileTransfer(mParent.mRetryTimeout);
                // Each scheduled retry increments the counter.
                ++mParent.mRetryCounter;
            } else {
                SLogger.dbg(TAG, mSlotId,
                        "downLoadPhysicalFile Timer is already running", LoggerTopic.MODULE);
            }
        } else {
            // State becomes TRANSFERRED before the holder entry is removed and the connection is
            // closed, and that state also blocks any further retry in the branch above.
            mParent.setFtState(FileState.TRANSFERRED, FileTransfer.ReasonCode.UNSPECIFIED);
            // Decremented only on this successful path, not when a retry is scheduled.
            FtHttp.mTotalObjCount--;
            mParent.removeHolderEntry();
            SLogger.dbg(TAG, mSlotId,
                    "Actual file is downloaded successfully", LoggerTopic.MODULE);
            /* We can now safely close the HTTP connection */
            mParent.mClient.closeConnection();
        }
    }
}
