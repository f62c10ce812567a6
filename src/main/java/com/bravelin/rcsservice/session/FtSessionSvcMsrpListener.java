/*
 * Turns MSRP layer callbacks for one file transfer into state changes, progress reports, delivery
 * notifications, retries and fallbacks on the parent FtSession. Apart from context and slot, it
 * keeps no state of its own: the callbacks read and write the parent's fields, and several of them
 * replace the parent's connection, session id and report manager in the middle of a session.
 * Failures escalate in steps. A chunk timeout restarts the transfer, an auto resume first resends
 * a chunk, and an auto retry first redials; on the next failure each of these gives up or falls
 * back. Large incoming text carried over the session is turned into a chat message.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;
import android.net.Uri;

import com.bravelin.rcsservice.chat.chatmessage.MessageDataBuilder;
import com.bravelin.rcsservice.chat.chatmessage.RcsChatMessage;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask.ChatBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.filetransfer.ImdnInfoBitMask;
import com.bravelin.rcsservice.datamodels.types.filetransfer.ImdnInfoBitMask.ImdnInfoBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ReasonCode;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.datamodels.types.session.FtType;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.gsma.chat.ChatIntent;
import com.bravelin.rcsservice.interfaces.chat.IMessageHelper;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.connection.msrp.SvcMsrpInterface;
import com.bravelin.rcsservice.interfaces.session.ISessionIdManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.util.Timer;

class FtSessionSvcMsrpListener implements SvcMsrpInterface {
    private static final String TAG = "[SESS]";
    /**
     * The owning session; all transfer state read or changed here lives on this object.
     */
    private final FtSession mParent;
    int mSlotId;
    Context mContext;

    public FtSessionSvcMsrpListener(Context context, int slotId, FtSession ftSession) {
        mContext = context;
        mSlotId = slotId;
        mParent = ftSession;
    }

    @Override
    public void onNotifyMsrpSessionConnection() {
        SLogger.dbg(TAG, mSlotId, "onMsrpSessionConnectionStatus");

        // 1: MSRP session connected
        mParent.mSessionAdaptor.sendMsrpSessionStatus(1, mParent.mSessionId);
    }

    @Override
    public void onErrorCode(int errCode) {
        SLogger.dbg(TAG, mSlotId, "ErrorCode: " + errCode);

        // The error code is kept on the parent, then the connection is closed and the transfer is
        // marked failed; no retry starts from this path.
        mParent.mMsrpErrorCode = errCode;
        mParent.mTransferConnection.closeMsrpConnection();
        mParent.setFtState(FileState.FAILED, ReasonCode.FAILED_DATA_TRANSFER);
    }

    @Override
    public void onMsrpFtTransferComplete(FileInfo fileInfo) {
        SLogger.dbg(TAG, mSlotId, "onMsrpFtTransferComplete, FileInfo: "
                + fileInfo.getFileName());

        // Abort is checked before pause, so a transfer flagged both ways ends as aborted; only
        // when neither flag is set is it counted as transferred. The sent timestamp is updated in
        // all three cases.
        if (mParent.mAbort) {
            mParent.setFtState(FileState.ABORTED, ReasonCode.ABORTED_BY_USER);
        } else if (mParent.mPause) {
            mParent.setFtState(FileState.PAUSED, ReasonCode.PAUSED_BY_USER);
        } else {
            mParent.setFtState(FileState.TRANSFERRED, ReasonCode.UNSPECIFIED);
        }

        mParent.mFtSessionFileInfo.updateTimestampSent(new RcsDateTime());
        mParent.mTransferConnection.closeMsrpConnection();

        mParent.mSessionAdaptor.terminateFtSessionConnection(mParent.getSessionId());
    }

    @Override
    public void onMsrpPacketTransferred(String transferId) {
        SLogger.dbg(TAG, mSlotId, "onMsrpPacketTransferred, messageId: " + transferId);
    }

    @Override
    public void onSessionTermination() {
        SLogger.dbg(TAG, mSlotId, "onSessionTermination");

        // The state is set before teardown, and the pending queue is released only after the MSRP
        // connection and the session connection are closed.
        mParent.setFtState(FileState.ABORTED, ReasonCode.ABORTED_BY_REMOTE);
        mParent.mTransferConnection.closeMsrpConnection();
        mParent.mSessionAdaptor.terminateFtSessionConnection(mParent.getSessionId());

        mParent.mFtSessionTransferFileHelper.releasePendingQueue();
    }

    @Override
    public void onFallbackSipInvite() {
        SLogger.dbg(TAG, mSlotId, "onFallbackSipInvite");

        // FT_MSRP transfers fall back to large mode, and every other type falls back to MMS.
        if (mParent.mType == FtType.FT_MSRP) { // Large Mode fallback
            mParent.onLargeModeFallBack();
        } else {
            mParent.onMmsFallBack();
        }
    }

    @Override
    public FileInfo getFileInfo() {
        return mParent.mFtSessionFileInfo;
    }

    @Override
    public void updateFileChunkDetails(int startByte, int endByte, boolean isLastChunk) {
        SLogger.dbg(TAG, mSlotId, "updateFileChunkDetails, start: " + startByte + ", end: "
                + endByte + ", last: " + isLastChunk);

        // A start byte of zero marks the first chunk, so the auto-download check runs once per
        // transfer start and sends the intent only if the configuration allows this file size.
        if(startByte == 0) {
            if (mParent.mFileTransferConfiguration.isAllowedToTriggerAutoDownload(
                    mParent.mFtSessionFileInfo.getFileSize())) {
                mParent.sendDlFileIntent();
            }
        }
        // For LARGE_ONE_TO_ONE the stored count is overwritten with the full file size. For
        // example, with endByte 4096 of a 10000-byte file, 10000 is stored while updateProgress
        // still reports 4096.
        mParent.mFtSessionFileInfo.setTransferred(endByte);
        if (mParent.mFtSessionType == SessionType.LARGE_ONE_TO_ONE) {
            mParent.mFtSessionFileInfo.setTransferred(mParent
                    .mFtSessionFileInfo.getFileSize());
        }

        updateProgress(endByte);

        // Only non-final chunks are written to the database here.
        if (!isLastChunk) {
            mParent.mFtSessionFileInfo.updateDb();
        }

        // A chunk arriving clears the resume flag, so the next resume or retry failure is again
        // handled as a first attempt.
        mParent.mAutoResume = false;
    }

    /**
     * Reports progress to the group or the one-to-one listener; the total passed is always the
     * file size.
     */
    void updateProgress(long bytes) {
        if (mParent.mIsGroupFt) {
            mParent.mGsmaFtListener.onGroupProgressUpdate(mParent.mConversationId,
                    mParent.getTransferId(), bytes, mParent.mFtSessionFileInfo.getFileSize());
        } else {
            mParent.mGsmaFtListener.onOneToOneFtProgressUpdate(
                    mParent.getSingleContact().getGsmaContactId(), mParent.getTransferId(),
                    bytes, mParent.mFtSessionFileInfo.getFileSize());
        }
    }

    @Override
    public void onIncomingFile(ImdnInfoBitMask imdnBitMask, String imdnMessageId) {
        SLogger.dbg(TAG, mSlotId, "onIncomingFile, mFtSessionType: "
                + mParent.mFtSessionType + ", messageId: " + imdnMessageId);

        // The state is set before the switch, so session types that reach the default branch are
        // still marked transferred but get no delivery notification.
        mParent.setFtState(FileState.TRANSFERRED, ReasonCode.UNSPECIFIED);
        ImdnInfoBitMask imdnMask = null;
        String imdnId = null;

        switch (mParent.mFtSessionType) {
            case ONE_TO_ONE:
                // ONE_TO_ONE uses the id and mask already stored on the parent, while
                // LARGE_ONE_TO_ONE takes them from this callback and saves them on the parent.
                imdnId = mParent.mImdnMessageId;
                imdnMask = mParent.mImdnBitMask;
                break;

            case LARGE_ONE_TO_ONE:
                mParent.mImdnMessageId = imdnMessageId;
                mParent.mImdnBitMask = imdnBitMask;
                imdnId = imdnMessageId;
                imdnMask = imdnBitMask;
                break;

            default:
                return;
        }

        if (isSendDeliveryReportEnable(imdnMask)) {
            mParent.generateImdnNotification(DispositionType.DELIVERY_NOTIFICATION, imdnId);
        }
        // Runs whether or not a delivery notification was sent.
        mParent.prepareImdnNotification();
    }

    /**
     * Returns false only when the delivery disposition flag is missing from the mask.
     */
    boolean isSendDeliveryReportEnable(ImdnInfoBitMask imdnMask) {
        SLogger.dbg(TAG, mSlotId, "isSendDeliveryReportEnable");
        boolean isShouldGenerate = true;

        // imdnMask must be non-null. For ONE_TO_ONE it is the parent's stored mask.
        if (imdnMask.contains(ImdnInfoBitMaskFlag.RCSSH_FTC_DISPOSITION_TYPE_DELIVERY) == false) {
            SLogger.dbg(TAG, mSlotId, "Delivery reports are turned Off for this FT session");
            isShouldGenerate = false;
        }

        SLogger.dbg(TAG, mSlotId, "isSendDeliveryReportEnable: " + isShouldGenerate);
        return isShouldGenerate;
    }

    @Override
    public void updateFileDetails(String filename, ContentType contentType,
            String filePath, String contentUrl) {
        SLogger.dbg(TAG, mSlotId, "updateFileDetails");

        mParent.mFtSessionFileInfo.setFileName(filename);

        // The MIME type comes from the content type's string form, and the content URL is parsed
        // into the file URI before the state moves to STARTED.
        String mime = contentType.getContentTypeString();
        mParent.mFtSessionFileInfo.setMimeType(mime);

        mParent.mFtSessionFileInfo.setPath(filePath);

        mParent.mFtSessionFileInfo.setFileUri(Uri.parse(contentUrl));

        mParent.setFtState(FileState.STARTED, ReasonCode.UNSPECIFIED);
    }

    @Override
    public void onErrorDisplay(String msg) {
        mParent.displayMessage(msg);
    }

    @Override
    public void onAutoRetry() {
        SLogger.dbg(TAG, mSlotId, "onAutoRetry");

        // Clear the transfer details before retrying the file transfer
        mParent.mFtSessionFileInfo.setTransferred(0);

        // A set flag means one redial has already been tried. onSessionTermination marks the
        // transfer aborted, so FAILED is set after it to be the final state.
        if (mParent.mAutoResume) { // Already retried once: give up
            onErrorDisplay("File send failure. Manually retransmit");
            onSessionTermination();
            mParent.setFtState(FileState.FAILED, ReasonCode.FAILED_DATA_TRANSFER);

        } else { // Redial
            // The flag is set before redialing so that a second failure takes the give-up branch.
            mParent.mAutoResume = true;

            // clean up
            mParent.mTransferConnection.closeMsrpConnection();
            mParent.mSessionAdaptor.terminateFtSessionConnection(mParent.getSessionId());

            // Get new SessionId, for retry MSRP connection
            mParent.mSessionId = ISessionIdManager.getInstance(mSlotId).getSessionId();
            // New report manager and connection objects replace the old ones, and listeners are
            // initialised on them before the MSRP connection is started.
            mParent.mImdnReportManager = new ImdnReportManager(mContext, mSlotId, mParent);

            mParent.mTransferConnection = new TransferConnection(mContext, mSlotId,
                    mParent.mConversationId);

            mParent.initListenerModule();

            mParent.initMsrpConnection();
        }
    }

    @Override
    public void onAutoResume() {
        SLogger.dbg(TAG, mSlotId, "onAutoResume");

        // Group transfers skip resuming: the queued outgoing message is dropped and a full retry
        // is run.
        if (mParent.mIsGroupFt) {
            SLogger.dbg(TAG, mSlotId, "isGroupFt : true, triggering retry.");
            mParent.mTransferConnection.mMsrpSession.removeOutgoingMessage(mParent.getTransferId());
            onAutoRetry();
            return;
        }

        // Second failure: the queued message is removed, the count is reset, and the session is
        // terminated, which marks it aborted. The fallback is then chosen by transfer type.
        if (mParent.mAutoResume) { // Fallback
            onErrorDisplay("File send failure. Fallback.");
            mParent.mTransferConnection.mMsrpSession.removeOutgoingMessage(mParent.getTransferId());
            mParent.mFtSessionFileInfo.setTransferred(0);
            onSessionTermination();
            onFallbackSipInvite();

        } else { // Resume(Resend/NoResponse)
            // First failure: the flag is set and only the current chunk is resent over the
            // existing connection.
            mParent.mAutoResume = true;
            mParent.mTransferConnection.resendChunk();
        }
    }

    @Override
    public void onIncomingFtToChatLarge(MessageDataBuilder builder) {
        SLogger.dbg(TAG, mSlotId, "onIncomingFtToChatLarge, messageId: " + builder.getMessageId());

        // The builder is filled with the parent's contact, participants and conversation before
        // the chat message is built from it.
        builder.setContactId(mParent.mParticipantList.getSingleContactId());
        builder.setParticipantList(mParent.mParticipantList);
        builder.setConversationId(mParent.mConversationId);

        /** If a large size text arrives, change the FT to chat message mode ***/
        SLogger.dbg(TAG, mSlotId, "current chatMode: " + mParent.mChatMode);
        builder.setMessageMode(mParent.mChatMode);
        IRcsChatMessage chatMessage =
                new RcsChatMessage(mContext, mSlotId, builder, mParent.mTransferConnection);

        IMessageHelper.getInstance(mContext, mSlotId)
                .addNewChatMessage(chatMessage.getMessageId(), chatMessage);

        // Intent to GUI
        ChatIntent.sendNewMessageBroadCast(mContext, mSlotId, chatMessage);
        // The connection is closed only after the message has been stored and broadcast.
        mParent.mTransferConnection.closeMsrpConnection();

        // Send disposition notification
        if (chatMessage.getChatBitMask().getChatBitMaskField(
                ChatBitMaskFlag.DELIVERY_NOTIFICATION_REQD)) {

            // The self number is taken from the remote MSRP info's CPIM To URI, so the
            // notification is addressed from the recipient side.
            mParent.mImdnReportManager.setSelfNumber(mParent.mRemoteMsrpInfo.getCpimToUri());
            mParent.mImdnReportManager.generateImdnMessage(
                    DispositionType.DELIVERY_NOTIFICATION, chatMessage);
        }

        // Uses the contact id set on the builder above.
        mParent.updateDisplayName(builder.getContactId(), builder.getDisplayName());
    }

    @Override
    public void onChunkReceivedTimeout() {
        SLogger.dbg(TAG, mSlotId, "onChunkReceivedTimeout");

        // Marks the transfer as resuming and resets it to start at 1 with nothing transferred. A
        // retry count of 0 reconnects at once and sets the count to 1; later timeouts go through
        // the timed resume request.
        mParent.mAutoResume = true;

        // Restart the transfer from the beginning of the file
        mParent.mFtSessionFileInfo.setStart(1);
        mParent.mFtSessionFileInfo.setTransferred(0);
        if (mParent.mRetryCount == 0) {

            SLogger.dbg(TAG, mSlotId, "Retrying Resume request for first time");

            cleanUp();

            // For the first retry, start sending the chunk
            mParent.initMsrpConnection();

            mParent.mRetryCount++;

        } else { // send resume request
            sendAutoResumeRequest();
        }
    }

    /**
     * Same teardown as a redial, but the new connection also gets the resume flag and the file
     * info. It does not start the connection, so callers must do that or schedule it.
     */
    void cleanUp() {

        mParent.mTransferConnection.closeMsrpConnection();
        mParent.mSessionAdaptor
            .terminateFtSessionConnection(mParent.getSessionId());

        // Get new SessionId, for retry MSRP connection
        mParent.mSessionId = ISessionIdManager.getInstance(mSlotId).getSessionId();
        mParent.mTransferConnection = new TransferConnection(mContext, mSlotId,
                mParent.mConversationId);
        mParent.mTransferConnection.setAutoResume(mParent.mAutoResume);
        mParent.mTransferConnection.setFileInfo(mParent.mFtSessionFileInfo);
        mParent.mImdnReportManager = new ImdnReportManager(mContext, mSlotId, mParent);

        mParent.initListenerModule();
    }

    /**
     * The delay is taken from mTimers at the current retry count. For example, with three timers
     * and a count of 1, mTimers[1] is used and the count becomes 2. Once the count reaches the
     * array length, nothing more is scheduled.
     */
    void sendAutoResumeRequest() {
        SLogger.dbg(TAG, mSlotId, "sendAutoResumeRequest, Retrying Resume request for "
                + mParent.mRetryCount + " time");

        if (mParent.mRetryCount >= mParent.mTimers.length) {
            SLogger.dbg(TAG, mSlotId, "maximum retry is done");
        } else {
            mParent.mTimeout = mParent.mTimers[mParent.mRetryCount];
            cleanUp();
            // A timer is created and scheduled only when none exists, but the retry count is
            // incremented either way.
            if (mParent.mTimer == null) {
                mParent.mTimer = new Timer();
                mParent.mTimer.schedule(new FtSessionResumeRequestTimer(mContext, mSlotId,
                        mParent), mParent.mTimeout);
            }
            mParent.mRetryCount++;
        }
    }

    @Override
    public void onEnrichCallMessage(String transferId, String imdnMessageId, byte[] content,
            DispositionType dispType, String contentType) {
        // Only logs; enrich call content is not handled by file transfer sessions.
        SLogger.dbg(TAG, mSlotId, "FtSessionSvcMsrpListener: onEnrichCallMessage");
    }

    @Override
    public void onFallbackSipMessage(IRcsChatMessage chatMessage) {
    }

    @Override
    public void onMsrpMessageTransferComplete(IRcsChatMessage chatMessage) {
    }

    @Override
    public void onComposingNotification(String status, String contact) {
    }

    @Override
    public void onIncomingMsrpTextMessage(MessageDataBuilder builder) {
    }

    @Override
    public void onHttpMessage(String transferId, String imdnMessageId, byte[] xmlBody, String from,
            DispositionType dispType) {
    }

    @Override
    public void onGroupDataManagementResponse(GroupDataManagement gdm,
            GroupDataManagement.Response result) {
    }

    @Override
    public void onIncomingChatbotMessage(MessageDataBuilder builder,
            String contentType, String boundary) {
    }

    @Override
    public String getSelfUri() {
        // Delegates to the parent, so the MSRP layer sees the session's own URI.
        return mParent.getSelfUri();
    }
}
