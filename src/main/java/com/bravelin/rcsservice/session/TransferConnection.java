/*
 * Holds the state of one MSRP connection for a conversation and exposes it through
 * ITransferConnection. That state covers connection status, the MsrpSession, pending and
 * in-progress queues, mode flags and the current file. The constructor creates
 * MsrpSessionInterfaceImpl, TransferConnectionHelper and TransferConnectionSendHelper, each given
 * this instance. Connection, error and notification work goes to the helper, and sending work goes
 * to the send helper; the package-private fields are reachable from both. Standalone, one-to-N,
 * revoke and INVITE-response calls bypass MSRP and go straight to the message and session control
 * adaptors. getInitialMsrpInfo must run before abortFileTransfer or setECSession, because it
 * creates the MsrpSession they dereference.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.chatmessage.MessageDataBuilder;
import com.bravelin.rcsservice.connection.msrp.MsrpSession;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpErrorCode;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.chat.MsrpConnectionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.datamodels.types.session.FtType;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.connection.msrp.MsrpSessionInterface;
import com.bravelin.rcsservice.interfaces.connection.msrp.SvcMsrpInterface;
import com.bravelin.rcsservice.interfaces.database.IMsrpImdnTable;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileManager;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.IMessageControlAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.ISessionControlAdaptor;
import com.bravelin.rcsservice.interfaces.session.IFtSession;
import com.bravelin.rcsservice.interfaces.session.IGroupSession;
import com.bravelin.rcsservice.interfaces.session.IRcsSession;
import com.bravelin.rcsservice.interfaces.session.ISessionControlManager;
import com.bravelin.rcsservice.interfaces.session.ITransferConnection;
import com.bravelin.rcsservice.log.SLogger;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * This class manages the Large Message and File Transfer MSRP connection.
 */
public class TransferConnection implements ITransferConnection {
    private static final String TAG = "[CONN]";

    private final int mSlotId;
    private final Context mContext;
    /**
     * Set to UNDEFINED in the constructor; every change made through setMsrpConnectionStatus is
     * logged.
     */
    MsrpConnectionStatus mMsrpConnectionStatus;
    /**
     * Stays null until getInitialMsrpInfo assigns it; abortFileTransfer and setECSession would
     * throw NullPointerException before then.
     */
    MsrpSession mMsrpSession = null;
    Queue<IRcsChatMessage> mPendingMessageQueue = new LinkedList<>();
    Queue<FileInfo> mPendingFileQueue = new LinkedList<>();
    /**
     * getMessageInProgressList returns this map itself, so callers share and can change it.
     */
    HashMap<String, IRcsChatMessage> mMessageInProgressList = new HashMap<>();
    HashMap<String, FileInfo> mFileInProgressList = new HashMap<>();
    MessageDataBuilder mTempMessageDataBuilder = null;
    boolean mIsEnrichedCallingSession = false;
    boolean mAutoResume = false;
    /**
     * Set through setFileInfo and used by resendChunk as the file whose chunk is resent.
     */
    FileInfo mFileInfo;
    IFileManager mFileManager = null;
    /**
     * The upward listener, set through addSvcMsrpInterface; it is null until then.
     */
    SvcMsrpInterface mSvcMsrpInterface = null;
    int mRetryCount = 0;
    FtType mFtType;
    boolean mIsFtConnection = false;
    boolean mIsChatbotSession = false;
    boolean mIsLargeModeMessage = false;
    /**
     * Starts as true, unlike the other mode flags, which start as false.
     */
    boolean mIsTextMaxSizeExceeded = true;
    /**
     * This class has a getter for this flag but never sets it.
     */
    boolean mIsFtToChatLarge = false;
    private final IMessageControlAdaptor mMessageAdaptor;
    private final String mConversationId;
    private final ISessionControlAdaptor mSessionAdaptor;
    /**
     * Defaults to SESSION_MODE until setChatMode replaces it.
     */
    private ChatMode mChatMode = ChatMode.SESSION_MODE;
    private String mMsrpTempId;
    private int mMsrpTempPort;

    /**
     * Listener created in the constructor and handed to every MsrpSession that getInitialMsrpInfo
     * creates.
     */
    MsrpSessionInterface mMsrpSessionInterface;
    IMsrpImdnTable mMsrpImdnTable;
    TransferConnectionHelper mTransferConnectionHelper;
    TransferConnectionSendHelper mTransferConnectionSendHelper;
    ISessionControlManager mSessionControlManager;
    /**
     * Raw-typed map; this class creates it but never reads or writes it.
     */
    Map<BigInteger, GroupDataManagement> mGsdmRequests = new HashMap<>();

    /** This is the constructor to initialize all the class instances. */
    public TransferConnection(Context context, int slotId, String conversationId) {
        SLogger.dbg(TAG, slotId, "Constructor, conversationId: " + conversationId);
        mContext = context;
        mSlotId = slotId;
        // The helpers receive this instance before mSessionControlManager, the adaptors,
        // mConversationId and mMsrpImdnTable are assigned, so they must not use those during their
        // own construction.
        mMsrpSessionInterface = new MsrpSessionInterfaceImpl(mContext, mSlotId, this);
        mTransferConnectionHelper = new TransferConnectionHelper(mContext, mSlotId, this);
        mTransferConnectionSendHelper = new TransferConnectionSendHelper(mContext, mSlotId, this);
        // The status is set through the setter so that the initial UNDEFINED value is logged like
        // any later change.
        setMsrpConnectionStatus(MsrpConnectionStatus.UNDEFINED);
        mSessionControlManager = ISessionControlManager.getInstance(mContext, mSlotId);
        mMessageAdaptor = IMessageControlAdaptor.getInstance(mContext, mSlotId);
        mConversationId = conversationId;
        mSessionAdaptor = ISessionControlAdaptor.getInstance(mContext, mSlotId);
        mMsrpImdnTable = IMsrpImdnTable.getInstance(mContext, mSlotId);
    }

    @Override
    /** This method adds the SvcMsrpInterface object in the Transfer Connection. */
    public void addSvcMsrpInterface(SvcMsrpInterface svcMsrpInterface) {
        SLogger.dbg(TAG, mSlotId, "addSvcMsrpInterface");
        // Replaces any earlier listener; only one upward listener is held at a time.
        mSvcMsrpInterface = svcMsrpInterface;
    }

    @Override
    /** This method returns the SvcMsrpInterface object from the Transfer Connection. */
    public SvcMsrpInterface getSvcMsrpInterface() {
        return mSvcMsrpInterface;
    }

    /** Decides action when an Error Code belonging to file transfer is received. */
    void handleFtMsrpErrorCode(FileInfo fileInfo, MsrpErrorCode errorCode) {
        // The three error-code handlers and the fallback handler all delegate to the helper; the
        // overloads are told apart by whether a file, a message or nothing is passed with the
        // code.
        mTransferConnectionHelper.handleFtMsrpErrorCode(fileInfo, errorCode);
    }

    /** Decides action when an Error Code belonging to Msrp message transfer is received. */
    void handleMsrpErrorCode(IRcsChatMessage rcsChatMessage, MsrpErrorCode errorCode) {
        mTransferConnectionHelper.handleMsrpErrorCode(rcsChatMessage, errorCode);
    }

    /** Decides action when an Error Code belonging to Chat Message is received. */
    void handleMsrpErrorCode(MsrpErrorCode errorCode) {
        mTransferConnectionHelper.handleMsrpErrorCode(errorCode);
    }

    /** Triggers action when file fallback scenario occurs. */
    void handleFtFallback(FileInfo fileInfo) {
        mTransferConnectionHelper.handleFtFallback(fileInfo);
    }

    /** This method returns the msrp part of SDP for initiating MSRP session. */
    @Override
    public MsrpInfo getInitialMsrpInfo() { // Initialize msrp
        SLogger.dbg(TAG, mSlotId, "getInitialMsrpInfo");
        // Each call creates a new MsrpSession with a null local target that reports to
        // mMsrpSessionInterface, overwriting any earlier session reference.
        mMsrpSession = createNewMsrpSession(mContext, mSlotId, null, mMsrpSessionInterface);
        // Built after the new session is assigned, so the returned info reflects that session.
        return populateSelfMsrpInfo();
    }

    /** This method creates an msrp session instance of the given local Msrp target. */
    public MsrpSession createNewMsrpSession(
            Context context, int slotId, String localMsrpTarget, MsrpSessionInterface msrpListener) {
        // Factory used by getInitialMsrpInfo, which passes null as the local MSRP target.
        return new MsrpSession(context, slotId, localMsrpTarget, msrpListener);
    }

    /** This method creates the MsrpInfo with the set values of the own instance. */
    private MsrpInfo populateSelfMsrpInfo() {
        return mTransferConnectionHelper.populateSelfMsrpInfo();
    }

    /** This method open's the MSRP connection and exchanges the remote MSRP info. */
    @Override
    public void openMsrpConnection(MsrpInfo remoteMsrpInfo) {
        mTransferConnectionHelper.openMsrpConnection(remoteMsrpInfo);
    }

    /** This method closes the msrp connection. */
    @Override
    public void closeMsrpConnection() {
        mTransferConnectionHelper.closeMsrpConnection();
    }

    /** Closes the SIP connection. */
    @Override
    public void terminateSipConnection() {
        mTransferConnectionHelper.terminateSipConnection();
    }

    /** This callback will be called on connection by message transport for a pending transfer. */
    void notifyMsrpConnection() {
        // Package-private hooks reached from inside the package; connection events go to the
        // helper, while pending-message and pending-file sends go to the send helper.
        mTransferConnectionHelper.notifyMsrpConnection();
    }

    /** This method notifies the application about the MSRP disconnection. */
    void notifyMsrpDisconnection() {
        mTransferConnectionHelper.notifyMsrpDisconnection();
    }

    /** This method will be called on connection by message transport for a pending message. */
    void triggerMsrpPendingMessage() {
        mTransferConnectionSendHelper.triggerMsrpPendingMessage();
    }

    /** Triggers sending of pending files in the outgoing queue. */
    void triggerPendingFiles() {
        mTransferConnectionSendHelper.triggerPendingFiles();
    }

    /** Transfers the file to remote device. */
    @Override
    public void transferFile(FileInfo fileInfo, boolean isAutoResume) {
        mTransferConnectionSendHelper.transferFile(fileInfo, isAutoResume);
    }

    /** This method resends the failed file chunk. */
    @Override
    public void resendChunk() {
        SLogger.dbg(TAG, mSlotId, "resendChunk");
        // Resends the chunk for the file last given to setFileInfo; if that was never called, null
        // is passed.
        mTransferConnectionSendHelper.resendChunk(mFileInfo);
    }

    /** This method handles abort of file transfer. */
    @Override
    public void abortFileTransfer() {
        SLogger.dbg(TAG, mSlotId, "abortFileTransfer");
        // Calls the current MsrpSession directly rather than a helper, so getInitialMsrpInfo must
        // have run first.
        mMsrpSession.abortTransfer();
    }

    /** Sends file in Large Mode. */
    @Override
    public void sendFtLargeMode(FileInfo fileInfo, boolean isAutoResume) {
        mTransferConnectionSendHelper.sendFtLargeMode(fileInfo, isAutoResume);
    }

    /** This method is used to send enriched calling content. */
    @Override
    public void sendEnrichedCallingContent(byte[] data, ContentType contentType, String contentId) {
        mTransferConnectionSendHelper.sendEnrichedCallingContent(data, contentType, contentId);
    }

    /** This method Sends the IRcsChatMessage. */
    @Override
    public void sendMsrpDataString(IRcsChatMessage rcsChatMessage) {
        mTransferConnectionSendHelper.sendMsrpDataString(rcsChatMessage);
    }

    /** Sends chatbot data. */
    @Override
    public void sendChatbotData(IRcsChatMessage rcsChatMessage) {
        mTransferConnectionSendHelper.sendChatbotData(rcsChatMessage);
    }

    /** This method sends an IMDN report in the MSRP session. */
    @Override
    public boolean sendMsrpImdnReport(ImdnReportMessage message) {
        return mTransferConnectionSendHelper.sendMsrpImdnReport(message);
    }

    /** This method returns the MSRP connection status. */
    @Override
    public MsrpConnectionStatus getMsrpConnectionStatus() {
        // Every read of the status is logged along with its value.
        SLogger.dbg(TAG, mSlotId, "getMsrpConnectionStatus, status: " + mMsrpConnectionStatus);
        return mMsrpConnectionStatus;
    }

    /** This method sends GSDM request or response. */
    @Override
    public void sendGroupDataManagement(GroupDataManagement gsdm) {
        mTransferConnectionSendHelper.sendGroupDataManagement(gsdm);
    }

    /** This method sets the Msrp Connection Status. */
    @Override
    public void setMsrpConnectionStatus(MsrpConnectionStatus msrpConnectionStatus) {
        SLogger.dbg(TAG, mSlotId, "setMsrpConnectionStatus, new status: " + msrpConnectionStatus);
        mMsrpConnectionStatus = msrpConnectionStatus;
    }

    /** This method sends standalone message. */
    @Override
    public void sendStandaloneMessage(IRcsSession session, IRcsChatMessage chatMessage) {
        SLogger.dbg(TAG, mSlotId, "sendStandaloneMessage, ConversationId: "
                + session.getConversationId());
        mMessageAdaptor.sendStandaloneMessage(session, chatMessage);
        // The revoke timer starts only after the adaptor has been handed the message;
        // sendOneToNMessage does not start one.
        chatMessage.initiateRevokeTimer();
    }

    /** This method sends One to N messages. */
    @Override
    public void sendOneToNMessage(IGroupSession session, IRcsChatMessage chatMessage) {
        SLogger.dbg(TAG, mSlotId, "sendOneToNMessage, ConversationId: "
                + session.getConversationId());
        mMessageAdaptor.sendOneToNMessage(session, chatMessage);
    }

    /** Responds the message received through standalone Pager Mode. */
    @Override
    public void respondStandalonePagerMt(IRcsChatMessage chatMessage) {
        SLogger.dbg(TAG, mSlotId, "respondStandalonePagerMt, MessageId: "
                + chatMessage.getMessageId());
        mMessageAdaptor.sendStandalonePagerMtResp(chatMessage);
    }

    /** Responds to the New Incoming IM Session INVITE request. */
    @Override
    public void respondNewImSession(IRcsSession session) {
        SLogger.dbg(TAG, mSlotId, "respondNewImSession, AppSessionId: " + session.getSessionId());
        // INVITE responses for chat and file-transfer sessions both go through the session control
        // adaptor, not the MSRP session.
        mSessionAdaptor.sendImChatMtRsp(session);
    }

    /** Responds to the New Incoming FT Session INVITE request. */
    @Override
    public void respondNewFtSession(IFtSession ftSession) {
        SLogger.dbg(TAG, mSlotId,
                "respondNewFtSession, AppSessionId: " + ftSession.getSessionId());
        mSessionAdaptor.sendFileTransferResponse(ftSession);
    }

    /** Sends IMDN Revoke request for the m-ID corresponding to the revoked message. */
    @Override
    public void sendMessageRevoke(IRcsChatMessage chatMessage) {
        SLogger.dbg(TAG, mSlotId, "sendMessageRevoke, AppSessionId: "
                + chatMessage.getSessionId());
        // The revoke uses the message's own session id, not one held by this connection.
        mMessageAdaptor.sendImRevoke(chatMessage.getSessionId(), chatMessage);
    }

    @Override
    public boolean isChatbotSession() {
        return mIsChatbotSession;
    }

    @Override
    public void setIsChatbotSession(boolean isChatbotSession) {
        mIsChatbotSession = isChatbotSession;
    }

    @Override
    public String getConversationId() {
        return mConversationId;
    }

    @Override
    public void setChatMode(ChatMode chatMode) {
        mChatMode = chatMode;
    }

    @Override
    public void setFtConnection(boolean isFtConnection) {
        mIsFtConnection = isFtConnection;
    }

    @Override
    public boolean isFtConnection() {
        return mIsFtConnection;
    }

    @Override
    public void setIsLargeModeMessage(boolean isLargeMessage) {
        mIsLargeModeMessage = isLargeMessage;
    }

    @Override
    public boolean getIsFtToChatLarge() {
        return mIsFtToChatLarge;
    }

    @Override
    public void setIsTextMaxSizeExceeded(boolean isExceeded) {
        mIsTextMaxSizeExceeded = isExceeded;
    }

    @Override
    public void setAutoResume(boolean isAutoResume) { mAutoResume = isAutoResume; }

    @Override
    public void setFileInfo(FileInfo fileInfo) {
        mFileInfo = fileInfo;
    }

    @Override
    public MsrpSession getMsrpSession() {
        return mMsrpSession;
    }

    @Override
    public HashMap<String, IRcsChatMessage> getMessageInProgressList() {
        // Returns the live map rather than a copy.
        return mMessageInProgressList;
    }

    @Override
    public void setECSession(boolean isEcSession) {
        // The flag is stored here and also passed to the current MsrpSession, which must already
        // exist.
        mIsEnrichedCallingSession = isEcSession;
        mMsrpSession.setEcSession(isEcSession);
    }
}
