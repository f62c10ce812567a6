/*
 * Runs one outgoing HTTP file upload for a SIM slot and reports its progress and outcome to a
 * single FileUploadManagerListener. The constructor tags the FileInfo with a fresh transfer id and
 * the outgoing direction, then builds an FtHttpClient whose callbacks drive the file state.
 * uploadFile checks the configured size limit and starts the client with an initial-request
 * operation. Retries restart from that initial request, either at once or after the server's delay
 * on mHandler, and abortUpload can cancel a pending delay. When the server's reply is decoded,
 * processXmlRawFile builds the FileUploadInfo that getUploadInfo returns. addListener must be
 * called before uploadFile and before any callback, since mListener is used without a check.
 */
package com.bravelin.rcsservice.filetransfer;

import static com.bravelin.rcsservice.log.LoggerTopic.ABNORMAL_EVENT;
import static com.bravelin.rcsservice.log.LoggerTopic.MODULE;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.garvivan.services.rcs.upload.FileUploadInfo;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtHttpClientStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.upload.FileUpload.State;
import com.bravelin.rcsservice.filetransfer.FtHttpClient.ReasonCode;
import com.bravelin.rcsservice.interfaces.filetransfer.FileUploadManagerListener;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileTransferConfiguration;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileUploadManager;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpFileInfo;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.io.InputStream;
import java.util.UUID;

public class FileUploadManager implements IFileUploadManager {

    private static final String TAG = "[FT##]";
    /**
     * Limit for onHttpRetry, compared against the counter after it has been incremented.
     */
    private static final int MAX_RETRY = 3;

    /**
     * Stays null when the slot has no telephony profile. In that case uploadFile only logs, and no
     * client callbacks can arrive.
     */
    FtHttpClient mClient = null;
    FileUploadManagerListener mListener;
    private final Context mContext;
    final int mSlotId;
    final FileInfo mFileInfo;
    private final String uploadId;
    private State mFileState;
    private FtHttpUlResumeInfo mUlResumeInfo;
    private IFtHttpFileInfo mThumbNailInfo = null;
    private IFtHttpFileInfo mMainFileInfo = null;
    private FileUploadInfo mUploadInfo = null;
    private int mRetryCounter = 0;

    /**
     * Posted on mHandler while the upload waits out the server's Retry-After.
     */
    private final Runnable mRetryAfterUpload = this::retryUpload;

    /**
     * Default timer for the Retry-After wait, so a delayed retry runs on the main thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * File upload manager
     */
    public FileUploadManager(final Context context, int slotId, final FileInfo fileInfo) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mContext = context;
        mSlotId = slotId;
        // The id is generated before the FileInfo is tagged with it, so the transfer id and
        // getUploadId match.
        uploadId = generateId(mSlotId);
        mFileInfo = fileInfo;
        mFileInfo.setTransferId(uploadId);
        mFileInfo.setDirection(Direction.OUTGOING);
        // Without a subscription profile for the slot, no client is built and mClient stays null.
        final TelephonyInfo info = TelephonyProxy.get().getReceivable()
                .getTelephonySubscriptionProfile(slotId);
        if (info != null) {
            mClient = new FtHttpClient(context, info, new FtHttpClient.IFtHttpClient() {
                @Override
                public void onFtResumeDoc(InputStream document) {
                    SLogger.dbg(TAG, mSlotId, "onFtResumeDoc", MODULE);

                    // Only closes the connection; the file state and the listener are left as they
                    // are.
                    if (mClient != null) {
                        mClient.closeConnection();
                    } else {
                        SLogger.dbg(TAG, mSlotId, "mClient is null", ABNORMAL_EVENT);
                    }
                }

                @Override
                public void onFileUploadSuccess(InputStream document) {
                    SLogger.dbg(TAG, mSlotId, "onFileUploadSuccess", MODULE);

                    // No state is set and the listener is not told here; the body is handed,
                    // together with this manager, to ReadInputStream.
                    new ReadInputStream(FileUploadManager.this).executeAsync(document);

                }

                @Override
                public void onStatusChanged(FtHttpClientStatus status,
                        ReasonCode reasonCode) {
                    SLogger.dbg(TAG, mSlotId, "onStatusChanged, status: " + status.name()
                            + ", ReasonCode: " + reasonCode.name(), MODULE);

                    // Only STARTED, CANCELLED and FAILED map to a file state and a listener call,
                    // and CANCELLED is reported as ABORTED. Any other status is ignored.
                    switch (status) {
                        case STARTED:
                            setFileState(State.STARTED);
                            mListener.handleUploadStarted();
                            break;
                        case CANCELLED:
                            setFileState(State.ABORTED);
                            mListener.handleUploadAborted();
                            break;
                        case FAILED:
                            setFileState(State.FAILED);
                            mListener.handleUploadFail();
                            break;
                        default:
                            break;
                    }

                }

                @Override
                public void onDownloadFail(ReasonCode reasonCode) {
                    SLogger.dbg(TAG, mSlotId, "onDownloadFail, reasonCode: " + reasonCode.name(),
                            MODULE);

                }

                @Override
                public void onFileReceived(InputStream document, long contentStartRange) {
                    SLogger.dbg(TAG, mSlotId, "onFileReceived", MODULE);

                }

                @Override
                public void onFileUploadResumeSuccess() {
                    SLogger.dbg(TAG, mSlotId, "onFileUploadResumeSuccess", MODULE);

                }

                @Override
                public void onProgressUpdate(Long httpTransferProgress) {
                    // Reports the bytes sent so far against the file's full size, e.g. 512000 of
                    // 2048000.
                    mListener.handleOnProgressUpdate(httpTransferProgress,
                            mFileInfo.getActualFileSize());
                }

                @Override
                public void onUploadFail(ReasonCode reasonCode) {
                    SLogger.dbg(TAG, mSlotId, "onUploadFail, reasonCode: " + reasonCode.name(),
                            MODULE);
                    // Like onUploadFailInitial, this only closes the connection and touches
                    // neither the state nor the listener.
                    if (mClient != null) {
                        mClient.closeConnection();
                    } else {
                        SLogger.dbg(TAG, mSlotId, "mClient is null", MODULE);
                    }
                }

                @Override
                public void onUploadFailInitial(ReasonCode reasonCode) {
                    SLogger.dbg(TAG, mSlotId, "onUploadFailInitial, reasonCode: " + reasonCode.name(),
                            MODULE);
                    if (mClient != null) {
                        mClient.closeConnection();
                    } else {
                        SLogger.dbg(TAG, mSlotId, "mClient is null", ABNORMAL_EVENT);
                    }
                }

                @Override
                public void onHttpRetry(int httpStatus) {
                    SLogger.dbg(TAG, mSlotId, "onHttpRetry, httpStatus: " + httpStatus
                            + ", mRetryCounter: " + mRetryCounter, MODULE);
                    // The upload is made again from the initial request; the third failure
                    // ends it.
                    mRetryCounter++;
                    // The counter is bumped before the test, so the values 1 and 2 retry and 3
                    // fails. Nothing here resets it, so the count spans every retry in this
                    // manager's life.
                    if (mRetryCounter < MAX_RETRY) {
                        retryUpload();
                    } else {
                        setFileState(State.FAILED);
                        mListener.handleUploadFail();
                    }
                }

                @Override
                public void onUploadRetryAfter(int delayValueInSeconds) {
                    // Seconds are converted to milliseconds as a long, e.g. 30 becomes 30000, so a
                    // large delay cannot overflow an int. The pending runnable is what abortUpload
                    // checks for.
                    SLogger.dbg(TAG, mSlotId, "onUploadRetryAfter, delay: "
                            + delayValueInSeconds, MODULE);
                    // The server is busy: the upload is made again from the initial request once
                    // the delay it gave has passed.
                    mHandler.postDelayed(mRetryAfterUpload, delayValueInSeconds * 1000L);
                }
            }, mSlotId);
            // Shares the same FileInfo object that was tagged above with the client.
            mClient.setFileInfo(mFileInfo);

        } else {
            SLogger.dbg(TAG, mSlotId, "Telephony info is null", ABNORMAL_EVENT);
        }
    }

    @Override
    public void uploadFile() {

        // The listener hears "initiating" first, even when the size check below fails at once.
        mListener.handleUploadInitiating();

        IFileTransferConfiguration config = IFileTransferConfiguration
                .getInstance(mContext, mSlotId);
        long fileSize = mFileInfo.getActualFileSize();
        long configSize = config.getMaxSizeFileTr();

        // A limit of 0 means no limit. E.g. with a limit of 10485760 and a file of 12582912 bytes,
        // the upload fails here without any request; a file of exactly the limit passes.
        if (configSize != 0 && fileSize > configSize) {
            SLogger.dbg(TAG, mSlotId,
                    "File to big, fileSize: " + fileSize + ", limit: " + configSize, MODULE);
            setFileState(State.FAILED);
            mListener.handleUploadFail();
        } else if (mClient != null) {
            // Each start installs a fresh initial-request operation, because the client's
            // request() needs an operation to be set first.
            mClient.setOps(new FtHttpOpsInitial(mContext, mSlotId));
            mClient.request();
        } else {
            SLogger.dbg(TAG, mSlotId, "FtHttpClient is null", ABNORMAL_EVENT);
        }
    }

    @Override
    public void addListener(final FileUploadManagerListener listener) {
        mListener = listener;
    }

    @Override
    public void setThumbNailInfo(final IFtHttpFileInfo info) {
        SLogger.dbg(TAG, mSlotId, "setThumbNailInfo");
        mThumbNailInfo = info;
    }

    @Override
    public void setMainFileInfo(final IFtHttpFileInfo info) {
        SLogger.dbg(TAG, mSlotId, "setMainFileInfo");
        mMainFileInfo = info;
    }

    /**
     * Replaces the handler, which defaults to one on the main looper.
     */
    public void setHandler(Handler handler) {
        // Replace the handler before any Retry-After wait begins. A runnable already posted stays
        // on the old handler, where abortUpload no longer finds it.
        this.mHandler = handler;
    }

    /**
     * Take file data and decode it.
     *
     */
    final FileUploadInfo processXmlRawFile(byte fileData[]) {

        // The decoder gets this manager as well as the bytes. After a successful decode,
        // mMainFileInfo must be set, because it is read below without a check.
        final FtHttpDocDecoder docDecoder = new FtHttpDocDecoder(mSlotId);
        //Get info from XML data
        boolean success = docDecoder.ftDocDecoder(fileData, this);
        if (!success) {
            SLogger.dbg(TAG, mSlotId, "incomingFile, invalid xml data: " + new String(fileData),
                    MODULE);
            return null;
        }

        // The branded URL is preferred over the data URL when present; getFileUri makes the same
        // choice.
        String brandedUrl = mMainFileInfo.getBrandedUrl();
        Uri uri = Uri
                .parse(brandedUrl != null ? mMainFileInfo.getBrandedUrl()
                        : mMainFileInfo.getDataUrl());

        // Without thumbnail info, only the main file's fields go in; otherwise the thumbnail's
        // URL, expiry, size and type are added. The result is also kept for getUploadInfo.
        if (mThumbNailInfo == null) {
            mUploadInfo = new FileUploadInfo(
                    uri,
                    mMainFileInfo.getFileName(),
                    mMainFileInfo.getFileSize(),
                    mMainFileInfo.getFileExpiration(),
                    mMainFileInfo.getMimeType());
        } else {
            mUploadInfo = new FileUploadInfo(
                    uri,
                    mMainFileInfo.getFileName(),
                    mMainFileInfo.getFileSize(),
                    mMainFileInfo.getFileExpiration(),
                    mMainFileInfo.getMimeType(),
                    Uri.parse(mThumbNailInfo.getDataUrl()),
                    mThumbNailInfo.getFileExpiration(),
                    mThumbNailInfo.getFileSize(),
                    mThumbNailInfo.getMimeType());
        }
        return mUploadInfo;
    }

    @Override
    public String getUploadId() {
        return uploadId;
    }

    @Override
    public FileUploadInfo getUploadInfo() {
        // Null until processXmlRawFile has succeeded.
        return mUploadInfo;
    }

    @Override
    public Uri getFileUri() {
        // Requires mMainFileInfo to have been set through setMainFileInfo.
        String brandedUrl = mMainFileInfo.getBrandedUrl();
        return Uri
                .parse(brandedUrl != null ? mMainFileInfo.getBrandedUrl() : mMainFileInfo
                        .getDataUrl());
    }

    @Override
    public void setFileState(State state) {
        mFileState = state;
    }

    @Override
    public int getFileState() {
        // mFileState is null until the first setFileState call, so this must not be called before
        // then.
        return mFileState.getInt();
    }

    @Override
    public void abortUpload() {
        // While the upload waits out the server's delay no request runs to be cancelled: the
        // wait ends here and the upload with it.
        if (mHandler.hasCallbacks(mRetryAfterUpload)) {
            mHandler.removeCallbacks(mRetryAfterUpload);
            setFileState(State.ABORTED);
            mListener.handleUploadAborted();
        } else if (mClient != null) {
            // When no wait is pending, cancelling goes to the client's current operation, and this
            // method changes no state itself.
            mClient.cancel();
        }
    }

    /**
     * The upload is made again from the initial request.
     */
    private void retryUpload() {
        // Reached only from client callbacks, so mClient is non-null here. The new initial
        // operation replaces whatever operation was set last.
        mClient.setOps(new FtHttpOpsInitial(mContext, mSlotId));
        mClient.request();
    }

    /**
     * Generate an uploadID
     *
     */
    String generateId(int slotId) {
        // The id is the UUID's low 64 bits in unsigned hex without leading zeros, so it is 1 to 16
        // characters long; e.g. bits equal to -1 give ffffffffffffffff.
        final UUID uuid = UUID.randomUUID();
        final String id = Long.toHexString(uuid.getLeastSignificantBits());
        SLogger.dbg(TAG, slotId, "Generated ID: " + id);
        return id;
    }

}
