/*
 * Models one HTTP file transfer on one SIM slot. It owns the transfer's FileInfo record, the
 * thumbnail and main-file download descriptors, retry counters and several flags. The actual send,
 * receive, delivery-report and lifecycle work is handed to four helper objects, each built with a
 * reference to this instance so it can read and change these package-private fields. Every public
 * constructor first runs the private one. That one builds the helpers, assigns a transfer id and
 * timestamp, creates an FtHttpClient when the slot has a telephony profile, and registers the
 * object in the slot's holder and cache. Most IFtHttp getters read the current FileInfo directly,
 * so swapping it changes what they report.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileReadStatus;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;
import com.bravelin.rcsservice.datamodels.types.gsma.history.ext.ExtProtocol;
import com.bravelin.rcsservice.gsma.filetransfer.FileTransferIntent;
import com.bravelin.rcsservice.gsma.filetransfer.GsmaFtListenerHandler;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileDownLoadListener;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileManager;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileTransferConfiguration;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileTransferFtListener;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpCache;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpFileInfo;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpHolder;
import com.bravelin.rcsservice.interfaces.session.IImdnReportNetworkListener;
import com.bravelin.rcsservice.interfaces.session.ISessionControlManager;
import com.bravelin.rcsservice.interfaces.session.ISessionHelper;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.io.InputStream;
import java.util.Timer;

public class FtHttp implements IFtHttp {

    private final Context mContext;
    private final int mSlotId;

    /**
     * Persisted record of this transfer. The private constructor creates a fresh one, and the
     * restore constructor replaces it with the FileInfo it was given.
     */
    FileInfo mFtHttpFileInfo;
    /**
     * Download descriptor for the thumbnail, set only for incoming transfers that carry one. It
     * stays null otherwise.
     */
    IFtHttpFileInfo mThumbNailInfo = null;
    /**
     * Descriptor for the main file's URL, expiry and size. getFileUploadServerUrl reads its data
     * URL, so this must be set before that call.
     */
    IFtHttpFileInfo mMainFileInfo = null;
    IFtHttpHolder mFtHttpHolder;

    /**
     * Stays null when the slot has no telephony subscription profile. Every use in this class
     * checks for null first.
     */
    FtHttpClient mClient = null;
    /**
     * Bound to the main thread's looper, so anything posted to it runs on the UI thread.
     */
    Handler mHandler;
    String mRcsFTMessageId;
    String mFileUploadXmlBody;
    boolean mIsThumbNail = false;

    boolean mIsGroupFt = false;
    boolean mManualResend = false;

    static final String TAG = "[FT##]";

    String mImdnId;

    Timer mFtHttpRetryTimer = null;

    static final int MAX_FILE_TRANSFER = 3;
    static final int MAX_RETRY = 3;
    int mRetryTimeout = 30000;
    int mRetryCounter;
    int[] mRetryTimerValue = {5000, 3000, 3000};
    int mRetryTimerCounter = 0;
    /**
     * While true, isAllowedToPauseTransfer, canResumeTransfer and isAllowedToResendTransfer all
     * return false.
     */
    boolean mIsRcsDeregister = false;
    boolean mHasUserConfirmationForFallbackOverSMS = false;
    boolean mIsInternalTrigger = false;

    IFileManager mFileManagerMain;
    IFileDownLoadListener mIFileDownLoadListener;

    GsmaFtListenerHandler mGsmaFtListener;
    IFileTransferFtListener mFileTransferFtListener = null;

    IFileTransferConfiguration mFileTransferConfiguration;
    ISessionControlManager mSessionControlManager;

    ISessionHelper mSessionHelper;
    boolean mIsIntentSent = false;
    /**
     * Stays INVALID_NOTIFICATION until something assigns a real disposition type.
     */
    DispositionType mNotificationType = DispositionType.INVALID_NOTIFICATION;

    FtHttpImdnHelper ftHttpImdnHelper;
    FtHttpHelper ftHttpHelper;
    FtHttpSendHelper ftHttpSendHelper;
    FtHttpRecvHelper ftHttpRecvHelper;

    /**
     * The private constructor runs first so that mFtHttpFileInfo exists before the contact and
     * conversation are stored on it. A null contactId throws on the toString call used for
     * logging.
     */
    public FtHttp(Context context, int slotId, String conversationID,
                  IShannonContactId contactId, String transferId) {
        this(context, slotId, transferId);

        SLogger.dbg(TAG, mSlotId, "Constructor, contact: " + contactId.toString());
        mFtHttpFileInfo.setContact(contactId);
        mFtHttpFileInfo.setConversationId(conversationID);
        // Runs after the contact and conversation are set, so syncHttpData receives this instance
        // with those values already in place.
        mFtHttpFileInfo.syncHttpData(this);
    }

    public FtHttp(Context context, int slotId, String conversationID, String transferId) {
        this(context, slotId, transferId);

        SLogger.dbg(TAG, mSlotId, "Constructor, conversationId: " + conversationID);
        mFtHttpFileInfo.setConversationId(conversationID);
        mFtHttpFileInfo.syncHttpData(this);
    }

    /**
     * Rebuilds a transfer from an existing FileInfo. The private constructor registers the object
     * in the holder and cache under fileInfo's transfer id, then the given record replaces the
     * fresh one.
     */
    public FtHttp(Context context, int slotId, FileInfo fileInfo, boolean isGroupFt) {
        this(context, slotId, fileInfo.getTransferId());
        SLogger.dbg(TAG, mSlotId, "Constructor, isGroupFt : " + isGroupFt);
        this.mFtHttpFileInfo = fileInfo;
        this.mIsGroupFt = isGroupFt;
        mIsIntentSent = true;

        fileInfo.syncHttpData(this);

        // Outgoing transfers pick the client ops by state. A FAILED transfer gets
        // FtHttpOpsInitial, while any other state, such as STARTED, gets
        // FtHttpOpsFileUploadResume.
        if (this.mFtHttpFileInfo.getDirection() == Direction.OUTGOING) {
            if (mClient == null) {
                SLogger.dbg(TAG, mSlotId, "Telephony info is null, ops not set");
            } else if (this.mFtHttpFileInfo.getFileState() == FileState.FAILED) {
                mClient.setOps(new FtHttpOpsInitial(mContext, mSlotId));
            } else {
                mClient.setOps(new FtHttpOpsFileUploadResume(mContext, mSlotId));
            }
        } else {
            // Incoming transfers get a thumbnail descriptor only when the record says a thumbnail
            // is attached. The main descriptor is always rebuilt from the file URL, expiry and
            // size.
            if (fileInfo.getIsAttachedThumbnail()) {
                this.mThumbNailInfo = IFtHttpFileInfo.init(mSlotId);
                mThumbNailInfo.setDataUrl(fileInfo.getFileIconUrl());
                mThumbNailInfo.setExpireTime(fileInfo.getFileIconExpiryTime());
                mThumbNailInfo.setFileSize(fileInfo.getFileIconSize());
            }

            this.mMainFileInfo = IFtHttpFileInfo.init(mSlotId);
            mMainFileInfo.setDataUrl(fileInfo.getFileUrl());
            mMainFileInfo.setExpireTime(fileInfo.getFileExpiryTime());
            mMainFileInfo.setFileSize(fileInfo.getFileSize());

            if (mClient != null) {
                mClient.setOps(new FtHttpOpsFileDownLoad(mContext, mSlotId));
            }
        }
        // The client was handed the fresh FileInfo inside the private constructor, so it is
        // re-pointed here at the restored record.
        if (mClient != null) {
            mClient.setFileInfo(this.mFtHttpFileInfo);
        }
    }

    /**
     * Passing a null transfer id makes the private constructor use the id generated by
     * FileTransferDataBuilder.
     */
    public FtHttp(Context context, int slotId) {
        this(context, slotId, null);
    }

    /**
     * Shared setup for every constructor. It must run before any field that reads mFtHttpFileInfo
     * or mClient is touched.
     */
    private FtHttp(Context context, int slotId, String transferId) {
        SLogger.dbg(TAG, slotId, "Constructor, transferId: " + transferId);

        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        mSlotId = slotId;

        mFileTransferConfiguration = IFileTransferConfiguration.getInstance(
                mContext, mSlotId);

        mSessionHelper = ISessionHelper.getInstance(mContext, mSlotId);
        mSessionControlManager = ISessionControlManager.getInstance(mContext, mSlotId);
        ftHttpHelper = new FtHttpHelper(context, slotId, this);
        ftHttpSendHelper = new FtHttpSendHelper(context, slotId, this);
        ftHttpRecvHelper = new FtHttpRecvHelper(context, slotId, this);
        ftHttpImdnHelper = new FtHttpImdnHelper(context, slotId, this);

        mRetryCounter = 0;
        // The counter is static, so it counts FtHttp objects built on every slot together.
        // getObjectCount returns this value.
        mTotalObjCount++;
        SLogger.dbg(TAG, mSlotId, "mTotalObjCount: " + mTotalObjCount);

        mGsmaFtListener = GsmaFtListenerHandler.getInstance(mSlotId);
        // Supplies a generated transfer id and the creation timestamp for the new record.
        final FileTransferDataBuilder fileTransferData = new FileTransferDataBuilder(mSlotId);

        mFtHttpFileInfo = new FileInfo(mContext, mSlotId);
        // A caller-supplied id wins, and the builder's generated id is used only when none was
        // given.
        if (transferId != null) {
            mFtHttpFileInfo.setTransferId(transferId);
        } else {
            mFtHttpFileInfo.setTransferId(fileTransferData.mTransferId);
        }
        mFtHttpFileInfo.setTimestamp(fileTransferData.mTimestamp);
        mFtHttpFileInfo.setExtProtocol(ExtProtocol.FT_HTTP);

        final TelephonyInfo info = TelephonyProxy.get()
                .getReceivable()
                .getTelephonySubscriptionProfile(mSlotId);
        // Without a subscription profile no client is created, and later ops and file-info
        // assignments are skipped.
        if (info != null) {
            mClient = new FtHttpClient(mContext, info,
                    new IFtHttpClientListener(mContext, mSlotId, this), mSlotId);
            mClient.setFileInfo(mFtHttpFileInfo);
        } else {
            SLogger.dbg(TAG, mSlotId, "Telephony info is null");
        }

        // The field has no initializer and is not assigned before this point, so the slot's holder
        // is always fetched here.
        if (mFtHttpHolder == null) {
            mFtHttpHolder = IFtHttpHolder.getInstance(mContext, mSlotId);
        }
        mFtHttpHolder.addEntry(this);

        // The cache is keyed by the id already set on mFtHttpFileInfo. A later transfer with the
        // same id replaces this entry.
        IFtHttpCache.getInstance(mSlotId).addFtHttp(getTransferId(), this);
    }

    /**
     * Records the transferred byte count on the record before persisting it, so the stored row
     * includes the new size.
     */
    public void updateDb(long size) {
        mFtHttpFileInfo.setTransferred(size);
        mFtHttpFileInfo.updateDb();
    }

    public void transferFile(Uri fileUri, FileTransfer.Disposition disposition, boolean isRequestThumbnail, boolean isGroupFt, int audioDuration,
                             IFileTransferFtListener ftListener) {
        ftHttpSendHelper.transferFile(fileUri, disposition, isRequestThumbnail, isGroupFt, audioDuration, ftListener);
    }

    public void resumeQueuedOperation() {
        ftHttpHelper.resumeQueuedOperation();
    }

    public void downLoadFile(boolean isResume) {
        ftHttpRecvHelper.downLoadFile(isResume);
    }

    public void onCancel() {
        ftHttpHelper.onCancel();
    }

    public void setThumbNailInfo(IFtHttpFileInfo thumbNailInfo) {
        SLogger.dbg(TAG, mSlotId, "setThumbNailInfo");
        this.mThumbNailInfo = thumbNailInfo;
    }

    public void setMainFileInfo(IFtHttpFileInfo mainFileInfo) {
        SLogger.dbg(TAG, mSlotId, "setMainFileInfo");
        this.mMainFileInfo = mainFileInfo;
    }

    public void incomingFile(String imdnId, byte[]xmlBody, boolean isGroupFt, String conversationId, String contact,
                             DispositionType notificationType) {
        ftHttpRecvHelper.incomingFile(imdnId, xmlBody, isGroupFt, conversationId, contact, notificationType);
    }

    public FileState getFileState() {
        return mFtHttpFileInfo.getFileState();
    }

    public void setFtState(FileState state, FileTransfer.ReasonCode reason) {
        ftHttpHelper.setFtState(state, reason);
    }

    public FileInfo getFileInfo() {
        return mFtHttpFileInfo;
    }

    /**
     * Only swaps the record held here. The client keeps whatever FileInfo it was last given.
     */
    public void setFileInfo(FileInfo fileInfo) {
        mFtHttpFileInfo = fileInfo;
    }

    public String getConversationId() {
        return mFtHttpFileInfo.getConversationId();
    }

    @Override
    public void sendDisplayReport() {
        ftHttpSendHelper.sendDisplayReport();
    }

    void retryFileTransfer(int retryTime) {
        ftHttpSendHelper.retryFileTransfer(retryTime);
    }

    void handleRetryCounterReachedMax() {
        ftHttpSendHelper.handleRetryCounterReachedMax();
    }

    void updateProgress(long transferred) {
        ftHttpSendHelper.updateProgress(transferred);
    }

    void downLoadThumbFile(InputStream httpResponse) {
        ftHttpRecvHelper.downLoadThumbFile(httpResponse);
    }

    void downLoadPhysicalFile(InputStream httpResponse, long contentStartRange) {
        ftHttpRecvHelper.downLoadPhysicalFile(httpResponse, contentStartRange);
    }

    void downLoadFileInt(InputStream httpResponse, long contentStartRange) {
        ftHttpRecvHelper.downLoadFileInt(httpResponse, contentStartRange);
    }

    public void downloadIntReq(IFtHttpFileInfo info, IFileDownLoadListener listener) {
        ftHttpRecvHelper.downloadIntReq(info, listener);
    }

    @Override
    public void downloadIntReq(byte[] xmlMsg, IFileDownLoadListener listener) {
        ftHttpRecvHelper.downloadIntReq(xmlMsg, listener);
    }

    public void transferFileInt(Uri file, FileTransfer.Disposition disposition, int audioDuration, IFileTransferFtListener ftListener) {
        ftHttpSendHelper.transferFileInt(file, disposition, audioDuration, ftListener);
    }

    public void removeFtListener() {
      mFileTransferFtListener = null;
    }

    public String getFileUploadXmlBody() {
        return mFileUploadXmlBody;
    }

    /**
     * Throws NullPointerException when mMainFileInfo has not been set.
     */
    public String getFileUploadServerUrl() {
        return mMainFileInfo.getDataUrl();
    }

    void resumeFile() {
        ftHttpHelper.resumeFile();
    }

    public void onRcsDeregister() {
        ftHttpHelper.onRcsDeregister();
    }

    @Override
    public void onRcsRegister() {
        ftHttpHelper.onRcsRegister();
    }

    void removeHolderEntry() {
        mFtHttpHolder.removeEntry(this);
    }

    void onReadCompleted(byte[] xmlBody) {
        ftHttpSendHelper.onReadCompleted(xmlBody);
    }

    @Override
    public void handleDeliveryExpiredTransferFallback(FileTransfer.ReasonCode reasonCode) {
        // The state is set to FAILED before the broadcast goes out, so anything reacting to the
        // broadcast sees the failed state.
        setFtState(FileState.FAILED, reasonCode);
        FileTransferIntent.sendFileTransferDeliveryExpBroadCast(mContext,
                getRemoteContact(), getTransferId());
    }

    /**
     * Shared by all instances. The private constructor increments it once for each object built.
     */
    static int mTotalObjCount = 0;

    /**
     * @see IFtHttp#getFileDirection()
     */
    @Override
    public int getFileDirection() {
        // Converts the Direction enum to its integer form for the IFtHttp interface.
        return getFileInfo().getDirection().getInt();
    }

    /**
     * @see IFtHttp#getFileIcon()
     */
    @Override
    public Uri getFileIcon() {
        return getFileInfo().getFileIconUri();
    }

    /**
     * @see IFtHttp#getFileIconMimeType()
     */
    @Override
    public String getFileIconMimeType() {
        return getFileInfo().getFileIconMimeType();
    }

    /**
     * @see IFtHttp#getFile()
     */
    @Override
    public Uri getFile() {
        return mFtHttpFileInfo.getFileUri();
    }

    /**
     * @see IFtHttp#getObjectCount()
     */
    @Override
    public int getObjectCount() {
        return mTotalObjCount;
    }

    @Override
    public long getFileExpiration() {
        return ftHttpHelper.getFileExpiration();
    }

    @Override
    public long getFileIconExpiration() {
        return ftHttpHelper.getFileIconExpiration();
    }

    @Override
    public String getMimeType() {
        return mFtHttpFileInfo.getMimeType();
    }

    @Override
    public String getFileName() {
        return mFtHttpFileInfo.getFileName();
    }

    @Override
    public long getFileSize() {
        return mFtHttpFileInfo.getFileSize();
    }

    @Override
    public int getState() {
        return mFtHttpFileInfo.getFileState().getInt();
    }

    @Override
    public int getReasonCode() {
        return mFtHttpFileInfo.getGsmaReasonCode().getInt();
    }

    @Override
    public void acceptInvitation() {
        ftHttpHelper.acceptInvitation();
    }

    @Override
    public void rejectInvitation() {
        // Rejection only sets REJECTED with the reason REJECTED_BY_USER through the general
        // helper.
        setFtState(FileState.REJECTED, FileTransfer.ReasonCode.REJECTED_BY_USER);
    }

    @Override
    public void abortTransfer() {
        ftHttpHelper.abortTransfer();
    }

    @Override
    public boolean isAllowedToPauseTransfer() {
        // Pausing requires RCS registration and a STARTED state. For example, a PAUSED transfer
        // returns false.
        return !mIsRcsDeregister && mFtHttpFileInfo.getFileState().equals(FileState.STARTED);
    }

    @Override
    public void pauseTransfer() {
        ftHttpHelper.pauseTransfer();
    }

    @Override
    public boolean canResumeTransfer() {
        // Whether the state can resume is decided by FileInfo.isResumableState, and registration
        // is also required.
        return !mIsRcsDeregister && mFtHttpFileInfo.isResumableState();
    }

    @Override
    public void resumeTransfer() {
        resumeFile();
    }

    @Override
    public boolean isAllowedToResendTransfer() {
        // The only condition checked for a resend is that RCS is registered.
        return !mIsRcsDeregister;
    }

    @Override
    public void resendTransfer() {
        ftHttpSendHelper.resendTransfer();
    }

    @Override
    public void resendTransferBySMSFallback() {
        ftHttpSendHelper.resendTransferBySMSFallback();
    }

    /**
     * @see IFtHttp#isGroupTransfer()
     */
    @Override
    public boolean isGroupTransfer() {
        return isGroupFt();
    }

    /**
     * @see IFtHttp#getChatId()
     */
    @Override
    public String getChatId() {
        return getConversationId();
    }

    /**
     * @see IFtHttp#getTransferId()
     */
    @Override
    public String getTransferId() {
        return getFileInfo().getTransferId();
    }

    /**
     * @see IFtHttp#getRemoteContact()
     */
    @Override
    public ContactId getRemoteContact() {
        return ftHttpHelper.getRemoteContact();
    }

    /**
     * @see IFtHttp#getFileTimestamp()
     */
    @Override
    public long getFileTimestamp() {
        // Converts the stored RcsDateTime to milliseconds.
        return getFileInfo().getTimestamp().getTimeInMilliSeconds();
    }

    /**
     * @see IFtHttp#setTimestampSent(RcsDateTime)
     */
    @Override
    public void setTimestampSent(RcsDateTime timestamp) {
        mFtHttpFileInfo.setTimestampSent(timestamp);
    }

    @Override
    public long getTimestampSent() {
        return getFileInfo().getTimestampSent().getTimeInMilliSeconds();
    }

    @Override
    public long getTimestampDelivered() {
        return getFileInfo().getTimestampDelivered().getTimeInMilliSeconds();
    }

    @Override
    public long getTimestampDisplayed() {
        return getFileInfo().getTimestampDisplayed().getTimeInMilliSeconds();
    }

    /**
     * @see IFtHttp#isRead()
     */
    @Override
    public boolean isRead() {
        // True only when the read status equals FileReadStatus.READ.
        return getFileInfo().getReadStatus().equals(FileReadStatus.READ);
    }

    /**
     * @see IFtHttp#getReasonCodeExt()
     */
    @Override
    public int getReasonCodeExt() {
        return getFileInfo().getGsmaReasonCodeExt().getInt();
    }

    public boolean isGroupFt() {
        return mIsGroupFt;
    }

    @Override
    public String getImdnId() {
        return mImdnId;
    }

    @Override
    public void updateImdn(ImdnReportMessage imdnMessage) {
        ftHttpImdnHelper.updateImdn(imdnMessage);
    }

    public void setTimestampDelivered(RcsDateTime timestampDelivered) {
        mFtHttpFileInfo.updateTimestampDelivered(timestampDelivered);
    }

    public void setTimestampDisplayed(RcsDateTime timestampDisplayed) {
        mFtHttpFileInfo.updateTimestampDisplayed(timestampDisplayed);
    }

    @Override
    public boolean isExpiredDelivery() {
        // Always returns false for HTTP transfers.
        return false;
    }

    @Override
    public IImdnReportNetworkListener getImdnReportNetworkListener() {
        // Each call returns a new listener bound to this transfer.
        return new FtHttpImdnReportListener(mContext, mSlotId, this);
    }

    @Override
    public void onImdnNotification(DispositionStatus dispositionStatus,
                                   DispositionType notificationType, RcsDateTime dateTime, String contact) {
        ftHttpImdnHelper.onImdnNotification(dispositionStatus, notificationType, dateTime,
                contact);
    }
}
