/*
 * Represents one RCS file transfer session on a SIM slot, extending Session with file metadata in
 * a FileInfo, IMDN disposition flags and transfer flags. Three constructors build it: one for an
 * incoming invitation, one for an outgoing invitation, and one from already-known chat and file
 * data. Each fills the FileInfo and then calls commonSetup, which creates the three helpers and
 * initialises the listener module. Nearly every later operation is forwarded to FtSessionHelper,
 * FtSessionImdnHelper or FtSessionTransferFileHelper, each built with this session, so those calls
 * need commonSetup to have run first. The incoming and outgoing constructors also register the
 * session with ISessionHelper under its IMDN message id, so that delivery reports reach it.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;
import android.net.Uri;

import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.chat.SessionDataBuilder;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.SessionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.datamodels.types.filetransfer.CauseCode;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtBitMask;
import com.bravelin.rcsservice.datamodels.types.filetransfer.ImdnInfoBitMask;
import com.bravelin.rcsservice.datamodels.types.filetransfer.Operation;
import com.bravelin.rcsservice.datamodels.types.filetransfer.OperationFileDir;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;
import com.bravelin.rcsservice.datamodels.types.gsma.history.ext.ExtProtocol;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.FtType;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.filetransfer.FileTransferDataBuilder;
import com.bravelin.rcsservice.gsma.filetransfer.GsmaFtListenerHandler;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.dbsync.groupdelivery.IGsmaGroupDeliveryInfoWriter;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileTransferConfiguration;
import com.bravelin.rcsservice.interfaces.session.IFtSession;
import com.bravelin.rcsservice.interfaces.session.IImdnReportNetworkListener;
import com.bravelin.rcsservice.interfaces.session.ISessionHelper;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.util.Timer;

/***
 *
 * Capturing Imdn and Session State for FT sessions
 *
 *
 */

class FtSession extends Session implements IFtSession {
    /**
     * Starts as UNKNOWN and is set only by the outgoing constructor, from the builder; the other
     * constructors leave it UNKNOWN.
     */
    private Operation mOperation = Operation.UNKNOWN;
    // Bit Mask
    FtBitMask mFtBitMask;
    /**
     * Disposition flags: loaded from the incoming invitation's byte, or fixed to delivery plus
     * display for outgoing sessions; the chat-data constructor leaves it null, so getImdnBitMask
     * can return null.
     */
    ImdnInfoBitMask mImdnBitMask;
    /**
     * Key under which the session is registered for IMDN reports; it is passed in for incoming
     * sessions and produced by generateId for outgoing ones.
     */
    String mImdnMessageId;

    /**
     * Per-transfer data that most getters read through, so it must be non-null before they are
     * called; the incoming and chat-data constructors keep the caller's object by reference, while
     * the outgoing one creates a new FileInfo.
     */
    FileInfo mFtSessionFileInfo;

    // Abort flag
    boolean mAbort = false;

    // Pause flag
    boolean mPause = false;

    // Auto resume flag
    boolean mAutoResume = false;

    // Operation Type
    private OperationFileDir mOperationType = OperationFileDir.UNKNOWN;

    // re-try count and re-try timeout
    int mRetryCount = 0;
    /**
     * Default of 30000, paired with mRetryCount, which starts at zero.
     */
    int mTimeout = 30000;

    /**
     * False until setIsGroupFt is called; isGroupTransfer reports it.
     */
    boolean mIsGroupFt = false;

    // Error code
    int mSipCode;
    /**
     * mSipCode is what getSipCode returns; neither code is set by the constructors, so both start
     * at 0.
     */
    int mMsrpErrorCode;

    /**
     * Four delays in milliseconds: 0, 600000 (10 minutes), 3600000 (1 hour) and 86400000 (24
     * hours).
     */
    int[] mTimers = { 0, 10 * 60 * 1000, 60 * 60 * 1000, 24 * 60 * 60 * 1000 }; // ms

    // Timers for file transfer
    Timer                       mTimer = null;

    // Session type to check if it is one-to-one or group file transfer
    SessionType                 mFtSessionType;

    // File transfer type
    FtType                      mType;

    boolean mIsFileSend = false;

    // Flag set when the intent is sent
    boolean mWasIntentSent = false;

    // Headers added/needed for file transfer
    private String mSipToHeader;
    /**
     * Both SIP headers are filled only by the outgoing constructor, from the builder, and stay
     * null otherwise.
     */
    private String mSipFromHeader;

    // Writer entry module's created for group file transfer
    IGsmaGroupDeliveryInfoWriter mGsmaGroupDeliveryInfoWriter;

    // File transfer listener module to process the GSMA exposed file transfer
    // operations
    GsmaFtListenerHandler mGsmaFtListener;

    /**
     * Per-slot configuration instance fetched in commonSetup.
     */
    IFileTransferConfiguration mFileTransferConfiguration;

    /**
     * Copy-control value copied from the builder by the outgoing constructor; the other
     * constructors leave it at 0.
     */
    int mCopyControl;

    /**
     * All three helpers are created together by createFtSessionHelpers and are null until
     * commonSetup runs, so every delegating method below depends on that call.
     */
    FtSessionHelper             mFtSessionHelper;
    FtSessionImdnHelper         mFtSessionImdnHelper;
    FtSessionTransferFileHelper mFtSessionTransferFileHelper;

    /* GETTER SETTER METHODS BEGIN */

    public void setChatMode(ChatMode chatMode) {
        // Writes the chat mode field inherited from Session.
        mChatMode = chatMode;
    }

    public FtBitMask getFtBitMask() {
        return mFtBitMask;
    }

    public Operation getOperation() {
        return mOperation;
    }

    public boolean isGroupTransfer() {
        return mIsGroupFt;
    }

    public String getChatId() {
        return mConversationId;
    }

    /**
     * Read from FileInfo; for outgoing sessions it was assigned from a fresh
     * FileTransferDataBuilder.
     */
    public String getTransferId() {
        return mFtSessionFileInfo.getTransferId();
    }

    public ContactId getRemoteContact() {
        // Expects a one-to-one participant list: it takes the single contact and converts it to
        // its GSMA ContactId.
        return getParticipantList().getSingleContactId().getGsmaContactId();
    }

    public int getFileDirection() {
        // Returns the direction as its integer code.
        return getDirection().getInt();
    }

    public Uri getFileIcon() {
        return mFtSessionHelper.getFileIcon();
    }

    public String getFileIconMimeType() {
        return mFtSessionHelper.getFileIconMimeType();
    }

    public void sendDisplayReport() {
        mFtSessionImdnHelper.sendDisplayReport();
    }

    void generateImdnNotification(DispositionType imdnType, String id) {
        mFtSessionImdnHelper.generateImdnNotification(imdnType, id);
    }

    public void generateImdnNotification(DispositionType imdnType, IRcsChatMessage chatMessage) {
        // This overload is not supported for file transfers and only logs an error; the
        // DispositionType/id overload above delegates to the IMDN helper instead.
        SLogger.err("[SESS]", mSlotId, "FTSession cannot sent IMDN notification for RcsChatMessage",
                LoggerTopic.MODULE);
    }

    public Uri getFile() {
        // getFileInfo returns the same mFtSessionFileInfo object, so this is the stored file URI.
        return getFileInfo().getFileUri();
    }

    public String getMimeType() {
        return mFtSessionFileInfo.getMimeType();
    }

    public String getFileName() {
        return mFtSessionFileInfo.getFileName();
    }

    public long getFileSize() {
        return mFtSessionFileInfo.getFileSize();
    }

    public int getState() {
        // Integer code of the FileInfo's FileState; getFileState returns the enum itself.
        return mFtSessionFileInfo.getFileState().getInt();
    }

    public FileState getFileState() {
        return mFtSessionFileInfo.getFileState();
    }

    public void acceptInvitation() {
        // Accepting answers the invitation with the session-connected cause code; rejectInvitation
        // uses the same path with the remote-rejected code.
        sendNewFtSessionResponse(CauseCode.RCSSH_FTC_STAT_SESSION_CONNECTED.getInt());
    }

    public void rejectInvitation() {
        sendNewFtSessionResponse(CauseCode.RCSSH_FTC_STAT_SESSION_REMOTE_REJECTED.getInt());
    }

    /**
     * Abort goes through FtSessionHelper, while pause, resume and resend go through the
     * transfer-file helper.
     */
    public void abortTransfer() {
        mFtSessionHelper.abortFileTransfer();
    }

    public void pauseTransfer() {
        mFtSessionTransferFileHelper.pauseFileTransfer();
    }

    public void resumeTransfer() {
        mFtSessionTransferFileHelper.resumeFileTransfer();
    }

    public void resendTransfer() {
        mFtSessionTransferFileHelper.resendFile();
    }

    public long getFileTimestamp() {
        // Session creation time from Session in milliseconds, not the sent time kept in FileInfo.
        return getTimestamp().getTimeInMilliSeconds();
    }

    public void setTimestampSent(RcsDateTime ts) {
        mFtSessionFileInfo.setTimestampSent(ts);
    }

    public long getTimestampSent() {
        // Sent time as stored in FileInfo through setTimestampSent, in milliseconds.
        return mFtSessionFileInfo.getTimestampSent().getTimeInMilliSeconds();
    }

    public FileInfo getFileInfo() {
        return mFtSessionFileInfo;
    }

    public void setFileInfo(FileInfo fileInfo) {
        mFtSessionFileInfo = fileInfo;
    }

    public String getImdnMessageId() {
        return mImdnMessageId;
    }

    public int getCopyControl() {
        return mCopyControl;
    }

    public OperationFileDir getOperationType() {
        return mOperationType;
    }

    public SessionType getFtSessionType() {
        return mFtSessionType;
    }

    public void releaseSessionConnection() {
        mFtSessionHelper.releaseSessionConnection();
    }

    public void sendDlFileIntent() {
        mFtSessionHelper.sendDlFileIntent();
    }

    public void onMmsFallBack() {
        mFtSessionHelper.onMmsFallBack();
    }

    public void onLargeModeFallBack() {
        mFtSessionHelper.onLargeModeFallBack();
    }

    public void onImdnNotification(DispositionStatus imdnStatus,
            DispositionType dispType, RcsDateTime timestamp, String recipentId) {
        mFtSessionImdnHelper.onImdnNotification(imdnStatus, dispType, timestamp, recipentId);
    }

    @Override
    public int getSipCode() {
        return mSipCode;
    }

    @Override
    public ImdnInfoBitMask getImdnBitMask() {
        return mImdnBitMask;
    }

    @Override
    public ChatBitMask getBitMask() {
        // File transfer sessions keep their flags in FtBitMask and ImdnInfoBitMask, so this always
        // returns null and callers must allow for that.
        return null;
    }

    @Override
    public boolean isRead() {
        return false;
    }

    /**
     * Fixed answers regardless of state: resume, pause and resend are always reported as allowed.
     */
    @Override
    public boolean canResumeTransfer() {
        return true;
    }

    @Override
    public boolean isAllowedToPauseTransfer() {
        return true;
    }

    @Override
    public boolean isAllowedToResendTransfer() {
        return true;
    }

    /**
     * These timestamp, expiry and reason getters return fixed zero or false values; the delivered
     * and displayed times are written into FileInfo by the setters further down and are not read
     * back here.
     */
    @Override
    public long getTimestampDelivered() {
        return 0;
    }

    @Override
    public long getTimestampDisplayed() {
        return 0;
    }

    @Override
    public long getFileExpiration() {
        return 0;
    }

    @Override
    public long getFileIconExpiration() {
        return 0;
    }

    @Override
    public boolean isExpiredDelivery() {
        return false;
    }

    @Override
    public int getReasonCode() {
        return 0;
    }

    @Override
    public int getReasonCodeExt() {
        return 0;
    }

    public IShannonContactId getSingleContact() {
        // Used by the incoming and outgoing constructors to set the FileInfo contact.
        return mParticipantList.getSingleContactId();
    }

    /*
     * FILETRANSFER COMMON CONSTURCTOR CALL BEGIN
     */
    private void commonSetup() {
        // Shared tail of all three constructors; it runs after the FileInfo is filled, and its
        // steps create the writer, then the configuration, then the helpers, then the listener.
        mGsmaGroupDeliveryInfoWriter = IGsmaGroupDeliveryInfoWriter.create(mContext, mSlotId);

        // Configuration instance creation
        mFileTransferConfiguration = IFileTransferConfiguration.getInstance(mContext, mSlotId);

        // The helpers must exist before initListenerModule, which forwards to mFtSessionHelper.
        createFtSessionHelpers();

        initListenerModule();
    }

    void createFtSessionHelpers() {
        // Each helper gets the same context, slot and this session.
        mFtSessionTransferFileHelper = new FtSessionTransferFileHelper(mContext, mSlotId, this);
        mFtSessionImdnHelper = new FtSessionImdnHelper(mContext, mSlotId, this);
        mFtSessionHelper = new FtSessionHelper(mContext, mSlotId, this);
    }

    /*
     * FILETRANSFER CLASS METHODS BEGIN
     */

    // Default incoming call
    public FtSession(Context context, int slotId, int sessionID,
            SessionDataBuilder sessionDataBuilder, String conversationId, FileInfo fileInfo,
            String imdnMessageId, byte imdnBitMask) {
        // Incoming constructor: the network session id is passed through to Session.
        super(context, slotId, sessionID, sessionDataBuilder);

        mFocusUri = sessionDataBuilder.mFocusUri;
        mFtSessionFileInfo = fileInfo;
        // The FileInfo passed in is changed in place, with its direction forced to INCOMING and
        // its protocol to SESSION.
        mFtSessionFileInfo.setDirection(Direction.INCOMING);
        mFtSessionFileInfo.setExtProtocol(ExtProtocol.SESSION);
        mTimestamp = new RcsDateTime();
        mImdnMessageId = imdnMessageId;
        mFtBitMask = sessionDataBuilder.mFtBitMask;
        // ImdnInfoBitMask Initialization
        mImdnBitMask = new ImdnInfoBitMask(mSlotId);
        // The invitation's raw byte of disposition flags is loaded into the mask.
        mImdnBitMask.setImdnInfoBitMasks(imdnBitMask);

        mContributionId = sessionDataBuilder.mContributionId;
        mConversationId = conversationId;
        mFtSessionType = sessionDataBuilder.mSessionType;

        // Session identifiers are copied into FileInfo before syncData is called with this
        // session.
        mFtSessionFileInfo.setContributionId(mContributionId);
        mFtSessionFileInfo.setConversationId(mConversationId);
        mFtSessionFileInfo.setSessionType(mFtSessionType);
        mFtSessionFileInfo.setContact(getSingleContact());
        mFtSessionFileInfo.setTimestamp(new RcsDateTime());
        mFtSessionFileInfo.syncData(this);

        SLogger.dbg("[SESS]", mSlotId, "Constructor" +
                ", filename: " + fileInfo.getFileName() +
                ", imdn id: " + mImdnMessageId +
                ", check bitmask values: " + mImdnBitMask.getIntTypeBitMask(), LoggerTopic.MODULE);

        // commonSetup must come before setFtState, which forwards to mFtSessionHelper; the session
        // starts in INITIATING with an unspecified reason, and is then registered for reports
        // under the given IMDN id.
        commonSetup();
        setFtState(FileState.INITIATING, FileTransfer.ReasonCode.UNSPECIFIED);
        // Add this session to notify IMDN notifications
        ISessionHelper.getInstance(mContext, mSlotId).addRcsFtSessionForReports(this, mImdnMessageId);
    }

    // File transfer Outgoing invitation
    public FtSession(Context context, int slotId, SessionDataBuilder sessionDataBuilder) {
        // Outgoing constructor: Integer.MIN_VALUE is passed as the session id, and all other
        // settings are taken from the builder.
        super(context, slotId, Integer.MIN_VALUE, sessionDataBuilder);

        mFtBitMask = sessionDataBuilder.mFtBitMask;
        mOperation = sessionDataBuilder.mOperation;
        mOperationType = sessionDataBuilder.mOperationType;
        mFtSessionType = sessionDataBuilder.mSessionType;
        mSipToHeader = sessionDataBuilder.mSipToHeader;
        mSipFromHeader = sessionDataBuilder.mSipFromHeader;
        mType = sessionDataBuilder.mFtType;

        // ImdnInfoBitMask Initialization
        mImdnBitMask = new ImdnInfoBitMask(mSlotId);
        // Outgoing transfers request both delivery and display notifications.
        mImdnBitMask.setImdnInfoMask(ImdnInfoBitMask.ImdnInfoBitMaskFlag.RCSSH_FTC_DISPOSITION_TYPE_DELIVERY);
        mImdnBitMask.setImdnInfoMask(ImdnInfoBitMask.ImdnInfoBitMaskFlag.RCSSH_FTC_DISPOSITION_TYPE_DISPLAY);

        // A new FileTransferDataBuilder supplies the transfer id for the new FileInfo.
        FileTransferDataBuilder dataBuilder = new FileTransferDataBuilder(mSlotId);
        mFtSessionFileInfo = new FileInfo(context, mSlotId);
        mFtSessionFileInfo.setTransferId(dataBuilder.mTransferId);
        mFtSessionFileInfo.setConversationId(mConversationId);
        mFtSessionFileInfo.setContributionId(mContributionId);
        mFtSessionFileInfo.setDirection(sessionDataBuilder.mDirection);
        mFtSessionFileInfo.setExtProtocol(ExtProtocol.SESSION);
        mFtSessionFileInfo.setTimestamp(new RcsDateTime());
        mFtSessionFileInfo.setSessionType(mFtSessionType);
        mFtSessionFileInfo.setContact(getSingleContact());
        mFtSessionFileInfo.syncData(this);
        // The IMDN id is generated locally and then used as the report registration key just
        // below.
        mImdnMessageId = generateId(mSlotId);
        mCopyControl = sessionDataBuilder.mCopyControl;
        mFocusUri = sessionDataBuilder.mFocusUri;

        // Registration happens before commonSetup, so the helpers do not exist yet at this point.
        ISessionHelper.getInstance(mContext, mSlotId).addRcsFtSessionForReports(this,
                mImdnMessageId);

        SLogger.dbg("[SESS]", mSlotId,
                "Constructor, mFtSessionType: " + mFtSessionType
                + ", transferId: " + getTransferId());
        // commonSetup has to come first because the group delivery writer initialisation below
        // calls mFtSessionTransferFileHelper, passing the transfer id and conversation id.
        commonSetup();

        // Initiate group delivery info writer entry for the multi-recipient file
        // transfer
        SLogger.dbg("[SESS]", mSlotId, "mFtSessionType: " + mFtSessionType);
        mFtSessionTransferFileHelper.initGroupDeliveryInfoWriter(this.getTransferId(),
                mConversationId);
    }

    /**
     * Builds a session from stored chat and file data; it sets no IMDN mask, IMDN id or FT bit
     * mask and does not register for reports.
     */
    public FtSession(Context context, int slotId, String chatId,
            IParticipantList participantList, String contributionId, String replyToContributionId,
            Direction dir, String sipFrom, String sipTo, RcsDateTime timestamp, SessionStatus status,
            SessionType type, FileInfo fileInfo, boolean sendDisplayedReport, ChatBitMask bitMask) {
        // All session metadata goes straight to Session's long constructor, with Integer.MIN_VALUE
        // as the session id.
        super(context, slotId, chatId, contributionId, Integer.MIN_VALUE, replyToContributionId,
                null, dir, sipFrom, sipTo, timestamp, status, type, participantList, sendDisplayedReport, null,
                bitMask);
        SLogger.dbg("[SESS]", mSlotId, "Constructor");

        mFtSessionFileInfo = fileInfo;
        mFtSessionFileInfo.syncData(this);
        commonSetup();
    }

    /***
     * FT Session Operations
     *
     **/

    void initMsrpConnection() {
        mFtSessionHelper.initMsrpConnection();
    }

    public void resumeConnectionModule(int reason) {
        mFtSessionHelper.resumeConnectionModule(reason);
    }

    public void updateImdn(ImdnReportMessage imdnReport) {
        mFtSessionImdnHelper.updateImdn(imdnReport);
    }

    /**
     * Delivered and displayed times go into FileInfo through its update methods, yet
     * getTimestampDelivered and getTimestampDisplayed above still return 0.
     */
    @Override
    public void setTimestampDelivered(RcsDateTime timestamp) {
        mFtSessionFileInfo.updateTimestampDelivered(timestamp);
    }

    @Override
    public void setTimestampDisplayed(RcsDateTime timestamp) {

        mFtSessionFileInfo.updateTimestampDisplayed(timestamp);
    }

    public void transferFile(Uri fileUrl, boolean isAnonymousFile, FileTransfer.Disposition disposition,
            int copyControl) {
        mFtSessionTransferFileHelper.transferFile(fileUrl, isAnonymousFile, disposition,
                copyControl);
    }

    public void transferFileFromPendingQueue() {
        mFtSessionTransferFileHelper.transferFileFromPendingQueue();
    }

    public IImdnReportNetworkListener getImdnReportNetworkListener() {
        // Returns a new listener object on every call, each bound to this session.
        return new FtSessionImdnReportListener(mContext, mSlotId, this);
    }

    public void sendNewFtSessionResponse(int localFileTransferState) {
        mFtSessionTransferFileHelper.sendNewFtSessionResponse(localFileTransferState);
    }

    public void groupDeliveryInfoWriterUpdateEntry(DispositionStatus imdnStatus, DispositionType dispType, String contributionId) {
        // Update the IMDN notification to the DB for group file delivery info
        mFtSessionTransferFileHelper.groupDeliveryInfoWriterUpdateEntry(imdnStatus, dispType, contributionId);
    }

    public void setIsGroupFt(boolean isGroupFt) {
        mIsGroupFt = isGroupFt;
    }

    public void setLargeModeSessionOnly() {
        mFtSessionHelper.setLargeModeSessionOnly();
    }

    /*
     * Prepare the IMDN notification
     */
    public void prepareImdnNotification() {
        mFtSessionImdnHelper.prepareImdnNotification();
    }

    public void setFtState(FileState state, FileTransfer.ReasonCode reason) {
        // The state is kept and changed by FtSessionHelper; getFtState reads it back from the same
        // helper.
        mFtSessionHelper.setFtState(state, reason);
    }

    public FileState getFtState() {
        return mFtSessionHelper.getFtState();
    }

    public void retrySendFile() {
        mFtSessionHelper.retrySendFile();
    }

    @Override
    public void terminateFtSessionConnection() {
        // Uses the session adaptor inherited from Session, identified by this session's id.
        mSessionAdaptor.terminateFtSessionConnection(getSessionId());
    }

    @Override
    public void onSessionIdleTimerExpired() {
        // Do not transmit the timer expired intent for FTSession
    }

    @Override
    public void initListenerModule() {
        // Forwarded to mFtSessionHelper, so it is valid only after createFtSessionHelpers has run.
        mFtSessionHelper.initListenerModule();
    }

    @Override
    public void resendTransferBySMSFallback() {
        // Do nothing
    }
}
