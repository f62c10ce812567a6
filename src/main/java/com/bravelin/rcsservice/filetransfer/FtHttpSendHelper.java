/*
 * Drives the sending side of one HTTP file transfer for an FtHttp object, reading and writing its
 * fields directly: state, file info, HTTP client, listeners, retry counter and flags. transferFile
 * checks the file (audio duration, blacklist), may resize images depending on the operator, and
 * then either queues the transfer or starts the HTTP client with initial ops. When the server's
 * XML reply arrives, onReadCompleted passes it to the decoder and encodes the file-info document.
 * Unless the transfer was started internally, that document then goes to the peer over a chat
 * session, or the download link goes out by SMS. The retry, resend and fallback methods (SLM, MMS,
 * SMS) handle failed transfers, and the report methods send IMDN notifications only when the
 * original request asked for them.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;
import android.net.Uri;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.chat.chatmessage.MessageDataBuilder;
import com.bravelin.rcsservice.configuration.Operators;
import com.bravelin.rcsservice.connection.sms.SmsSender;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtHttpClientStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.Disposition;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ReasonCode;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.FtType;
import com.bravelin.rcsservice.interfaces.chat.IChatConfiguration;
import com.bravelin.rcsservice.interfaces.chat.IMessageHelper;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileTransferFtListener;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpFileInfo;
import com.bravelin.rcsservice.interfaces.filetransfer.IMmsSender;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.session.IFtSession;
import com.bravelin.rcsservice.interfaces.session.IOperatorManager;
import com.bravelin.rcsservice.interfaces.session.IRcsSession;
import com.bravelin.rcsservice.interfaces.session.ISessionControlManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.util.Timer;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;

public class FtHttpSendHelper {

    final static String TAG = "[FT##]";

    /**
     * Upload-progress thresholds used by getMaxRetry for TMOUS when retry counting is progress
     * based. They are checked from highest to lowest, so 60% matches the 50 threshold and not the
     * 15 one.
     */
    private static final int TMOUS_MAX_RETRY_AT_98_PERCENTAGE = 98;
    private static final int TMOUS_MAX_RETRY_AT_50_PERCENTAGE = 50;
    private static final int TMOUS_MAX_RETRY_AT_15_PERCENTAGE = 15;

    /**
     * Retry limits paired with the thresholds above: the further the upload got, the fewer
     * automatic retries are allowed. At 98% or more the limit is 0, so a counter of 0 fails the
     * check in retryFileTransfer and goes straight to handleRetryCounterReachedMax.
     */
    private static final int TMOUS_MAX_RETRY_AT_98 = 0;
    private static final int TMOUS_MAX_RETRY_AT_50 = 1;
    private static final int TMOUS_MAX_RETRY_AT_15 = 2;

    Context mContext = null;
    int mSlotId = 0;

    /**
     * The transfer whose state this helper reads and mutates. Every public method dereferences it,
     * so it must be non-null.
     */
    FtHttp mParent = null;

    /**
     * Fetched once per slot in the constructor and used only by resendFallbackSlm to obtain the FT
     * sessions.
     */
    ISessionControlManager mSessionManager;

    public FtHttpSendHelper(Context context, int slotId, FtHttp parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
        mSessionManager = ISessionControlManager.getInstance(context, mSlotId);
    }

    /**
     * ImDn sender part
     */

    /**
     * Send delivery report DispositionNotification
     */
    public void sendDeliveryReport() {
        // A delivery report needs three things, checked in this order: a session for the parent's
        // conversation, a request that asked for delivery, and a non-null IMDN ID. If any is
        // missing, the method only logs and returns.
        SLogger.dbg(TAG, mSlotId, "sendDeliveryReport", LoggerTopic.MODULE);
        IRcsSession session = getRcsSession();
        if (session == null) {
            SLogger.dbg(TAG, mSlotId, "session is null", LoggerTopic.ABNORMAL_EVENT);
            return;
        }
        // Both DELIVERY_NOTIFICATION and DELIVERY_DISPLAY_NOTIFICATION qualify; a DISPLAY-only
        // request gets no delivery report.
        if ((mParent.mNotificationType != DispositionType.DELIVERY_NOTIFICATION
                && mParent.mNotificationType != DispositionType.DELIVERY_DISPLAY_NOTIFICATION)) {
            SLogger.dbg(TAG, mSlotId, "FtHttp request did not ask for delivery notification",
                    LoggerTopic.MODULE);
            return;
        }

        String imdnId = mParent.mImdnId;
        if (imdnId == null) {
            SLogger.dbg(TAG, mSlotId, "IMDN ID is null", LoggerTopic.ABNORMAL_EVENT);
            return;
        }
        // Always sends DELIVERY_NOTIFICATION, even for a DELIVERY_DISPLAY request. The display
        // half is sent separately by sendDisplayReport.
        session.generateFtHttpImdnNotification(DispositionType.DELIVERY_NOTIFICATION, imdnId,
                mParent);
    }

    /**
     * Send display report DispositionNotification
     */
    public void sendDisplayReport() {
        // Mirrors sendDeliveryReport. It passes only for DISPLAY_NOTIFICATION or
        // DELIVERY_DISPLAY_NOTIFICATION, and sends DISPLAY_NOTIFICATION.
        SLogger.dbg(TAG, mSlotId, "sendDisplayReport", LoggerTopic.MODULE);
        IRcsSession session = getRcsSession();
        if (session == null) {
            SLogger.dbg(TAG, mSlotId, "session is null", LoggerTopic.ABNORMAL_EVENT);
            return;
        }
        if (!(mParent.mNotificationType == DispositionType.DISPLAY_NOTIFICATION
                || mParent.mNotificationType == DispositionType.DELIVERY_DISPLAY_NOTIFICATION)) {
            SLogger.dbg(TAG, mSlotId, "FtHttp request did not ask for display notification",
                    LoggerTopic.MODULE);
            return;
        }

        String imdnId = mParent.mImdnId;
        if (imdnId == null) {
            SLogger.dbg(TAG, mSlotId, "IMDN ID is null", LoggerTopic.ABNORMAL_EVENT);
            return;
        }
        session.generateFtHttpImdnNotification(DispositionType.DISPLAY_NOTIFICATION, imdnId,
                mParent);
    }

    /**
     * Handles the xml document returned by the server after the file upload
     */

    public void onReadCompleted(byte[] xmlData) {
        SLogger.dbg(TAG, mSlotId, "onReadCompleted");

        // The decoder is given the parent transfer along with the raw bytes. Its boolean result
        // alone decides between reporting failure and finishing the upload.
        FtHttpDocDecoder docDecoder = new FtHttpDocDecoder(mSlotId);

        boolean success = docDecoder.ftDocDecoder(xmlData, mParent);

        if (!success) {
            /* Parsing of xml failed - failed to upload file */
            SLogger.dbg(TAG, mSlotId,
                    "onReadCompleted, invalid xml data: " + new String(xmlData),
                    LoggerTopic.MODULE);
            // On a decode failure the listener, if set, gets FAILED and nothing is sent to the
            // peer.
            if (mParent.mFileTransferFtListener != null) {
                mParent.mFileTransferFtListener.onFileTransferComplete(FtHttpClientStatus.FAILED);
            }
            return;
        }

        /*
         * finish file upload - build the FtHttpInfoDocument and send it to the peer
         */

        if (mParent.mFtHttpFileInfo.getAudioDuration() != -1) {
            mParent.mMainFileInfo.setDuration(mParent.mFtHttpFileInfo.getAudioDuration());
            mParent.mMainFileInfo.setFileDisposition(mParent.mFtHttpFileInfo.getDisposition());
        }

        // Created through newFtHttpDocEncoder, a package-private method that a subclass can
        // override to supply another encoder.
        FtHttpDocEncoder docEncoder = newFtHttpDocEncoder(mSlotId);
        // The encoded XML is stored on the parent because sendMessageToPeer uses it as the chat
        // message body.
        mParent.mFileUploadXmlBody = docEncoder.buildFtHttpInfoDocument(mParent.mThumbNailInfo,
                mParent.mMainFileInfo);
        SLogger.dbg(TAG, mSlotId,
                "onReadCompleted, mFileUploadXmlBody: " + mParent.mFileUploadXmlBody,
                LoggerTopic.MODULE);
        // The HTTP connection is closed before the result is sent to the peer.
        mParent.mClient.closeConnection();

        // Internal transfers (transferFileInt) stop after the upload: nothing goes to a peer, but
        // the listener still receives SUCCESS.
        if (!mParent.mIsInternalTrigger) {
            sendMessageToPeer();
        }

        if (mParent.mFileTransferFtListener != null) {
            mParent.mFileTransferFtListener.onFileTransferComplete(FtHttpClientStatus.SUCCESS);
        }
    }

    FtHttpDocEncoder newFtHttpDocEncoder(int slotId) {
        return new FtHttpDocEncoder(slotId);
    }

    /**
     * Sends the uploaded file info to the peer, or the download link by SMS on fallback
     */
    private void sendMessageToPeer() {
        // For SMS fallback the link is sent only if the profile grants consent or the user
        // confirmed through resendTransferBySMSFallback. Otherwise the state becomes FAILED with
        // FAILED_FALLBACK_SMS_CONFIRMATION, which a later resendTransferBySMSFallback can still
        // turn into an SMS.
        if (getFtType() == FtType.FT_FALLBACK_SMS) {
            SLogger.dbg(TAG, mSlotId, "sendMessageToPeer, fallback to sms", LoggerTopic.MODULE);
            if (!hasUserConsentForFallbackAsSMS() && !mParent.mHasUserConfirmationForFallbackOverSMS) {
                mParent.setFtState(FileState.FAILED, FileTransfer.ReasonCode.FAILED_FALLBACK_SMS_CONFIRMATION);
            } else {
                sendFTDataAsSMS(mParent.mMainFileInfo);
            }
        } else {
            // The builder is filled with session id, transfer id, XML body, conversation and
            // participants. It creates the message id that is read back after sending.
            MessageDataBuilder builder = new MessageDataBuilder(mContext, mSlotId);
            if (mParent.isGroupFt()) {
                SLogger.dbg(TAG, mSlotId, "GroupFt over HTTP", LoggerTopic.MODULE);
                // Group transfers use the group session for the parent's conversation id.
                // One-to-one transfers below use the single session looked up by the file's
                // contact.
                IRcsSession groupSession =
                        mParent.mSessionControlManager.getGroupSession(mParent.getConversationId());
                groupSession.setDirection(Direction.OUTGOING);
                builder.populateHttpMessageData(groupSession.getSessionId(), ChatMode.SESSION_MODE,
                        mParent.getTransferId(), mParent.mFileUploadXmlBody,
                        groupSession.getConversationId(), groupSession.getParticipantList(),
                        Direction.OUTGOING);
                groupSession.sendFtHttpInfo(builder);
            } else {
                SLogger.dbg(TAG, mSlotId, "SingleFt over HTTP", LoggerTopic.MODULE);
                IRcsSession oneToOneSession = mParent.mSessionControlManager.getSingleSession(
                        mParent.mFtHttpFileInfo.getContact());

                oneToOneSession.setDirection(Direction.OUTGOING);
                builder.populateHttpMessageData(oneToOneSession.getSessionId(),
                        ChatMode.SESSION_MODE, mParent.getTransferId(), mParent.mFileUploadXmlBody,
                        oneToOneSession.getConversationId(), oneToOneSession.getParticipantList(),
                        Direction.OUTGOING);
                oneToOneSession.sendFtHttpInfo(builder);
            }
            // The message id is kept so that resendTransferBySMSFallback can revoke this chat
            // message later. The sent timestamp is set here only for the chat path; the SMS path
            // sets its own in sendFTDataAsSMS.
            mParent.mRcsFTMessageId = builder.getMessageId();
            mParent.mFtHttpFileInfo.updateTimestampSent(new RcsDateTime());
        }
    }

    /**
     * Reads the SMS-fallback consent from the profile's chat service rule. If the profile is not
     * ready it returns false, so fallback then depends on explicit user confirmation.
     */
    boolean hasUserConsentForFallbackAsSMS() {
        try {
            IRcsProfileManager profileManager =
                    IRcsProfileManager.getInstance(mContext, mSlotId);
            return profileManager.getProfile().getChatServiceRule()
                    .hasUserConsentForFTFallbackAsSMS();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready", LoggerTopic.MODULE);
        }
        return false;
    }

    void sendFTDataAsSMS(IFtHttpFileInfo fileInfo) {
        SLogger.dbg(TAG, mSlotId, "sendFTDataAsSMS", LoggerTopic.MODULE);

        // The branded URL is preferred; the data URL is used only when no branded URL exists.
        String url = fileInfo.getBrandedUrl();
        if (url == null) {
            url = fileInfo.getDataUrl();
        }

        IRcsSession session = getRcsSession();
        if (session == null) {
            SLogger.dbg(TAG, mSlotId, "Couldn't get rcs session for conversation id: " + mParent.getConversationId(),
                    LoggerTopic.ABNORMAL_EVENT);
            return;
        }

        // The body is the localized download prefix, a space and the URL. Without a context or
        // resources the prefix is empty, so the body is just a space followed by the URL.
        String body = "";
        if (mContext != null && mContext.getResources() != null) {
            body = mContext.getResources().getString(R.string.string_download_file);
        }
        body += " " + url;

        SmsSender smsSender = new SmsSender(mSlotId);
        // One SMS call covers every participant string of the current session's participant list.
        smsSender.sendMessage(session.getParticipantList().getParticipantStringList(), body);

        mParent.mFtHttpFileInfo.updateTimestampSent(new RcsDateTime());

        // The state moves to DELIVERED as soon as the message is handed to SmsSender; no SMS
        // result is awaited.
        mParent.setFtState(FileState.DELIVERED, FileTransfer.ReasonCode.UNSPECIFIED);

        // Null-checked here because this method can also be reached from
        // resendTransferBySMSFallback.
        if (mParent.mClient != null) {
            mParent.mClient.closeConnection();
        }
    }

    /**
     * User confirmed resend transfer by fallback Sms
     */
    public void resendTransferBySMSFallback() {
        SLogger.dbg(TAG, mSlotId, "resendTransferBySMSFallback", LoggerTopic.MODULE);
        // The flag is set first so that any later sendMessageToPeer passes the consent check. If
        // file info exists, the link is sent now. If a chat message was already sent, it is
        // revoked. Otherwise the upload is requested again, and its completion leads back to
        // sendMessageToPeer.
        mParent.mHasUserConfirmationForFallbackOverSMS = true;
        if (mParent.mMainFileInfo != null) {
            sendFTDataAsSMS(mParent.mMainFileInfo);
        } else if (mParent.mRcsFTMessageId != null) {
            initiateMessageRevoke();
        } else {
            mParent.mClient.request();
        }
    }

    void initiateMessageRevoke() {
        // Looks up the chat message by the stored id and triggers its revoke. If no message is
        // found, nothing happens.
        IMessageHelper messageHelper = IMessageHelper.getInstance(mContext, mSlotId);
        IRcsChatMessage rcsChatMessage =
                messageHelper.getRcsChatMessage(mParent.mRcsFTMessageId);
        if (rcsChatMessage != null) {
            rcsChatMessage.triggerMessageRevoke();
        }
    }

    public void transferFileInt(Uri fileUri, FileTransfer.Disposition disposition, int audioDuration,
            IFileTransferFtListener listener) {
        // Internal transfers skip DB sync and progress updates, ask for no thumbnail and are never
        // group transfers.
        SLogger.dbg(TAG, mSlotId, "transferFileInt");
        // These flags must be set before transferFile runs, because it calls updateDb. The
        // internal flag later suppresses both progress updates and sending to the peer.
        mParent.mFtHttpFileInfo.setNoDbSyncFlag(true);
        mParent.mIsInternalTrigger = true;

        transferFile(fileUri, disposition, false, false, audioDuration, listener);
    }

    /**
     * Transfer the specified File to the Contact
     *
     * @param fileUri The uri of the file to transfer
     * @param listener listener notified when the transfer completes
     */
    public void transferFile(Uri fileUri, FileTransfer.Disposition disposition, boolean isRequestThumbnail, boolean isGroupFt,
            int audioDuration, IFileTransferFtListener listener) {
        SLogger.dbg(TAG, mSlotId,
                "transferFile, mFileInfo: " + mParent.mFtHttpFileInfo.getContactStr(),
                LoggerTopic.MODULE);

        // Steps run in a fixed order: prepare file data, set disposition and direction, write the
        // DB, and only then set audio duration and listener. After that come the validation,
        // resize, queue and start steps, each of which can end the transfer early.
        mParent.mIsGroupFt = isGroupFt;

        mParent.mFtHttpFileInfo.prepareData(fileUri, isRequestThumbnail);

        mParent.mFtHttpFileInfo.setDisposition(disposition);
        mParent.mFtHttpFileInfo.setDirection(Direction.OUTGOING);
        // update mFileInfo DB
        mParent.mFtHttpFileInfo.updateDb();
        mParent.mFtHttpFileInfo.setAudioDuration(audioDuration);

        mParent.mFileTransferFtListener = listener;

        // A configured maximum of 0 disables the ATT/TMOUS size check below, because of the
        // ftMaxFileSize != 0 test.
        long ftMaxFileSize = 0;
        long fileSize = mParent.mFtHttpFileInfo.getActualFileSize();

        ftMaxFileSize = mParent.mFileTransferConfiguration.getMaxSizeFileTr();

        // Only RENDER transfers that carry an audio duration are checked. A failed check fails
        // the transfer and shows a message.
        if (disposition.equals(FileTransfer.Disposition.RENDER) && (audioDuration != -1) && !FileInfoHelper
                .isValidAudioDuration(mContext, mSlotId,
                        mParent.mFtHttpFileInfo.getFileUri())) {
            mParent.setFtState(FileState.FAILED, FileTransfer.ReasonCode.REJECTED_MAX_SIZE);
            IRcsSession session = getRcsSession();
            if (session != null) {
                session.displayMessage("Audio too long");
            } else {
                SLogger.dbg(TAG, mSlotId, "Session is null", LoggerTopic.ABNORMAL_EVENT);
            }
            return;
        }

        // Blacklisted files fail with REJECTED_MEDIA_FAILED. The user message appears only when
        // both a session and a context exist.
        if (mParent.mFileTransferConfiguration.isFileTypeBlackListed(mParent.mFtHttpFileInfo)) {
            SLogger.dbg(TAG, mSlotId,
                    "File is Blacklisted, FileName: " + mParent.mFtHttpFileInfo.getFileName()
                            + ", FileType: " + mParent.mFtHttpFileInfo.getMimeType(),
                    LoggerTopic.MODULE);
            mParent.setFtState(FileState.FAILED, FileTransfer.ReasonCode.REJECTED_MEDIA_FAILED);
            IRcsSession session = getRcsSession();
            if (session != null) {
                if (mContext != null) {
                    session.displayMessage(mContext
                            .getString(R.string.fileBlackListed,
                                    mParent.mFtHttpFileInfo.getFileName()));
                }
            }
            return;
        }
        SLogger.dbg(TAG, mSlotId,
                "fileSize: " + fileSize + ", maxSizeFileTr: " + ftMaxFileSize,
                LoggerTopic.MODULE);

        if (mParent.mFileTransferConfiguration.isFileTransferSizeLimitApplied()) {
            // The resize target path is derived from the original path up front and shared by both
            // operator branches.
            String mediaFilePath = mParent.mFtHttpFileInfo.getPath();
            String fileName = FileInfoPathHelper.generateImageFileResizePath(mSlotId, mediaFilePath);
            SLogger.dbg(TAG, mSlotId, "toPath: " + fileName);

            if (Operators.isMatched(mContext, mSlotId, Operators.ATT)
                    || Operators.isMatched(mContext, mSlotId, Operators.TMOUS)) {
                // Resizing happens only above the limit. For example, with a maximum of 1,000,000
                // and a 1,500,000-byte image, the image is compressed toward 1,000,000, while a
                // non-image of the same size fails with REJECTED_MAX_SIZE.
                if (ftMaxFileSize != 0 && fileSize > ftMaxFileSize) {
                    boolean resizeNeeded =
                            FileInfoIOHelper
                                    .isEnoughFreeDiskSpace(
                                            mParent.mFtHttpFileInfo);
                    // The free-space result is stored as resizeNeeded; when false, the transfer
                    // fails with REJECTED_LOW_SPACE before any resize is tried.
                    if (!resizeNeeded) {
                        mParent.setFtState(FileState.FAILED, FileTransfer.ReasonCode.REJECTED_LOW_SPACE);
                        return;
                    }

                    if (mParent.mFtHttpFileInfo.isImageFile()) {
                        String newFilePath =
                                FileInfoCompressionHelper.imageResizeByCompression(
                                        mSlotId,
                                        mParent.mFtHttpFileInfo.getPath(), fileName,
                                        mParent.mFileTransferConfiguration.getMaxSizeFileTr());
                        SLogger.dbg(TAG, mSlotId, "newFilePath: " + newFilePath);
                        // The file info is repointed to the compressed file, so the upload sends
                        // the resized copy.
                        mParent.mFtHttpFileInfo.changeFileInfoDetailsAfterResize(newFilePath);
                    } else {
                        mParent.setFtState(FileState.FAILED, FileTransfer.ReasonCode.REJECTED_MAX_SIZE);
                        return;
                    }
                }
            } else {
                // For other operators, scaling depends on the GSMA scale-down check of the file at
                // its path, not on comparing the size with the configured maximum.
                boolean imageScaleDownNeeded = FileInfoCompressionHelper.checkIfGSMAScaleDownNeeded(mSlotId,
                        mParent.mFtHttpFileInfo.getPath());
                if (imageScaleDownNeeded) {
                    boolean resizeNeeded =
                            FileInfoIOHelper
                                    .isEnoughFreeDiskSpace(
                                            mParent.mFtHttpFileInfo);
                    if (!resizeNeeded) {
                        mParent.setFtState(FileState.FAILED, FileTransfer.ReasonCode.REJECTED_LOW_SPACE);
                        return;
                    }

                    if (mParent.mFtHttpFileInfo.isImageFile()) {
                        String newFilePath =
                                FileInfoCompressionHelper.imageResizeGSMA(mSlotId,
                                        mParent.mFtHttpFileInfo.getPath(), fileName,
                                        mParent.mFileTransferConfiguration.getMaxSizeFileTr());
                        mParent.mFtHttpFileInfo.changeFileInfoDetailsAfterResize(newFilePath);
                    } else {
                        mParent.setFtState(FileState.FAILED, FileTransfer.ReasonCode.REJECTED_MAX_SIZE);
                        return;
                    }
                }
            }
        }

        // INITIATING is set before the queue check, so a queued transfer passes through INITIATING
        // and then QUEUED.
        mParent.setFtState(FileState.INITIATING, FileTransfer.ReasonCode.UNSPECIFIED);

        // The comparison is strict: with exactly MAX_FILE_TRANSFER objects counted the upload
        // still starts, and only one more than that queues it.
        if (FtHttp.mTotalObjCount > FtHttp.MAX_FILE_TRANSFER) {
            SLogger.dbg(TAG, mSlotId,
                    "mTotalObjCount: " + FtHttp.mTotalObjCount + "queuing",
                    LoggerTopic.MODULE);
            mParent.setFtState(FileState.QUEUED, FileTransfer.ReasonCode.PAUSED_BY_SYSTEM);
            return;
        }

        if (mParent.mClient != null) {
            // The client's ops are reset to the initial stage before the request, so every fresh
            // transfer starts from the beginning of the HTTP flow.
            mParent.mClient.setOps(new FtHttpOpsInitial(mContext, mSlotId));
            mParent.mClient.request();
        } else {
            SLogger.dbg(TAG, mSlotId, "FtHttpClient is null", LoggerTopic.ABNORMAL_EVENT);
        }
    }

    /**
     * Find the active session
     *
     * @return session
     */
    private IRcsSession getRcsSession() {
        // The session is looked up by the parent's conversation id and may be null; the callers in
        // this class that use it check for that.
        return mParent.mSessionHelper.getRcsSession(mParent.getConversationId());
    }

    /**
     * Resume file transfer
     */
    public void retryFileTransfer(int retryTime) {
        SLogger.dbg(TAG, mSlotId,
                "retryFileTransfer, retryTime: " + retryTime + ", mRetryCounter: "
                        + mParent.mRetryCounter, LoggerTopic.MODULE);
        // The counter is compared with getMaxRetry but not incremented here. The wait is a Timer
        // delay in milliseconds, so resendTransfer's 0 resumes at once.
        if (mParent.mRetryCounter < getMaxRetry()) {
            mParent.setFtState(FileState.PAUSED, FileTransfer.ReasonCode.PAUSED_BY_SYSTEM);
            // A new Timer is created for every retry and replaces the reference to any previous
            // one.
            mParent.mFtHttpRetryTimer = new Timer();
            mParent.mFtHttpRetryTimer
                    .schedule(new FtHttpFileResumeTimer(mSlotId, mParent), retryTime);
        } else {
            handleRetryCounterReachedMax();
        }
    }

    public void handleRetryCounterReachedMax() {
        SLogger.dbg(TAG, mSlotId, "Max retry over mRetryCounter: " + mParent.mRetryCounter);
        // The outcome depends on the operator. For TMOUS the state becomes FAILED with a reason
        // code that resendTransfer later uses to choose SLM or MMS fallback. For ATT the listener
        // is told to retry over SLM. Any other operator fails with REJECTED_MAX_FILE_TRANSFERS.
        switch (Operators.getOperator(mContext, mSlotId)) {
            case TMOUS:
                // The ops are reset so that a later resend restarts the HTTP flow from the initial
                // stage.
                mParent.mClient.setOps(new FtHttpOpsInitial(mContext, mSlotId));
                if (mParent.isGroupFt()) {
                    SLogger.dbg(TAG, mSlotId, "TMO group FT case - retry FT on next resend");
                    mParent.setFtState(FileState.FAILED, FileTransfer.ReasonCode.REJECTED_MAX_FILE_TRANSFERS);
                } else {
                    if (IChatConfiguration.getInstance(mContext, mSlotId).isStandAloneMsgAuth()) {
                        SLogger.dbg(TAG, mSlotId, "TMO one-to-one FT case - fallback to SLM on next resend");
                        mParent.setFtState(FileState.FAILED, FileTransfer.ReasonCode.FAILED_FALLBACK_SLM);
                    } else {
                        SLogger.dbg(TAG, mSlotId, "TMO one-to-one FT case - fallback to MMS on next resend");
                        mParent.setFtState(FileState.FAILED, FileTransfer.ReasonCode.FAILED_FALLBACK_MMS);
                    }
                }
                break;
            case ATT:
                if (mParent.mFileTransferFtListener != null) {
                    SLogger.dbg(TAG, mSlotId, "ATT FT case - auto fallback to SLM");
                    mParent.mFileTransferFtListener.onFileTransferComplete(
                            FtHttpClientStatus.RETRY_ON_SLM);
                } else {
                    SLogger.dbg(TAG, mSlotId, "ATT FT case - mFileTransferFtListener is null ");
                    mParent.setFtState(FileState.FAILED, FileTransfer.ReasonCode.REJECTED_MAX_FILE_TRANSFERS);
                }
                break;
            default:
                mParent.setFtState(FileState.FAILED, FileTransfer.ReasonCode.REJECTED_MAX_FILE_TRANSFERS);
                break;
        }
    }

    int getMaxRetry() {
        // Progress-based limits apply only to TMOUS with that setting on, and never after a manual
        // resend. For example, 60% progress allows 1 retry, while 10% matches no threshold and
        // falls through to FtHttp.MAX_RETRY.
        if (mParent.mFileTransferConfiguration.isFileTransferRetryCounterProgressBased()
                && Operators.isMatched(mContext, mSlotId, Operators.TMOUS)
                && !mParent.mManualResend) {
            int percentage = mParent.mFtHttpFileInfo.getProgressPercentage();
            if (percentage >= TMOUS_MAX_RETRY_AT_98_PERCENTAGE) {
                return TMOUS_MAX_RETRY_AT_98;
            } else if (percentage >= TMOUS_MAX_RETRY_AT_50_PERCENTAGE) {
                return TMOUS_MAX_RETRY_AT_50;
            } else if (percentage >= TMOUS_MAX_RETRY_AT_15_PERCENTAGE) {
                return TMOUS_MAX_RETRY_AT_15;
            }
        }
        return FtHttp.MAX_RETRY;
    }

    FtType getFtType() {
        IOperatorManager operatorManager =
                IOperatorManager.getInstance(mContext, mSlotId);
        // The transfer type comes from the operator's mode selector, keyed by the file's contact
        // and the parent's conversation id.
        return operatorManager.getModeSelector()
                .getFtType(mParent.mFtHttpFileInfo.getContact(), mParent.getConversationId());
    }

    public void resendTransfer() {
        // Dispatches on the reason code that handleRetryCounterReachedMax stored, so a resend
        // after TMOUS fallback changes the transport instead of retrying HTTP.
        switch (mParent.mFtHttpFileInfo.getGsmaReasonCode()) {
            case FAILED_FALLBACK_SLM:
                resendFallbackSlm();
                break;
            case FAILED_FALLBACK_MMS:
                resendFallbackMms();
                break;
            default:
                // Manual resend: reset the retry counter and retry immediately
                mParent.mRetryCounter = 0;
                mParent.mManualResend = true;
                retryFileTransfer(0);
                break;
        }
    }

    public void resendFallbackSlm() {
        IFtSession fTSession;

        if (mParent.isGroupFt()) {
            fTSession = mSessionManager.getFtGroupSession(mParent.getConversationId());
            fTSession.setIsGroupFt(true);
        } else {
            fTSession = mSessionManager.getFtSession(mParent.mFtHttpFileInfo.getContact());
        }
        // The FT session is restricted to large-mode sessions and sends the same file as ATTACH
        // with no audio duration (-1).
        fTSession.setLargeModeSessionOnly();

        fTSession.transferFile(mParent.getFile(), true, FileTransfer.Disposition.ATTACH, -1);

        // The state is set to TRANSFERRED once the file is handed off, not when the SLM transfer
        // completes.
        mParent.setFtState(FileState.TRANSFERRED, FileTransfer.ReasonCode.UNSPECIFIED);
    }

    public void resendFallbackMms() {
        IMmsSender mmsSender;

        if (mParent.isGroupFt()) {
            IRcsSession groupSession =
                    mParent.mSessionControlManager.getGroupSession(mParent.getConversationId());

            // Group MMS uses the group session's participant list, while one-to-one MMS uses the
            // file's contact. Both are tied to the parent's conversation id.
            mmsSender = IMmsSender.createWithParticipantList(mContext, mSlotId,
                    groupSession.getParticipantList(), mParent.getTransferId(),
                    mParent.getConversationId());
        } else {
            mmsSender = IMmsSender.createWithContact(mContext, mSlotId,
                    mParent.mFtHttpFileInfo.getContact(), mParent.getConversationId());
        }

        mmsSender.transferFile(mParent.getFile(), true);

        // As with SLM, the state is TRANSFERRED once the MMS sender has the file.
        mParent.setFtState(FileState.TRANSFERRED, FileTransfer.ReasonCode.UNSPECIFIED);
    }

    public void updateProgress(long progress) {
        // Internal transfers never report progress.
        if (mParent.mIsInternalTrigger) {
            SLogger.dbg(TAG, mSlotId, "No Progress update for internal file", LoggerTopic.MODULE);
            return;
        }

        if (mParent.isGroupFt()) {
            // Progress is reported against getFileSize as the total, to the group or one-to-one
            // listener callback depending on the transfer type.
            mParent.mGsmaFtListener.onGroupProgressUpdate(mParent.getConversationId(),
                    mParent.getTransferId(), progress, mParent.mFtHttpFileInfo.getFileSize());
        } else {
            mParent.mGsmaFtListener.onOneToOneFtProgressUpdate(mParent.getRemoteContact(),
                    mParent.getTransferId(), progress, mParent.mFtHttpFileInfo.getFileSize());
        }
    }
}
