/*
 * Receives FtHttpClient callbacks for one FtHttp parent and turns them into state changes, retries
 * and follow-up requests on the parent's shared client. Progress is saved and reported. Failures
 * are mapped to file-transfer reason codes, and retries either resend the initial request or start
 * a timer, using counters kept on the parent. Received downloads are dispatched by the parent's
 * internal-trigger and thumbnail flags to the matching download method. For upload resume, the
 * server's resume document decides whether to continue the upload or go straight to asking for
 * download info.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtHttpClientStatus;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.io.InputStream;

/**
 * Listener to the actions of FtHttpClient
 */

class IFtHttpClientListener implements FtHttpClient.IFtHttpClient {

    static final String TAG = "[FT##]";
    /**
     * All retry counters, flags and the client live on this parent, so the listener itself holds
     * no transfer state.
     */
    private final FtHttp mParent;
    int mSlotId;
    Context mContext;

    public IFtHttpClientListener(Context context, int slotId, FtHttp ftHttp) {
        mContext = context;
        mSlotId = slotId;
        mParent = ftHttp;
    }

    /**
     * Notify the upload or download progress
     *
     * @param bytesTransferred bytes transfered
     */
    @Override
    public void onProgressUpdate(Long bytesTransferred) {
        // Update Db with bytes transferred.
        mParent.updateDb(bytesTransferred);
        // Notify the file transfer progress.
        mParent.updateProgress(bytesTransferred);
    }

    @Override
    public void onUploadRetryAfter(int retryAfterTime) {
        // The server gives the delay in seconds, which is converted to milliseconds, so 5 becomes
        // 5000. The call is ignored if a retry timer already exists.
        if (mParent.mFtHttpRetryTimer == null) {
            mParent.retryFileTransfer(retryAfterTime * 1000);
        }
    }

    @Override
    public void onHttpRetry(int httpStatus) {
        SLogger.dbg(TAG, mSlotId,
                "onHttpRetry, mRetryCounter: " + mParent.mRetryCounter +
                        ", Starting timer: " + mParent.mRetryTimerValue[mParent.mRetryTimerCounter],
                LoggerTopic.MODULE);

        // The counter is incremented before it is compared, so the first failure makes it 1. The
        // failure that brings it to MAX_RETRY gives up, which allows at most MAX_RETRY - 1
        // retries.
        mParent.mRetryCounter++;
        // Retry until the maximum retry count is reached
        if (mParent.mRetryCounter < FtHttp.MAX_RETRY) {

            // On 404 (Not Found) or 410 (Gone), resend the initial request.
            if (httpStatus == 404 ||
                    httpStatus == 410) {
                // A missing or gone resource restarts from the initial request at once, without a
                // timer and without advancing the timer index.
                mParent.mClient.setOps(new FtHttpOpsInitial(mContext, mSlotId));
                mParent.mClient.request();
            } else if (mParent.mFtHttpRetryTimer == null && !mParent.mIsRcsDeregister) {
                // else start retry timer
                mParent.retryFileTransfer(
                        mParent.mRetryTimerValue[mParent.mRetryTimerCounter]);
                // The delay is read from the table before the index advances, so each timer-based
                // retry uses the next entry in mRetryTimerValue.
                mParent.mRetryTimerCounter++;

            }
        } else {
            SLogger.dbg(TAG, mSlotId,
                    "Max retry over mRetryCounter: " + mParent.mRetryCounter, LoggerTopic.MODULE);

            // Giving up lowers the object count that downLoadFile compares with MAX_FILE_TRANSFER,
            // which frees a slot for another transfer.
            mParent.mTotalObjCount--;
            mParent.removeHolderEntry();
            mParent.handleRetryCounterReachedMax();
        }
    }

    @Override
    public void onStatusChanged(FtHttpClientStatus status, FtHttpClient.ReasonCode reasonCode) {
        SLogger.dbg(TAG, mSlotId, "onStatusChanged, status: " + status.name() +
                ", ReasonCode: " + reasonCode.name(), LoggerTopic.MODULE);

        // Statuses not listed here leave the transfer state unchanged. The gsma ReasonCode is
        // written out in full because FtHttpClient.ReasonCode has the same simple name.
        switch (status) {
            case FAILED:
                switch (reasonCode) {
                    case INTERNAL_ERROR:
                        SLogger.dbg(TAG, mSlotId,
                                "Internal error. Run the retry timer");
                        mParent.setFtState(FileState.FAILED,
                                com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ReasonCode.UNSPECIFIED);
                        break;
                    case REACHED_MAX_FT_SIZE_SUPPORTED:
                        mParent.setFtState(FileState.REJECTED,
                                com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ReasonCode.REJECTED_MAX_FILE_TRANSFERS);
                        break;
                    default:
                        mParent.setFtState(FileState.FAILED,
                                com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ReasonCode.FAILED_DATA_TRANSFER);
                }
                break;
            case STARTED:
                SLogger.dbg(TAG, mSlotId, "File Transfer Started");
                mParent.setFtState(FileState.STARTED,
                        com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ReasonCode.UNSPECIFIED);
                break;
            case CANCELLED:
                // A cancelled client request is reported as a system pause, not as a failure.
                mParent.setFtState(FileState.PAUSED,
                        com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ReasonCode.PAUSED_BY_SYSTEM);
                break;
        }
    }

    /**
     * To process resume document.
     *
     * @param inputStream to process.
     */
    @Override
    public void onFtResumeDoc(InputStream inputStream) {

        SLogger.dbg(TAG, mSlotId,
                "onFtResumeDoc");

        FtHttpUlResumeInfo ftHttpUlResumeInfo =
                FtHttpDocDecoder.getInstance(mSlotId).ftUlResumeDocDecoder(inputStream);

        if (mParent.mClient != null) {
            if (ftHttpUlResumeInfo != null) {
                // The uploaded size is the end of the resume range minus its start. For example,
                // start 0 and end 4096 for a 4096-byte file counts as complete.
                long uploadedSize = (ftHttpUlResumeInfo.getResumeEnd() - ftHttpUlResumeInfo.getResumeStart());

                SLogger.dbg(TAG, mSlotId,
                        "uploaded Size: " + uploadedSize +
                                ", Actual file size: " + mParent.mFtHttpFileInfo.getActualFileSize());

                // This is an exact match, so any difference in either direction is treated as
                // incomplete and the upload resumes.
                if (uploadedSize == mParent.mFtHttpFileInfo.getActualFileSize()) {
                    onFileUploadResumeSuccess();
                } else {
                    // Upload is not complete, resume it.
                    mParent.mClient.setUlResumeInfo(ftHttpUlResumeInfo);
                    // The resume info and state are set before the ops and request, so the resume
                    // upload runs with them already in place.
                    mParent.mClient.setUlResumeState(FtHttpClient.UlResumeState.RESUME);
                    mParent.mClient.setOps(new FtHttpOpsFileUploadResume(mContext, mSlotId));
                    mParent.mClient.request();
                }
            } else {
                // An undecodable resume document only logs, so the transfer stays in its current
                // state with no retry.
                SLogger.dbg(TAG, mSlotId, "Unable to decode the resume info",
                        LoggerTopic.ABNORMAL_EVENT);
            }
        } else {
            SLogger.dbg(TAG, mSlotId,
                    "mClient is null", LoggerTopic.ABNORMAL_EVENT);
        }
    }

    /**
     * To upload file failure
     *
     * @param reasonCode reason for failure.
     */
    @Override
    public void onUploadFail(FtHttpClient.ReasonCode reasonCode) {

        SLogger.dbg(TAG, mSlotId,
                "onUploadFail, reasonCode: " + reasonCode.name(), LoggerTopic.MODULE);

        // close HTTP connection
        mParent.mClient.closeConnection();

        switch (reasonCode) {
            case INTERNAL_ERROR:
                // Unlike the initial-request and download handlers, this sets no FAILED state
                // before scheduling the retry.
                if (mParent.mFtHttpRetryTimer == null && !mParent.mIsRcsDeregister) {
                    mParent.retryFileTransfer(mParent.mRetryTimeout);
                    mParent.mRetryCounter++;
                }
                break;
        }
    }

    /**
     * To handle upload failure for INITIAL request
     *
     * @param reasonCode reason for failure.
     */
    @Override
    public void onUploadFailInitial(FtHttpClient.ReasonCode reasonCode) {

        SLogger.dbg(TAG, mSlotId,
                "onUploadFailInitial, reasonCode: " + reasonCode.name(),
                LoggerTopic.MODULE);

        switch (reasonCode) {
            case INTERNAL_ERROR:
                if (mParent.mFtHttpRetryTimer == null && !mParent.mIsRcsDeregister) {
                    // The state is marked FAILED with FAILED_INITIATION before the retry timer
                    // starts, so the app sees the failure even though a retry follows.
                    mParent.setFtState(FileState.FAILED,
                            com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ReasonCode.FAILED_INITIATION);

                    mParent.mRetryCounter++;
                    mParent.retryFileTransfer(mParent.mRetryTimeout);
                }
                break;
        }
    }

    /**
     * To handle download failure
     */
    @Override
    public void onDownloadFail(FtHttpClient.ReasonCode reasonCode) {

        SLogger.dbg(TAG, mSlotId,
                "onDownloadFail, reasonCode: " + reasonCode.name(),
                LoggerTopic.MODULE);

        switch (reasonCode) {
            case INTERNAL_ERROR:
                if (mParent.mFtHttpRetryTimer == null && !mParent.mIsRcsDeregister) {
                    mParent.setFtState(FileState.FAILED,
                            com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ReasonCode.FAILED_DATA_TRANSFER);

                    mParent.mRetryCounter++;
                    mParent.retryFileTransfer(mParent.mRetryTimeout);
                }
                break;
        }
    }

    /**
     * To handle file download success
     *
     * @param inputStream to process.
     */
    @Override
    public void onFileReceived(InputStream inputStream, long contentStartRange) {
        SLogger.dbg(TAG, mSlotId, "onFileReceived");

        // The internal trigger is checked first, so an internal download is never treated as a
        // thumbnail.
        if (mParent.mIsInternalTrigger) {
            mParent.downLoadFileInt(inputStream, contentStartRange);
        } else if (mParent.mIsThumbNail) {
            mParent.downLoadThumbFile(inputStream);
        } else {
            mParent.downLoadPhysicalFile(inputStream, contentStartRange);
        }
    }

    /**
     * To handle Upload file successful.
     *
     * @param httpInputStream to process.
     */
    @Override
    public void onFileUploadSuccess(InputStream httpInputStream) {

        SLogger.dbg(TAG, mSlotId,
                "onFileUploadSuccess", LoggerTopic.MODULE);

        // TRANSFERRED is set, and the holder entry removed, before the server's response body is
        // read asynchronously.
        mParent.setFtState(FileState.TRANSFERRED,
                com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ReasonCode.UNSPECIFIED);

        // Decrements the same object count that onHttpRetry lowers when it gives up.
        mParent.mTotalObjCount--;
        mParent.removeHolderEntry();

        new FtHttpReadInputStream(mSlotId, mParent).executeAsync(httpInputStream);
    }

    /**
     * To handle onFileUploadResumeSuccess
     */
    @Override
    public void onFileUploadResumeSuccess() {

        SLogger.dbg(TAG, mSlotId,
                "onFileUploadResumeSuccess", LoggerTopic.MODULE);

        // Also called from onFtResumeDoc when the whole file is already on the server. In that
        // case no upload is resent and only the download info is requested.
        if (mParent.mClient != null) {
            mParent.mClient.setOps(new FtHttpOpsFileUlResume(mContext, mSlotId));
            mParent.mClient.setDlUlInfo("&get_download_info");
            mParent.mClient.setUlResumeState(FtHttpClient.UlResumeState.DLINFO);
            mParent.mClient.request();
        } else {
            SLogger.dbg(TAG, mSlotId, "FtHttpClient is null", LoggerTopic.ABNORMAL_EVENT);
        }
    }
}
