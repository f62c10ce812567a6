/*
 * Runs the outgoing, paused, resumed and resent file-transfer steps of an FtSession by reading and
 * changing that session's fields directly, keeping no transfer state of its own. An outgoing send
 * prepares the file info, rejects blacklisted or MSRP-unsupported files, and hands the file to an
 * MMS sender when the mode selector chooses MMS. Otherwise it stores the session details in the
 * file record, applies size limits with image compression, and adds the session to the pending
 * queue for this slot. Pending and retry queues are reached through getInstance for the slot, and
 * the transfer id is the key in both. Resend and resume build a new transfer connection and IMDN
 * report manager before re-initialising listeners and the MSRP connection, while pause only sets
 * the pause flag and aborts the MSRP transfer.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;
import android.net.Uri;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.configuration.Operators;
import com.bravelin.rcsservice.database.FileTransferTable;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.MsrpConnectionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.datamodels.types.filetransfer.CauseCode;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtBitMask;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.Disposition;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ReasonCode;
import com.bravelin.rcsservice.datamodels.types.gsma.history.ext.ExtProtocol;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.FtType;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.filetransfer.FileInfoCompressionHelper;
import com.bravelin.rcsservice.filetransfer.FileInfoHelper;
import com.bravelin.rcsservice.filetransfer.FileInfoIOHelper;
import com.bravelin.rcsservice.filetransfer.FileInfoPathHelper;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.filetransfer.IMmsSender;
import com.bravelin.rcsservice.log.SLogger;

public class FtSessionTransferFileHelper {
    private static final String TAG = "[SESS]";

    Context mContext;
    int mSlotId;
    /**
     * Session that every method here reads and updates, including its connection, file info, bit
     * mask and state.
     */
    FtSession mParent;
    PendingMessageManager mPendingMessageManager;

    public FtSessionTransferFileHelper(Context ctx, int slotId, FtSession session) {
        mContext = ctx;
        mSlotId = slotId;
        mParent = session;
        // Fetched once at construction for this context and slot; transferFile and
        // releasePendingQueue both use this instance.
        mPendingMessageManager = PendingMessageManager.getInstance(mContext, mSlotId);
    }

    /**
     * prepareData must run first, because the blacklist, MSRP-support and size checks all inspect
     * the prepared file info. Each failure sets the session to FAILED with a reason and returns
     * before the file is queued.
     */
    public void transferFile(Uri fileUri, boolean isImageShared,
                                    Disposition disposition, int audioDuration) {

        SLogger.dbg(TAG, mSlotId, "transferFile, to " + mParent.getParticipantList().participantNumEncoder());
        // The direction is set on the session first, then copied into the file info once it has
        // been prepared.
        mParent.mDirection = Direction.OUTGOING;

        mParent.mFtSessionFileInfo.prepareData(fileUri, isImageShared);
        mParent.mFtSessionFileInfo.setDirection(mParent.mDirection);

        // The blacklist is checked before MSRP support, so a file that fails both reports the
        // blacklist message. Both report REJECTED_MEDIA_FAILED. The user message is shown only
        // when a context is present.
        if (mParent.mFileTransferConfiguration.isFileTypeBlackListed(mParent.mFtSessionFileInfo)) {
            SLogger.dbg(TAG, mSlotId, "File is Blacklisted, "
                    + "FileName: " + mParent.mFtSessionFileInfo.getFileName()
                    + "FileType: " + mParent.mFtSessionFileInfo.getMimeType());

            if(mContext != null)
                mParent.displayMessage(mContext.getString(R.string.fileBlackListed,
                        mParent.mFtSessionFileInfo.getFileName()));

            mParent.setFtState(FileState.FAILED,
                    ReasonCode.REJECTED_MEDIA_FAILED);
            return;
        } else if(!mParent.mFileTransferConfiguration.isFileAllowedToSendOverMSRP(mParent.mFtSessionFileInfo)){
            SLogger.dbg(TAG, mSlotId, "This file is not supported over MSRP, "
                    + "FileName: " + mParent.mFtSessionFileInfo.getFileName()
                    + "FileType: " + mParent.mFtSessionFileInfo.getMimeType());

            if(mContext != null)
                mParent.displayMessage(mContext.getString(R.string.fileNotSupported,
                        mParent.mFtSessionFileInfo.getFileName()));

            mParent.setFtState(FileState.FAILED,
                    ReasonCode.REJECTED_MEDIA_FAILED);
            return;
        }

        // For FT_MMS the file goes to the MMS sender and is marked TRANSFERRED right after the
        // call returns. This path skips the disposition, audio and size checks and the pending
        // queue.
        FtType ftType = mParent.mModeSelector.getFtType(mParent.mParticipantList);
        if (ftType == FtType.FT_MMS) {
            IMmsSender mmsSender = createIMmsSenderWithParticipantList(mContext, mSlotId,
                                                                        mParent.mParticipantList,
                                                                        mParent.getTransferId(),
                                                                        mParent.getConversationId());
            mParent.setChatMode(ChatMode.SMSMMS_MODE);

            // for SMS/MMS File Transfer
            mParent.mFtSessionFileInfo.setExtProtocol(ExtProtocol.SMSMMS_MODE);

            mmsSender.transferFile(fileUri, false);
            mParent.mFtSessionFileInfo.setFileState(FileState.TRANSFERRED);
            mParent.mFtSessionFileInfo.updateDb();
            return;
        }
        // On the RCS path, the identifiers, disposition and audio duration are stored in the file
        // record and persisted before the size checks run, so a later size failure still leaves
        // this record in the database.
        mParent.mFtSessionFileInfo.setConversationId(mParent.mConversationId);
        mParent.mFtSessionFileInfo.setContributionId(mParent.mContributionId);
        mParent.mFtSessionFileInfo.setSessionType(mParent.mFtSessionType);
        mParent.mFtSessionFileInfo.setDisposition(disposition);
        mParent.mFtSessionFileInfo.setAudioDuration(audioDuration);
        mParent.mFtSessionFileInfo.updateDb();

        // Sets bit-mask flags for an attached thumbnail and for RENDER disposition.
        if(mParent.mFtSessionFileInfo.getIsAttachedThumbnail()) {
            mParent.mFtBitMask.setFtBitMask(FtBitMask.BitMaskFlag.RCSSH_FT_THUMBNAIL_INFO_EXIST);
        }

        if(disposition == Disposition.RENDER) {
            mParent.mFtBitMask.setFtBitMask(FtBitMask.BitMaskFlag.RCSSH_FT_MSRP_DISP_RENDER);
        }
        // An audioDuration of -1 skips the length check. Otherwise a RENDER file whose audio fails
        // isValidAudioDuration fails with REJECTED_MAX_SIZE.
        if(disposition.equals(Disposition.RENDER)
                && audioDuration!= -1 && !FileInfoHelper.isValidAudioDuration(mContext, mSlotId,
                        mParent.mFtSessionFileInfo.getFileUri())) {
            mParent.displayMessage("Audio too long");
            mParent.setFtState(FileState.FAILED,
                    ReasonCode.REJECTED_MAX_SIZE);
            return;
        }

        // Each false return from the size check has already set the FAILED state, so this only
        // logs. On success the file info may now point at a resized copy.
        if(checkAndResizeFileWithinLimits() == false)
        {
            SLogger.dbg(TAG, mSlotId, "File Transfer cannot be completed due to size constraints");
            return;
        }
        // Only files that passed every check reach the pending queue, keyed by this session's
        // transfer id.
        mPendingMessageManager.addFtMessageToPendingQueue(mParent.getTransferId(), mParent);
    }

    /**
     * Instance wrapper around IMmsSender.createWithParticipantList; transferFile gets its MMS
     * sender only through this method.
     */
    public IMmsSender createIMmsSenderWithParticipantList(Context context, int slotId,
            IParticipantList participantList, String transferId, String conversationId) {
        return IMmsSender.createWithParticipantList(context, slotId,
                                                    participantList, transferId, conversationId);
    }

    /**
     * Removes this transfer from both the retry and pending queues, then asks the pending manager
     * to send the files still queued for the same conversation.
     */
    public void releasePendingQueue() {
        SLogger.dbg(TAG, mSlotId, "releasePendingQueue");
        RetryMessageManager.getInstance(mContext, mSlotId).removeFtMessageFromRetryQueue(
                                                                        mParent.getTransferId());
        mPendingMessageManager.removeFtMessageFromPendingQueue(mParent.getTransferId());
        mPendingMessageManager.transferPendingFiles(mParent.getConversationId());
    }

    /**
     * Returns 1 unless the session type is FT_MSRP_LARGE, which uses the configured LMM limit
     * instead; a configured limit of 3 gives 3.
     */
    public int getMaxConcurrentSipSessions() {
        int maxSession = 1;
        if (mParent.mType == FtType.FT_MSRP_LARGE) {
            maxSession = mParent.mFileTransferConfiguration.getMaxConcurrentLmmSessions();
        }
        SLogger.dbg(TAG, mSlotId, "getMaxConcurrentSipSessions, FtType: "
                + mParent.mType.toString() + ", max concurrent SIP sessions: " + maxSession);
        return maxSession;
    }

    /**
     * Applies the configured file transfer size limit and resizes image files when needed.
     *
     * @return false if the file cannot be sent within the limits, true otherwise
     */
    boolean checkAndResizeFileWithinLimits(){
        // Stays 0 when no size limit is applied; the method then returns true without inspecting
        // the file.
        long maxSizeFileTr = 0l;
        if (mParent.mFileTransferConfiguration.isFileTransferSizeLimitApplied() == true) {
            String filePath = mParent.mFtSessionFileInfo.getPath();
            // Large-mode sessions use the SLM maximum. Other sessions use the extended MSRP
            // maximum on TMOUS and the plain maximum on every other operator.
            if (mParent.mFtSessionType == SessionType.LARGE_ONE_TO_ONE || mParent.mFtSessionType == SessionType.LARGE_MODE_GROUP) {
                maxSizeFileTr = mParent.mFileTransferConfiguration.getSLMMaxSize();
                SLogger.dbg(TAG, mSlotId, "SLMMaxSize is " + maxSizeFileTr);
            } else {
                if (Operators.isMatched(mContext, mSlotId, Operators.TMOUS)) {
                    maxSizeFileTr = mParent.mFileTransferConfiguration.getExtMSRPMaxSizeFileTr();
                    SLogger.dbg(TAG, mSlotId, "ExtMSRPMaxSizeFileTr for TMO is " + maxSizeFileTr);
                } else {
                    maxSizeFileTr = mParent.mFileTransferConfiguration.getMaxSizeFileTr();
                    SLogger.dbg(TAG, mSlotId, "MaxSizeFileTr is " + maxSizeFileTr);
                }
            }

            // On ATT and TMOUS a limit of 0 turns the check off. With a limit of 5,000,000 and a
            // 7,000,000-byte image, the image is compressed toward 5,000,000 into a new path, and
            // the file info is switched to that path.
            if(Operators.isMatched(mContext, mSlotId, Operators.ATT) || Operators.isMatched(mContext, mSlotId, Operators.TMOUS)) {
                // Images larger than maxSizeFileTr are compressed down to that size;
                // any other file type larger than the limit fails.
                if (maxSizeFileTr != 0
                        && mParent.mFtSessionFileInfo.getFileSize() > maxSizeFileTr) {
                    // Inside this branch a non-ATT match can only be TMOUS, so the size message is
                    // shown there and not on ATT.
                    if (!Operators.isMatched(mContext, mSlotId, Operators.ATT)) {
                        mParent.displayMessage("Maximum size limit reached, file size is " +
                                                    mParent.mFtSessionFileInfo.getFileSize() +
                                                    ", maxSizeFileTr is " + maxSizeFileTr);
                    }

                    // Disk space is checked before the file type. An oversized non-image file on a
                    // full disk therefore reports REJECTED_LOW_SPACE rather than
                    // REJECTED_MAX_SIZE.
                    boolean available = FileInfoIOHelper.isEnoughFreeDiskSpace(
                                                            mParent.mFtSessionFileInfo);
                    if (!available) {
                        mParent.setFtState(FileState.FAILED, ReasonCode.REJECTED_LOW_SPACE);
                        SLogger.dbg(TAG, mSlotId, "DiskSpace is not enough");
                        return false;
                    }

                    if (!mParent.mFtSessionFileInfo.isImageFile()) {
                        mParent.setFtState(FileState.FAILED, ReasonCode.REJECTED_MAX_SIZE);
                        return false;
                    }

                    // The resized copy is written to a path generated from the original path. The
                    // original file is left as it is, and the file info is switched to the copy.
                    String imageResizePath = FileInfoPathHelper.generateImageFileResizePath(mSlotId,
                                                                        filePath);
                    SLogger.dbg(TAG, mSlotId, "toPath: " + imageResizePath);
                    String newFilePath = FileInfoCompressionHelper.imageResizeByCompression(mSlotId,
                            mParent.mFtSessionFileInfo.getPath(),imageResizePath, maxSizeFileTr);
                    SLogger.dbg(TAG, mSlotId, "newFilePath: " + newFilePath);
                    mParent.mFtSessionFileInfo.changeFileInfoDetailsAfterResize(newFilePath);
                }

            }
            else {
                // For other operators the configured limit does not decide whether the file is
                // oversized; the GSMA scale-down check on the file path does. maxSizeFileTr is
                // only passed on as the target for imageResizeGSMA.
                if (FileInfoCompressionHelper.checkIfGSMAScaleDownNeeded(mSlotId,
                        mParent.mFtSessionFileInfo.getPath())) {
                    boolean available = FileInfoIOHelper.isEnoughFreeDiskSpace(
                                                                    mParent.mFtSessionFileInfo);
                    // Disk space is checked before the file type here as well, so low space is
                    // reported first.
                    if (!available) {
                        mParent.setFtState(FileState.FAILED,
                                                              ReasonCode.REJECTED_LOW_SPACE);
                        return false;
                    }

                    if (mParent.mFtSessionFileInfo.isImageFile()) {
                        String imageResizePath = FileInfoPathHelper.generateImageFileResizePath(mSlotId,
                                filePath);
                        SLogger.dbg(TAG, mSlotId, "toPath: " + imageResizePath);
                        String newFilePath = FileInfoCompressionHelper.imageResizeGSMA(mSlotId,
                                mParent.mFtSessionFileInfo.getPath(), imageResizePath, maxSizeFileTr);
                        mParent.mFtSessionFileInfo.changeFileInfoDetailsAfterResize(newFilePath);
                    } else {
                        mParent.setFtState(FileState.FAILED,
                                ReasonCode.REJECTED_MAX_SIZE);
                        return false;
                    }
                }
            }
        }
        // Reached when no limit applies, when the file is within the limit, or after a successful
        // resize.
        return true;
    }



    /**
     * Acts only when the MSRP connection is not yet established. It flags that a file should be
     * sent, starts the MSRP connection and records the session in the retry queue. With a
     * connection already established it does nothing.
     */
    public void transferFileFromPendingQueue() {
        SLogger.dbg(TAG, mSlotId, "transferFileFromPendingQueue");
        MsrpConnectionStatus status = mParent.mTransferConnection.getMsrpConnectionStatus();

        if (status != MsrpConnectionStatus.CONNECTION_ESTABLISHED) {
            mParent.mIsFileSend = true;
            mParent.initMsrpConnection();
            RetryMessageManager.getInstance(mContext,
                                            mSlotId).addFtMessageToRetryQueue(
                                                            mParent.getTransferId(), mParent);
        }
    }

    /**
     * Delivery-info entries are created only for GROUP sessions; for any other session type this
     * just logs.
     */
    public void initGroupDeliveryInfoWriter(String transferId, String conversationId) {
        SLogger.dbg(TAG, mSlotId, "initGroupDeliveryInfoWriter, transferId: "
                                        + transferId + ", conversationId: " + conversationId);
        if (mParent.mSessionType == SessionType.GROUP) {
            mParent.mGsmaGroupDeliveryInfoWriter.createNewMessageEntries(transferId,
                                                                conversationId);
        }
    }

    /**
     * Updates are skipped outside GROUP sessions. The entry is keyed by this session's own
     * transfer id, not by a parameter.
     */
    public void groupDeliveryInfoWriterUpdateEntry(DispositionStatus dispositionStatus,
            com.bravelin.rcsservice.datamodels.types.chat.DispositionType dispositionType,
                                                                        String contact) {
        SLogger.dbg(TAG, mSlotId, "groupDeliveryInfoWriterUpdateEntry");
        if (mParent.mSessionType != SessionType.GROUP) {
            return;
        }

        mParent.mGsmaGroupDeliveryInfoWriter.updateEntry(mParent.getTransferId(),
                dispositionStatus, dispositionType, contact);
    }

    /**
     * The SIP code starts at 200, and the initial MSRP info is read before the cause is checked.
     * Only the remote-rejected cause changes the session to REJECTED and the code to 603. Every
     * other cause is answered with 200.
     */
    public void sendNewFtSessionResponse(int respCode) {
        SLogger.dbg(TAG, mSlotId, "sendNewFtSessionResponse, cause: " + respCode);
        mParent.mSipCode = 200; // Success code
        mParent.mSelfMsrpInfo = mParent.mTransferConnection.getInitialMsrpInfo();

        if (respCode == CauseCode.RCSSH_FTC_STAT_SESSION_REMOTE_REJECTED.getInt()) {
            mParent.setFtState(FileState.REJECTED, ReasonCode.REJECTED_BY_REMOTE);
            mParent.mSipCode = 603; // Decline
        }
        mParent.mTransferConnection.respondNewFtSession(mParent);
    }

    /**
     * Takes a new session id, connection and IMDN manager, and resets the transferred count to 0
     * so the file is sent from its start. Listeners are then initialised before the MSRP
     * connection.
     */
    public void resendFile() {
        SLogger.dbg(TAG, mSlotId, "resendFile");
        mParent.mSessionId = mParent.mSessionIdManager.getSessionId();
        mParent.mTransferConnection = new TransferConnection(mContext, mSlotId,
                                                                        mParent.mConversationId);
        mParent.mImdnReportManager = new ImdnReportManager(mContext, mSlotId, mParent);
        mParent.mFtSessionFileInfo.setTransferred(0L);
        mParent.initListenerModule();
        mParent.initMsrpConnection();
    }

    void pauseFileTransfer() {
        /* Pauses the file transfer by aborting only the MSRP transfer;
         * the SIP session is not terminated.
         */
        SLogger.dbg(TAG, mSlotId, "pauseFileTransfer");
        // The pause flag and PAUSED state are set before the MSRP abort; resumeFileTransfer clears
        // the flag.
        mParent.mPause = true;
        mParent.setFtState(FileState.PAUSED,
                                           ReasonCode.PAUSED_BY_USER);
        mParent.mTransferConnection.abortFileTransfer();
    }

    /**
     * Builds the same new session id, connection and IMDN manager as resendFile. It differs in
     * reloading the transferred count from this transfer's database row instead of resetting it to
     * 0.
     */
    void resumeFileTransfer() {
        SLogger.dbg(TAG, mSlotId, "resumeFileTransfer");
        mParent.mSessionId = mParent.mSessionIdManager.getSessionId();
        mParent.mPause = false;
        mParent.mTransferConnection = new TransferConnection(mContext, mSlotId,
                                                                        mParent.mConversationId);
        mParent.mImdnReportManager = new ImdnReportManager(mContext, mSlotId, mParent);
        // The state goes back to STARTED before the stored progress is reloaded and the connection
        // is re-initialised.
        mParent.setFtState(FileState.STARTED,
                                           ReasonCode.UNSPECIFIED);
        mParent.mFtSessionFileInfo.setTransferred(FileTransferTable.getInstance(mContext,
                mSlotId).queryLongSingleFieldWithPK(mParent.getTransferId(),
                "transferred"));

        mParent.initListenerModule();
        mParent.initMsrpConnection();
    }
}
