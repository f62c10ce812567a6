/*
 * Timer task that, when it fires, hands its work to the parent FtHttp's handler, so the state
 * check, the resume and the clearing of the retry timer run on that handler's thread rather than
 * the Timer thread. It resumes the transfer only if RCS is not deregistered and the file is
 * PAUSED.
 */
package com.bravelin.rcsservice.filetransfer;

import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.log.SLogger;

import java.util.TimerTask;

class FtHttpFileResumeTimer extends TimerTask {
    private final FtHttp mParent;
    int mSlotId;

    static final String TAG = "[FT##]";

    public FtHttpFileResumeTimer(int slotId, FtHttp ftHttp) {
        mSlotId = slotId;
        mParent = ftHttp;
    }

    @Override
    public void run() {
        logi("Thread name: " + Thread.currentThread().getName());
        mParent.mHandler.post(() -> {
            FileState fileState = mParent.mFtHttpFileInfo.getFileState();
            logi("fileState: " + fileState);
            if (!mParent.mIsRcsDeregister && fileState == FileState.PAUSED) {
                mParent.resumeFile();
            } else {
                logi("RCS is deRegistered");
            }

            // Cancelled and cleared whether or not a resume happened, which leaves
            // mFtHttpRetryTimer null for the parent.
            if (mParent.mFtHttpRetryTimer != null) {
                mParent.mFtHttpRetryTimer.cancel();
                mParent.mFtHttpRetryTimer = null;
            } else {
                logi("mFtHttpRetryTimer is null");
            }
            logi("Thread name: " + Thread.currentThread().getName());
        });

    }

    private void logi(String msg) {
        SLogger.dbg(TAG, mSlotId, msg);
    }
}
