/*
 * Models a one-to-one chat session on top of Session, holding its chat and GSMA reason codes, an
 * object that syncs the session row in the database, and an HTTP file transfer retry object. Each
 * of the four constructors fills these fields and then creates a send helper and an error-handling
 * helper that both get this session back, and most send operations and invite error handling are
 * passed on to those helpers. Network callbacks arrive through listeners registered on the
 * transfer connection, message adaptor and session adaptor, keyed by mSessionId. Messages waiting
 * in mMessageCacheMap are sent over MSRP once triggerPendingMessage runs.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.garvivan.services.rcs.Geoloc;
import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.chat.SessionDataBuilder;
import com.bravelin.rcsservice.chat.chatmessage.MessageDataBuilder;
import com.bravelin.rcsservice.chat.participant.Participant;
import com.bravelin.rcsservice.chat.signalling.SessionResp;
import com.bravelin.rcsservice.configuration.Operators;
import com.bravelin.rcsservice.connection.sms.SmsSender;
import com.bravelin.rcsservice.database.ChatMessageTable;
import com.bravelin.rcsservice.database.RcsSessionTable;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask.ChatBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.chat.ChatReasonCode;
import com.bravelin.rcsservice.datamodels.types.chat.ContentType;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.SessionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.participant.ParticipantStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.ReasonCode;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.Status;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.ExtReasonCode;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.datamodels.types.session.SingleChatMode;
import com.bravelin.rcsservice.filetransfer.FtHttpRetry;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.database.IRcsSessionTable;
import com.bravelin.rcsservice.interfaces.dbsync.singlesession.IGsmaSingleSessionSyncData;
import com.bravelin.rcsservice.interfaces.session.ISingleSession;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.util.List;
import java.util.Locale;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;

class SingleSession extends Session implements ISingleSession {
    String mTrimmedText;
    /**
     * mGsmaExtReasonCode is normally derived from this field's integer value. The constructors and
     * setGsmaReasonCode set both together, while setGsmaExtReasonCode can change the extended code
     * on its own.
     */
    protected ChatLog.Message.Content.ReasonCode mGsmaReasonCode;
    protected ChatLog.Message.ExtReasonCode mGsmaExtReasonCode;
    protected ChatReasonCode mReasonCode;
    protected FtHttpRetry mFtHttpRetry;
    protected IGsmaSingleSessionSyncData mGsmaSingleSessionSyncData;
    SingleSessionErrorHandlingHelper mSingleSessionErrorHandlingHelper;
    SingleSessionSendHelper mSingleSessionSendHelper;

    /**
     * Builds a session from another ISingleSession, taking its sync data object and reason codes.
     * Unlike the other constructors, it registers no listeners itself and reuses the source's sync
     * data object instead of creating a new one.
     */
    public SingleSession(Context context, int slotId, ISingleSession session) {
        super(context, slotId, session);
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "Constructor");
        this.mGsmaSingleSessionSyncData = session.getGsmaSingleSessionSyncData();
        this.mReasonCode = session.getReasonCode();
        this.mGsmaReasonCode = session.getGsmaReasonCode();
        // The extended code is looked up by the integer of the GSMA reason code, so a non-null
        // GSMA reason code is required here, as in every constructor.
        this.mGsmaExtReasonCode = ChatLog.Message.ExtReasonCode.getEnumByInt(this.mGsmaReasonCode.getInt());
        this.mFtHttpRetry = new FtHttpRetry(this.mSlotId);
        this.mSingleSessionSendHelper = new SingleSessionSendHelper(this.mContext, this.mSlotId, this);
        this.mSingleSessionErrorHandlingHelper = new SingleSessionErrorHandlingHelper(this.mContext, this.mSlotId, this);
    }

    /**
     * Builds a session from a SessionDataBuilder for a known session id. The listeners are
     * registered before the helpers are created, and they are keyed by the id passed to the
     * superclass.
     */
    public SingleSession(Context context, int slotId, int sessionId, SessionDataBuilder sessionDataBuilder) {
        super(context, slotId, sessionId, sessionDataBuilder);
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "Constructor from SessionDataBuilder");
        this.mReasonCode = sessionDataBuilder.mReasonCode;
        this.mBitMask = sessionDataBuilder.mBitMask;
        this.mChatMode = sessionDataBuilder.mChatMode;
        this.mFocusUri = sessionDataBuilder.mFocusUri;
        this.mGsmaReasonCode = sessionDataBuilder.mGsmaReasonCode;
        this.mGsmaExtReasonCode = ChatLog.Message.ExtReasonCode.getEnumByInt(this.mGsmaReasonCode.getInt());
        this.mGsmaSingleSessionSyncData = IGsmaSingleSessionSyncData.create(this.mContext, this.mSlotId, this);
        this.mFtHttpRetry = new FtHttpRetry(this.mSlotId);
        initListenerModule();
        this.mSingleSessionSendHelper = new SingleSessionSendHelper(this.mContext, this.mSlotId, this);
        this.mSingleSessionErrorHandlingHelper = new SingleSessionErrorHandlingHelper(this.mContext, this.mSlotId, this);
    }

    /**
     * Has the same builder-based setup but no session id. Listeners are registered here only for
     * CHATBOT sessions, with the same three listeners that initListenerModule adds; other session
     * types get none from this constructor.
     */
    public SingleSession(Context context, int slotId, SessionDataBuilder sessionDataBuilder) {
        super(context, slotId, Integer.MIN_VALUE, sessionDataBuilder);
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "Constructor from SessionDataBuilder");
        this.mReasonCode = sessionDataBuilder.mReasonCode;
        this.mBitMask = sessionDataBuilder.mBitMask;
        this.mChatMode = sessionDataBuilder.mChatMode;
        this.mFocusUri = sessionDataBuilder.mFocusUri;
        this.mGsmaReasonCode = sessionDataBuilder.mGsmaReasonCode;
        this.mFtHttpRetry = new FtHttpRetry(this.mSlotId);
        this.mGsmaExtReasonCode = ChatLog.Message.ExtReasonCode.getEnumByInt(sessionDataBuilder.mGsmaReasonCode.getInt());
        this.mGsmaSingleSessionSyncData = IGsmaSingleSessionSyncData.create(this.mContext, this.mSlotId, this);
        if (this.mSessionType == SessionType.CHATBOT) {
            this.mTransferConnection.addSvcMsrpInterface(new SingleSessionSvcMsrpListener(this.mContext, this.mSlotId, this));
            this.mMessageAdaptor.addMessageNetworkListener(this.mSessionId, new SingleSessionMessageNetworkListener(this.mContext, this.mSlotId, this));
            this.mSessionAdaptor.addSessionNetworkListener(this.mSessionId, new SingleSessionNetworkListener(this.mContext, this.mSlotId, this));
        }
        this.mSingleSessionSendHelper = new SingleSessionSendHelper(this.mContext, this.mSlotId, this);
        this.mSingleSessionErrorHandlingHelper = new SingleSessionErrorHandlingHelper(this.mContext, this.mSlotId, this);
    }

    /**
     * Builds a session from explicit fields. The superclass receives the participant list, chat
     * mode and bit mask, while this class keeps the chat reason code and the GSMA reason code and
     * derives the extended code from the latter.
     */
    public SingleSession(Context context, int slotId, String conversationId, IParticipantList participantList, String contributionId, String inReplyToContributionId, String pAssertedService, Direction direction, String selfUri, String focusUri, RcsDateTime timestamp, SessionStatus sessionStatus, SessionType sessionType, ChatReasonCode chatReasonCode, ChatMode chatMode, ChatLog.Message.Content.ReasonCode reasonCode, boolean isSendDisplayedReportEnabled, ChatBitMask chatBitMask) {
        super(context, slotId, conversationId, contributionId, Integer.MIN_VALUE, inReplyToContributionId, pAssertedService, direction, selfUri, focusUri, timestamp, sessionStatus, sessionType, participantList, isSendDisplayedReportEnabled, chatMode, chatBitMask);
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "Constructor");
        this.mReasonCode = chatReasonCode;
        this.mGsmaReasonCode = reasonCode;
        this.mFtHttpRetry = new FtHttpRetry(this.mSlotId);
        this.mGsmaExtReasonCode = ChatLog.Message.ExtReasonCode.getEnumByInt(reasonCode.getInt());
        this.mGsmaSingleSessionSyncData = IGsmaSingleSessionSyncData.create(this.mContext, this.mSlotId, this);
        initListenerModule();
        this.mSingleSessionSendHelper = new SingleSessionSendHelper(this.mContext, this.mSlotId, this);
        this.mSingleSessionErrorHandlingHelper = new SingleSessionErrorHandlingHelper(this.mContext, this.mSlotId, this);
    }

    @Override
    public IGsmaSingleSessionSyncData getGsmaSingleSessionSyncData() {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "getGsmaSingleSessionSyncData");
        return this.mGsmaSingleSessionSyncData;
    }

    @Override
    public void initListenerModule() {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "initListenerModule");
        this.mTransferConnection.addSvcMsrpInterface(new SingleSessionSvcMsrpListener(this.mContext, this.mSlotId, this));
        this.mMessageAdaptor.addMessageNetworkListener(this.mSessionId, new SingleSessionMessageNetworkListener(this.mContext, this.mSlotId, this));
        this.mSessionAdaptor.addSessionNetworkListener(this.mSessionId, new SingleSessionNetworkListener(this.mContext, this.mSlotId, this));
    }

    @Override
    public void releaseSingleSessionConnection() {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "releaseSingleSessionConnection", LoggerTopic.MODULE);
        this.mMessageAdaptor.removeMessageNetworkListener(this.mSessionId);
        this.mSessionAdaptor.removeSessionNetworkListener(this.mSessionId);
    }

    @Override
    public void resumeConnectionModule(int sessionId) {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "resumeConnectionModule, sessionId: " + sessionId, LoggerTopic.MODULE);
        this.mSessionId = sessionId;
        initConnectionModule();
        initListenerModule();
    }

    @Override
    public void sendNewImSessionResponse() {
        this.mSingleSessionSendHelper.sendNewImSessionResponse();
    }

    @Override
    public ChatBitMask getBitMask() {
        this.mBitMask.setChatBitMask(ChatBitMask.ChatBitMaskFlag.DELIVERY_NOTIFICATION_REQD);
        this.mBitMask.setChatBitMask(ChatBitMask.ChatBitMaskFlag.DISPLAY_NOTIFICATION_REQD);
        return super.getBitMask();
    }

    @Override
    public void setBitMask(ChatBitMask chatBitMask) {
        this.mBitMask = chatBitMask;
    }

    @Override
    public boolean isDeferredSession() {
        return this.mBitMask.contains(ChatBitMask.ChatBitMaskFlag.DEFERRED_CHAT);
    }

    @Override
    public IRcsChatMessage sendMessage(String text) {
        return this.mSingleSessionSendHelper.sendMessage(text);
    }

    @Override
    public IRcsChatMessage sendMessage(Geoloc geoloc) {
        return this.mSingleSessionSendHelper.sendMessage(geoloc);
    }

    /**
     * Compares the size with the configured one-to-one limit, where equal counts as allowed. With
     * a limit of 1000, a size of 1000 returns false, while 1001 shows a message and returns true.
     */
    boolean isMessageSizeTooLarge(int size) {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "isMessageSizeTooLarge, size: " + size, LoggerTopic.MODULE);
        int oneToOneChatMessageMaxLength = this.mChatConfiguration.getOneToOneChatMessageMaxLength();
        if (size <= oneToOneChatMessageMaxLength) {
            return false;
        }
        displayMessage("Message (Size: " + size + ") is larger than MaxSize1To1: " + oneToOneChatMessageMaxLength);
        return true;
    }

    @Override
    public void sendFtHttpInfo(MessageDataBuilder messageDataBuilder) {
        this.mSingleSessionSendHelper.sendFtHttpInfo(messageDataBuilder);
    }

    /**
     * Each call generates a fresh id, which is passed only to the adaptor and not stored in
     * mSessionId, and it also replaces mSelfMsrpInfo with the connection's initial MSRP info. When
     * geolocation push is authorised, the GEO_LOCATION_MSG flag is added before the invite, so the
     * flag is in the mask the adaptor sees.
     */
    protected void initMsrpConnection(SingleChatMode singleChatMode, IRcsChatMessage iRcsChatMessage) {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "initMsrpConnection");
        String sessionId = generateId(this.mSlotId);
        this.mSelfMsrpInfo = this.mTransferConnection.getInitialMsrpInfo();
        if (this.mChatConfiguration.getGeolocPushAuth()) {
            this.mBitMask.setChatBitMask(ChatBitMask.ChatBitMaskFlag.GEO_LOCATION_MSG);
        }
        switch (singleChatMode) {
            case CPM_MODE:
                this.mSessionAdaptor.initiateSingleCPMSession(this, sessionId, this.mSelfMsrpInfo, iRcsChatMessage);
                break;
            case STANDALONE:
                this.mSessionAdaptor.initiateStandaloneLargeSession(this, sessionId, this.mSelfMsrpInfo, iRcsChatMessage);
                break;
            // For any mode other than CPM or STANDALONE, only an error is logged and no session is
            // initiated.
            default:
                SLogger.err("[SESS]", Integer.valueOf(this.mSlotId), "SingleSessionMode was not defined !", LoggerTopic.MODULE);
                break;
        }
    }

    IRcsChatMessage sendPagerModeTextMessage(String text) {
        return this.mSingleSessionSendHelper.sendPagerModeTextMessage(text);
    }

    @Override
    public void resendMessage(String messageId) {
        this.mSingleSessionSendHelper.resendMessage(messageId);
    }

    @Override
    public ChatReasonCode getReasonCode() {
        return this.mReasonCode;
    }

    @Override
    public void setReasonCode(ChatReasonCode chatReasonCode) {
        this.mReasonCode = chatReasonCode;
    }

    @Override
    public boolean isRespondToDisplayReportsEnabled() {
        return this.mIsSendDisplayedReportEnabled;
    }

    @Override
    public void setRespondToDisplayReports(boolean enabled) {
        // The flag is persisted right away through the sync data, unlike setReasonCode, which
        // changes only the field in memory.
        this.mIsSendDisplayedReportEnabled = enabled;
        this.mGsmaSingleSessionSyncData.updateSessionTable();
    }

    @Override
    public boolean isComposing(ContactId contactId) {
        // Entries are stored as contact strings by onComposingNotification, so the lookup uses the
        // same toString form of the contact.
        return this.mIsComposingParticipants.contains(contactId.toString());
    }

    @Override
    public ChatLog.Message.Content.ReasonCode getGsmaReasonCode() {
        return this.mGsmaReasonCode;
    }

    @Override
    public void setGsmaReasonCode(ChatLog.Message.Content.ReasonCode reasonCode) {
        // The extended code is kept in step with the new reason code, overwriting any value set
        // earlier through setGsmaExtReasonCode.
        this.mGsmaReasonCode = reasonCode;
        this.mGsmaExtReasonCode = ChatLog.Message.ExtReasonCode.getEnumByInt(reasonCode.getInt());
    }

    @Override
    public IShannonContactId getSingleContact() {
        return this.mParticipantList.getSingleContactId();
    }

    @Override
    public void updateComposingStatus(boolean ongoing) {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "updateComposingStatus, ongoing: " + ongoing);
        this.mIsComposingManager.sendComposingStatus(ongoing);
    }

    @Override
    public void onComposingNotification(String state, String from) {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "onComposingNotification, state: " + state + ", from: " + from, LoggerTopic.MODULE);
        boolean isActive = state.toLowerCase(Locale.US).equals("active");
        String contact = getSingleContact().toString();
        if (isActive) {
            this.mIsComposingParticipants.add(contact);
            SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "Add: " + contact + " to isComposingParticipants list", LoggerTopic.MODULE);
        } else {
            this.mIsComposingParticipants.remove(contact);
            SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "Remove: " + contact + " from isComposingParticipants list", LoggerTopic.MODULE);
        }
        this.mChatListener.singleComposingEvent(this, isActive);
    }

    @Override
    public void setSingleContact(IShannonContactId iShannonContactId) {
        // A non-null contact is added as a new participant in AP_INVITE_QUEUED status, and a null
        // contact leaves the participant list unchanged.
        if (iShannonContactId != null) {
            this.mParticipantList.addParticipant(new Participant(this.mContext, this.mSlotId, iShannonContactId, ParticipantStatus.AP_INVITE_QUEUED));
        } else {
            SLogger.err("[SESS]", Integer.valueOf(this.mSlotId), "contact param is null, unable to set mParticipant.", LoggerTopic.MODULE);
        }
    }

    @Override
    public void setChatMode(ChatMode chatMode) {
        this.mChatMode = chatMode;
        // The new mode is written to the session table at once through the sync data.
        this.mGsmaSingleSessionSyncData.updateSessionTable();
    }

    @Override
    public void setGsmaExtReasonCode(ChatLog.Message.ExtReasonCode extReasonCode) {
        this.mGsmaExtReasonCode = extReasonCode;
    }

    @Override
    public ChatLog.Message.ExtReasonCode getGsmaExtReasonCode() {
        return this.mGsmaExtReasonCode;
    }

    // Moves all messages with this contact to the current chat id and deletes the sessions of the older chat ids
    void maintainLegacySession() {
        String conversationId = getConversationId();
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "maintainLegacySession, currentChatId: " + conversationId, LoggerTopic.MODULE);
        String contact = getSingleContact().getGsmaContactId().toString();
        ImsDbTable messageTable = ChatMessageTable.getInstance(this.mContext, this.mSlotId);
        IRcsSessionTable sessionTable = RcsSessionTable.getInstance(this.mContext, this.mSlotId);
        // The old chat ids must be read before the update below, because afterwards every message
        // row for this contact carries the current id.
        List<String> chatIds = messageTable.queryStringListByNonPrimaryKey("contact", contact, "chat_id", true);
        messageTable.updateSingleStringFieldWithNonPK("contact", contact, "chat_id", conversationId);
        // The current id is dropped from the list so that only stale sessions are deleted. For
        // example, if the contact has chat ids A, B and C and the current one is C, all messages
        // move to C and the sessions for A and B are removed.
        chatIds.removeIf(chatId -> chatId.equals(conversationId));
        sessionTable.deleteByConversationId(chatIds);
    }

    @Override
    public void terminateSipSession() {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "terminateSipSession");
        this.mSessionAdaptor.terminateSessionConnection(this);
    }

    /**
     * Goes through every cached message, but handlePendingMessage sends only those in QUEUED
     * status; the others stay in the cache.
     */
    protected void triggerPendingMessage() {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "triggerPendingMessage");
        // a copy: handlePendingMessage removes each message it sends from the cache
        for (IRcsChatMessage iRcsChatMessage : new java.util.ArrayList<>(this.mMessageCacheMap.values())) {
            handlePendingMessage(iRcsChatMessage);
        }
    }

    public void handlePendingMessage(IRcsChatMessage iRcsChatMessage) {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "checking messageList, MessageId: " + iRcsChatMessage.getMessageId() + ", GsmaMessageStatus: " + iRcsChatMessage.getGsmaMessageStatus() + ", ChatMode: " + iRcsChatMessage.getChatMode(), LoggerTopic.MODULE);
        // A QUEUED message is removed from the cache before transfer, so it is sent at most once
        // per trigger. Chatbot content goes through sendChatbotData, and all other content types
        // are sent as an MSRP data string.
        if (iRcsChatMessage.getGsmaMessageStatus() == ChatLog.Message.Content.Status.QUEUED) {
            SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "triggering message transfer, messageId: " + iRcsChatMessage.getMessageId(), LoggerTopic.MODULE);
            this.mMessageCacheMap.remove(iRcsChatMessage.getMessageId());
            if (iRcsChatMessage.getMessageContent().getContentType() == ContentType.CHATBOT) {
                this.mTransferConnection.sendChatbotData(iRcsChatMessage);
            } else {
                this.mTransferConnection.sendMsrpDataString(iRcsChatMessage);
            }
        }
    }

    @Override
    public void reTriggerPendingMessages() {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "reTriggerPendingMessages", LoggerTopic.MODULE);
        // Starts a new CPM invite with no message attached; the queued messages stay in the cache
        // until triggerPendingMessage runs.
        initMsrpConnection(SingleChatMode.CPM_MODE, null);
    }

    protected void handleInviteSipError(SessionResp sessionResp) {
        this.mSingleSessionErrorHandlingHelper.handleInviteSipError(sessionResp);
    }

    @Override
    public void sendRetryMessage() {
        this.mSingleSessionSendHelper.sendRetryMessage();
    }

    @Override
    public void generateImdnNotification(DispositionType dispositionType, IRcsChatMessage iRcsChatMessage) {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "generateImdnNotification, type: " + dispositionType + ", chatMessageId: " + iRcsChatMessage.getMessageId(), LoggerTopic.MODULE);
        // The number for the IMDN manager is set from the participant list's single contact on
        // every call, so each report is generated with the current contact.
        this.mImdnReportManager.setSelfNumber(this.mParticipantList.getSingleContactId().toString());
        this.mImdnReportManager.generateImdnMessage(dispositionType, iRcsChatMessage);
    }

    @Override
    public void onSessionIdleTimerExpired() {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "onSessionIdleTimerExpired, timer expired", LoggerTopic.MODULE);
        // The status is marked as timed out first, and then the SIP connection of the transfer
        // connection is terminated.
        setSessionStatus(SessionStatus.AIMS_RSC_SESSION_TIMED_OUT);
        this.mTransferConnection.terminateSipConnection();
    }

    @Override
    public boolean isAllowedToSendMessage() {
        // Single sessions put no precondition on sending, so this always returns true.
        return true;
    }

    @Override
    public void reportMessage(IRcsChatMessage iRcsChatMessage) {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "reportMessage for messageId: " + iRcsChatMessage.getMessageId(), LoggerTopic.MODULE);
        // Only when the operator matches Operators.TMOUS is the message text forwarded by SMS to
        // the number given in the call, after which the method returns. For any other operator it
        // only logs that reporting is not supported.
        if (Operators.isMatched(this.mContext, this.mSlotId, Operators.TMOUS)) {
            new SmsSender(this.mSlotId).sendMessage("7726", iRcsChatMessage.getMessageContent().getContent());
            return;
        }
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "Message Reporting not supported for this operator", LoggerTopic.MODULE);
    }


    /**
     * Replaces the helper that every delegating send method in this class uses, while the
     * error-handling helper stays the same.
     */
    public void setSingleSessionSendHelper(SingleSessionSendHelper singleSessionSendHelper) {
        this.mSingleSessionSendHelper = singleSessionSendHelper;
    }

}
