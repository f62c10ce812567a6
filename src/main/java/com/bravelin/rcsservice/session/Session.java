/*
 * Provides the shared behaviour of a chat session on top of SessionBase. It covers MSRP connection
 * setup, SMS and MMS fallback sending, composing indicators, retry after a large-message error,
 * and display (IMDN) reports for chat messages and file transfers. The constructors fill the base
 * state from another IRcsSession, from explicit values or from a SessionDataBuilder.
 * initConnectionModule then creates or fetches the per-slot collaborators that most other methods
 * use without null checks. Messages sent as MMS are marked QUEUED and kept in mMessageCacheMap,
 * and getQueuedMessages and handleStandaloneLargerError read them from there. Every display-report
 * path for chat messages goes through canSendDisplayedReport before anything is handed to the IMDN
 * report manager.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.SessionDataBuilder;
import com.bravelin.rcsservice.chat.chatmessage.MessageDataBuilder;
import com.bravelin.rcsservice.chat.chatmessage.RcsChatMessage;
import com.bravelin.rcsservice.chat.signalling.SessionResp;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask.ChatBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.MessageReadStatus;
import com.bravelin.rcsservice.datamodels.types.chat.MsrpConnectionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.RetryMethod;
import com.bravelin.rcsservice.datamodels.types.chat.SessionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.MessageContent;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.Status;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.gsma.chat.GsmaChatListenerHandler;
import com.bravelin.rcsservice.interfaces.chat.IMessageHelper;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IContactManager;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantManager;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileTransferInterface;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpCache;
import com.bravelin.rcsservice.interfaces.filetransfer.IMmsSender;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.IMessageControlAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.ISessionControlAdaptor;
import com.bravelin.rcsservice.interfaces.session.IFtSession;
import com.bravelin.rcsservice.interfaces.session.IModeSelector;
import com.bravelin.rcsservice.interfaces.session.IOperatorManager;
import com.bravelin.rcsservice.interfaces.session.IRcsSession;
import com.bravelin.rcsservice.interfaces.session.ISessionControlManager;
import com.bravelin.rcsservice.interfaces.session.ISessionHelper;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;
import com.bravelin.rcsservice.util.telephony.TelephonyEvent.Call.State;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;
import com.bravelin.rcsservice.util.telephony.TelephonyEvent;

abstract class Session extends SessionBase {
    /**
     * Messages are keyed by message id. LinkedHashMap keeps insertion order, so getQueuedMessages
     * returns messages in the order they were cached, and the synchronized wrapper makes single
     * put/remove calls thread-safe. Iterating over it still needs the map's own lock, which
     * getQueuedMessages takes.
     */
    protected Map<String, IRcsChatMessage> mMessageCacheMap = Collections.synchronizedMap(new LinkedHashMap<>());
    protected Set mIsComposingParticipants = new HashSet();

    /**
     * Copies every value from an existing session, including its mode selector, bit mask and both
     * MSRP infos, so the new object starts in the same state.
     */
    public Session(Context context, int slotId, IRcsSession session) {
        super(context, slotId, session.getConversationId(), session.getContributionId(), session.getSessionId(), session.getInReplyToContributionId(), session.getPAssertedService(), session.getDirection(), session.getSelfUri(), session.getFocusUri(), session.getTimestamp(), session.getSessionStatus(), session.getSessionType(), session.getParticipantList(), session.isSendDisplayedReportEnabled(), session.getModeSelector(), session.getChatMode(), session.getBitMask(), session.getSelfMsrpInfo(), session.getRemoteMsrpInfo());
    }

    /**
     * The mode selector comes from the slot's operator manager. Both MSRP infos start as null, so
     * triggerMsrpConnection can do nothing until handleInviteSipNoError stores a remote MsrpInfo.
     */
    public Session(Context context, int slotId, String conversationId, String contributionId, int sessionId, String inReplyToContributionId, String pAssertedService, Direction direction, String selfUri, String focusUri, RcsDateTime timestamp, SessionStatus sessionStatus, SessionType sessionType, IParticipantList participantList, boolean isSendDisplayedReportEnabled, ChatMode chatMode, ChatBitMask chatBitMask) {
        super(context, slotId, conversationId, contributionId, sessionId, inReplyToContributionId, pAssertedService, direction, selfUri, focusUri, timestamp, sessionStatus, sessionType, participantList, isSendDisplayedReportEnabled, IOperatorManager.getInstance(context, slotId).getModeSelector(), chatMode, chatBitMask, null, null);
    }

    /**
     * Starts with a fresh ChatBitMask for the slot and no MSRP infos. It registers the participant
     * list only after super, because it reads mConversationId and mParticipantList, which the
     * super call has just set.
     */
    public Session(Context context, int slotId, int sessionId, SessionDataBuilder sessionDataBuilder) {
        super(context, slotId, sessionDataBuilder.mConversationId, sessionDataBuilder.mContributionId, sessionId, sessionDataBuilder.mInReplyToContributionId, sessionDataBuilder.mPAssertedService, sessionDataBuilder.mDirection, sessionDataBuilder.mSelfUri, sessionDataBuilder.mFocusUri, sessionDataBuilder.mTimestamp, sessionDataBuilder.mSessionStatus, sessionDataBuilder.mSessionType, sessionDataBuilder.mParticipantList, sessionDataBuilder.mIsSendDisplayedReportEnabled, sessionDataBuilder.mModeSelector, sessionDataBuilder.mChatMode, new ChatBitMask(slotId), null, null);
        IParticipantManager.getInstance(this.mContext, this.mSlotId).addParticipantList(this.mConversationId, this.mParticipantList);
    }

    /**
     * Must run before sendComposingStatus, isSessionActive, getTransferConnection users, the
     * idle-timer methods and the report paths, which all dereference these fields directly. The
     * TransferConnection, ImdnReportManager, IsComposingManager and SessionIdleTimerManager are
     * new per session and receive this session. The adaptors, chat listener and session manager
     * are per-slot instances fetched with getInstance.
     */
    protected void initConnectionModule() {
        this.mTransferConnection = new TransferConnection(this.mContext, this.mSlotId, this.mConversationId);
        this.mSessionAdaptor = ISessionControlAdaptor.getInstance(this.mContext, this.mSlotId);
        this.mMessageAdaptor = IMessageControlAdaptor.getInstance(this.mContext, this.mSlotId);
        this.mChatListener = GsmaChatListenerHandler.getInstance(this.mContext, this.mSlotId);
        this.mImdnReportManager = new ImdnReportManager(this.mContext, this.mSlotId, this);
        this.mSessionManager = ISessionControlManager.getInstance(this.mContext, this.mSlotId);
        this.mIsComposingManager = new IsComposingManager(this.mContext, this.mSlotId, this);
        this.mSessionIdleTimerManager = new SessionIdleTimerManager(this.mContext, this.mSlotId, this);
    }

    public IModeSelector getModeSelector() {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "getModeSelector");
        return this.mModeSelector;
    }

    public String getMyDisplayName() {
        return this.mCommonConfiguration.getMyDisplayName();
    }

    /**
     * Sets the same flag in two places: the session-wide mask and the message's own mask. The
     * message mask is read, updated and then set back on the message.
     */
    public void addBitMaskFlag(ChatBitMask.ChatBitMaskFlag field, IRcsChatMessage message) {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "addBitMaskFlag");
        this.mBitMask.setChatBitMask(field);
        ChatBitMask chatMessageBitMask = message.getChatBitMask();
        chatMessageBitMask.setChatBitMask(field);
        message.setChatBitMask(chatMessageBitMask);
    }

    /**
     * A null argument never clears a stored remote MsrpInfo; it only logs an error when none was
     * stored before. A non-null argument always replaces the stored one, so the latest INVITE
     * answer wins.
     */
    public void handleInviteSipNoError(MsrpInfo remoteMsrpInfo) {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "handleInviteSipNoError");
        if (remoteMsrpInfo == null) {
            if (this.mRemoteMsrpInfo == null) {
                SLogger.err("[SESS]", Integer.valueOf(this.mSlotId), "valid remote MsrpInfo absent. unable to continue.", LoggerTopic.ABNORMAL_EVENT);
                return;
            }
            return;
        }
        this.mRemoteMsrpInfo = remoteMsrpInfo;
    }

    /**
     * Opens MSRP to the remote endpoint saved by handleInviteSipNoError. If none was saved, it
     * only logs and no connection is attempted.
     */
    public void triggerMsrpConnection() {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "triggerMsrpConnection");
        if (this.mRemoteMsrpInfo == null) {
            SLogger.err("[SESS]", Integer.valueOf(this.mSlotId), "valid remote MsrpInfo absent. unable to continue.", LoggerTopic.ABNORMAL_EVENT);
        } else {
            this.mTransferConnection.openMsrpConnection(this.mRemoteMsrpInfo);
        }
    }

    /**
     * Unlike sendSMSMessage, the message keeps this session's own chat mode and direction and gets
     * a null transfer connection. The constructed RcsChatMessage is not stored by this method.
     */
    public void displayMessage(String displayContents) {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "displayMessage, displayContents: " + displayContents, LoggerTopic.MODULE);
        MessageDataBuilder messageDataBuilder = new MessageDataBuilder(this.mContext, this.mSlotId);
        messageDataBuilder.populateMessageData(this.mSessionId, this.mChatMode, new MessageContent(this.mSlotId, displayContents), this.mConversationId, this.mParticipantList, this.mDirection);
        new RcsChatMessage(this.mContext, this.mSlotId, messageDataBuilder, null);
    }

    public void sendFtHttpInfo(MessageDataBuilder builder) {
    }

    /**
     * Forces SMSMMS_MODE and OUTGOING whatever the session's mode and direction. The message is
     * sent through sendSmsText and is not put into mMessageCacheMap, so it never shows up in
     * getQueuedMessages.
     */
    public IRcsChatMessage sendSMSMessage(String text) {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "sendSMSMessage, text: " + text, LoggerTopic.MODULE);
        MessageDataBuilder messageDataBuilder = new MessageDataBuilder(this.mContext, this.mSlotId);
        messageDataBuilder.populateMessageData(this.mSessionId, ChatMode.SMSMMS_MODE, new MessageContent(this.mSlotId, text), this.mConversationId, this.mParticipantList, Direction.OUTGOING);
        IRcsChatMessage rcsChatMessage = new RcsChatMessage(this.mContext, this.mSlotId, messageDataBuilder, this.mTransferConnection);
        rcsChatMessage.sendSmsText(text);
        return rcsChatMessage;
    }

    /**
     * Builds the same kind of outgoing SMSMMS_MODE message as sendSMSMessage, then hands it to the
     * overload below, which sends and caches it.
     */
    public IRcsChatMessage sendMMS(String text) {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "sendMMS, text: " + text, LoggerTopic.MODULE);
        MessageDataBuilder messageDataBuilder = new MessageDataBuilder(this.mContext, this.mSlotId);
        messageDataBuilder.populateMessageData(this.mSessionId, ChatMode.SMSMMS_MODE, new MessageContent(this.mSlotId, text), this.mConversationId, this.mParticipantList, Direction.OUTGOING);
        RcsChatMessage rcsChatMessage = new RcsChatMessage(this.mContext, this.mSlotId, messageDataBuilder, this.mTransferConnection);
        sendMMS(rcsChatMessage);
        return rcsChatMessage;
    }

    /**
     * Switching the mode to SMSMMS_MODE before caching matters for handleStandaloneLargerError,
     * which only resends LARGE_MODE messages. A message already moved to MMS is therefore not
     * picked up again. The recipients passed to the sender are the participant list's string form,
     * and mSubject comes from the base state.
     */
    public void sendMMS(IRcsChatMessage chatMessage) {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "sendMMS, messageId: " + chatMessage.getMessageId(), LoggerTopic.MODULE);
        chatMessage.setTransferConnection(this.mTransferConnection);
        chatMessage.setChatMode(ChatMode.SMSMMS_MODE);
        IMmsSender.createWithParticipantList(this.mContext, this.mSlotId, this.mParticipantList, null, this.mConversationId).sendMessage(this.mParticipantList.toString(), chatMessage.getMessageContent().getContent(), this.mSubject);
        // Marked QUEUED and cached by id so getQueuedMessages can find it later. An existing cache
        // entry with the same id is overwritten.
        chatMessage.setGsmaMessageStatus(ChatLog.Message.Content.Status.QUEUED);
        this.mMessageCacheMap.put(chatMessage.getMessageId(), chatMessage);
    }

    public TransferConnection getTransferConnection() {
        return this.mTransferConnection;
    }

    /**
     * Returns true only when the slot's telephony profile exists and its call state is OFFHOOK. A
     * missing profile, UNSPECIFIED or any other state all give false.
     */
    public boolean isInCallState() {
        TelephonyInfo info = TelephonyProxy.get().getReceivable().getTelephonySubscriptionProfile(this.mSlotId);
        boolean isInCallState = false;
        if (info != null) {
            // The profile is read a second time here, and only this second result is checked
            // against the call states.
            TelephonyInfo callInfo = TelephonyProxy.get().getReceivable().getTelephonySubscriptionProfile(this.mSlotId);
            if (callInfo != null && callInfo.getCallState() != TelephonyEvent.Call.State.UNSPECIFIED) {
                if (callInfo.getCallState() == TelephonyEvent.Call.State.OFFHOOK) {
                    isInCallState = true;
                }
            } else {
                SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "isInCallState, info is null or Call State is UNKNOWN", LoggerTopic.ABNORMAL_EVENT);
            }
            if (callInfo != null) {
                SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "isInCallState, CallState: " + callInfo.getCallState() + ", Instate:" + isInCallState, LoggerTopic.MODULE);
            }
        }
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "isInCallState: " + isInCallState, LoggerTopic.MODULE);
        return isInCallState;
    }

    /**
     * A null contact is ignored. Otherwise the display name is stored under the contact's string
     * form.
     */
    public void updateDisplayName(IShannonContactId contact, String displayName) {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "updateDisplayName, contact: " + contact + ", displayName: " + displayName, LoggerTopic.MODULE);
        if (contact != null) {
            IContactManager.getInstance(this.mContext, this.mSlotId).setDisplayName(contact.toString(), displayName);
        }
    }

    public void onComposingNotification(String comStatus, String fromMsisdn) {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "onComposingNotification, state: " + comStatus + ", from: " + fromMsisdn, LoggerTopic.MODULE);
    }

    /**
     * The idle timer is restarted before the connection check, so a typing user keeps the session
     * from idling out even when nothing can be sent.
     */
    public void sendComposingStatus(String state, long refreshTimeout) {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "sendComposingStatus, state: " + state + ", refreshTimeout: " + refreshTimeout, LoggerTopic.MODULE);
        this.mSessionIdleTimerManager.restartSessionIdleTimer();
        // Composing notifications go only over an established MSRP connection. In any other
        // connection state the notification is dropped without error.
        if (this.mTransferConnection.getMsrpConnectionStatus() == MsrpConnectionStatus.CONNECTION_ESTABLISHED) {
            String composingIndicatorId = this.mTransferConnection.getMsrpSession().sendComposingNotification(refreshTimeout, ContentType.APPLICATION_IM_ISCOMPOSING_XML, state);
            // The returned indicator id is registered as in progress with a null value, because a
            // composing indicator has no chat message object behind it.
            this.mTransferConnection.getMessageInProgressList().put(composingIndicatorId, null);
        }
    }

    /**
     * The operator maps the error's response code to a RetryMethod. NO_OPERATION_REQUIRED and
     * CHECK_FURTHER_CONDITION only log, and FALLBACK_REQUIRED and RESEND_REQUIRED both resend as
     * MMS.
     */
    public void handleStandaloneLargerError(SessionResp resp) {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "handleStandaloneLargerError", LoggerTopic.MODULE);
        RetryMethod retryMethod = IOperatorManager.getInstance(this.mContext, this.mSlotId).getChatRetryMethod(resp.getResponseCode());
        switch (retryMethod) {
            case NO_OPERATION_REQUIRED:
            case CHECK_FURTHER_CONDITION:
                SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "retryMethod: " + retryMethod, LoggerTopic.MODULE);
                return;
            case FALLBACK_REQUIRED:
            case RESEND_REQUIRED:
                // Loops over the snapshot from getQueuedMessages, so removing entries from the
                // cache inside the loop is allowed.
                for (IRcsChatMessage chatMessage : getQueuedMessages()) {
                    if (chatMessage.getChatMode() == ChatMode.LARGE_MODE) {
                        // Example: cached id "a" is QUEUED and in LARGE_MODE. sendMMS switches it
                        // to SMSMMS_MODE and puts "a" back into the cache, and the next line
                        // removes "a", so after a fallback the message is no longer cached. Queued
                        // messages in other modes are only logged and stay in the cache.
                        sendMMS(chatMessage);
                        this.mMessageCacheMap.remove(chatMessage.getMessageId());
                    } else {
                        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "messageId: " + chatMessage.getMessageId() + ", chatMode: " + chatMessage.getChatMode() + ", status: " + chatMessage.getGsmaMessageStatus(), LoggerTopic.MODULE);
                    }
                }
                return;
            default:
                SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "Invalid retry method", LoggerTopic.ABNORMAL_EVENT);
                return;
        }
    }

    public void generateFtHttpImdnNotification(DispositionType type, String imdnMessageId, IFtHttp fileTransfer) {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "generateFtHttpImdnNotification, type: " + type + ", imdnMsgId: " + imdnMessageId + ", transferID: " + fileTransfer.getTransferId(), LoggerTopic.MODULE);
        // With display reports disabled, DELIVERY_DISPLAY_NOTIFICATION is reduced to
        // DELIVERY_NOTIFICATION, a plain DISPLAY_NOTIFICATION is dropped, and any other type
        // passes through unchanged.
        if (!canSendDisplayedReport().booleanValue()) {
            if (type == DispositionType.DELIVERY_DISPLAY_NOTIFICATION) {
                SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "Display report disabled, sending delivery only");
                type = DispositionType.DELIVERY_NOTIFICATION;
            } else if (type == DispositionType.DISPLAY_NOTIFICATION) {
                SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "Display report disabled");
                return;
            }
        }
        initListenerModule();
        // The CPIM To URI of the remote MSRP info is used as this side's number, so
        // mRemoteMsrpInfo must already be set when this is called.
        this.mImdnReportManager.setSelfNumber(this.mRemoteMsrpInfo.getCpimToUri());
        this.mImdnReportManager.generateImdnMessageForFtHttp(type, imdnMessageId, fileTransfer);
    }

    public void updateDisplayStatus() {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "updateDisplayStatus");
        if (canSendDisplayedReport().booleanValue()) {
            // A new DisplayReportManager replaces any previous one on each call, and only when
            // display reports are allowed.
            this.mDisplayReportManager = new DisplayReportManager(this.mContext, this.mSlotId, this);
            this.mDisplayReportManager.sendDisplayReport();
        }
    }

    /**
     * Active means the MSRP connection is established. Other states, such as a connection not yet
     * opened, count as inactive.
     */
    public boolean isSessionActive() {
        return this.mTransferConnection.getMsrpConnectionStatus() == MsrpConnectionStatus.CONNECTION_ESTABLISHED;
    }

    /**
     * In this class it only logs. Every report path calls it first, so a subclass can override it
     * to prepare listeners before reports are built.
     */
    public void initListenerModule() {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "initListenerModule");
    }

    /**
     * A report is sent only when reports are allowed, the message asked for one
     * (DISPLAY_NOTIFICATION_REQD) and it is not yet read. The message is then marked READ anyway,
     * so a second call for the same id sends nothing. An unknown id returns before anything is
     * marked.
     */
    public void sendDisplayReport(String messageId) {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "sendDisplayReport for messageId: " + messageId, LoggerTopic.MODULE);
        initListenerModule();
        IRcsChatMessage chatMessage = IMessageHelper.getInstance(this.mContext, this.mSlotId).getRcsChatMessage(messageId);
        if (chatMessage == null) {
            SLogger.err("[SESS]", Integer.valueOf(this.mSlotId), "unable to retrieve chatMessage for messageId: " + messageId, LoggerTopic.MODULE);
            return;
        }
        ChatBitMask bitMask = chatMessage.getChatBitMask();
        if (canSendDisplayedReport().booleanValue() && bitMask.getChatBitMaskField(ChatBitMask.ChatBitMaskFlag.DISPLAY_NOTIFICATION_REQD) && !chatMessage.isRead()) {
            SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "sending Display Report for messageId: " + messageId, LoggerTopic.MODULE);
            generateImdnNotification(DispositionType.DISPLAY_NOTIFICATION, chatMessage);
        }
        chatMessage.setReadStatus(MessageReadStatus.READ);
    }

    /**
     * Keys are message or transfer ids. The value "CHAT" selects the chat path, and any other
     * value, null included, is treated as a file transfer. Example: for {m1: "CHAT", t1: "FT"}
     * with t1 in the FT HTTP cache, m1 goes to chatMessageList if eligible and t1 to ftHttpList.
     * The aggregated IMDN call is made once, even when all three lists are empty.
     */
    public void sendAggregatedDisplayReport(HashMap reports) {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "sendAggregatedDisplayReport with reports " + reports.size(), LoggerTopic.MODULE);
        initListenerModule();
        List<IRcsChatMessage> chatMessageList = new ArrayList();
        List<IFileTransferInterface> ftHttpList = new ArrayList();
        List<IFileTransferInterface> ftMsrpList = new ArrayList();
        // The map is raw, so keys are turned into strings with toString. A HashMap gives no
        // iteration order, so the order within each list is not fixed.
        for (Map.Entry entry : (Set<Map.Entry>) reports.entrySet()) {
            String messageId = entry.getKey().toString();
            if ("CHAT".equals(entry.getValue())) {
                IRcsChatMessage chatMessage = IMessageHelper.getInstance(this.mContext, this.mSlotId).getRcsChatMessage(messageId);
                // An unknown chat id is skipped, so the rest of the batch is still reported.
                if (chatMessage == null) {
                    SLogger.err("[SESS]", Integer.valueOf(this.mSlotId), "unable to retrieve chatMessage for messageId : " + messageId, LoggerTopic.MODULE);
                    continue;
                }
                ChatBitMask bitMask = chatMessage.getChatBitMask();
                // Chat entries pass the same eligibility check as sendDisplayReport. File transfer
                // entries below are added without checking canSendDisplayedReport.
                if (canSendDisplayedReport().booleanValue() && bitMask.getChatBitMaskField(ChatBitMask.ChatBitMaskFlag.DISPLAY_NOTIFICATION_REQD) && !chatMessage.isRead()) {
                    SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "sending Display Report for messageId " + messageId, LoggerTopic.MODULE);
                    chatMessageList.add(chatMessage);
                }
                chatMessage.setReadStatus(MessageReadStatus.READ);
            } else {
                // A transfer found in the FT HTTP cache is reported over HTTP and the session
                // lookup is skipped. Only ids missing from that cache fall through to the MSRP
                // file-transfer sessions.
                IFtHttp ftHttp = IFtHttpCache.getInstance(this.mSlotId).getFtHttp(messageId);
                if (ftHttp != null) {
                    SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "sending Display Report for FtHttp, transferId : " + messageId, LoggerTopic.MODULE);
                    ftHttpList.add(ftHttp);
                    continue;
                }
                ftMsrpList = addToFtSessionMessageList(ftMsrpList, messageId);
            }
        }
        this.mImdnReportManager.generateAggregatedImdnMessage(DispositionType.DISPLAY_NOTIFICATION, chatMessageList, ftHttpList, ftMsrpList);
    }

    /**
     * Appends to the given list in place and returns that same list, so the caller's reassignment
     * keeps the same object. An id with no file-transfer session leaves the list unchanged and
     * logs an error.
     */
    public List addToFtSessionMessageList(List ftMsrpList, String transferId) {
        IFtSession ftSession = ISessionHelper.getInstance(this.mContext, this.mSlotId).getRcsFtSessionForReports(transferId);
        if (ftSession != null) {
            SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "sending Display Report for FtSession, transferId : " + transferId, LoggerTopic.MODULE);
            ftMsrpList.add(ftSession);
        } else {
            SLogger.err("[SESS]", Integer.valueOf(this.mSlotId), "Cannot send display report, cache is null", LoggerTopic.ABNORMAL_EVENT);
        }
        return ftMsrpList;
    }

    /**
     * Both levels must agree: the configuration's global respond-to-display-reports switch, then
     * this session's own flag. The result is a boxed Boolean but is never null here, so callers
     * can use booleanValue directly.
     */
    public Boolean canSendDisplayedReport() {
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "canSendDisplayedReport");
        if (!this.mChatConfiguration.isRespondToDisplayReportsEnabled()) {
            SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "GeneralSendDisplayEnabled is turned off by user");
            return Boolean.valueOf(false);
        } else if (this.mIsSendDisplayedReportEnabled) {
            return Boolean.valueOf(true);
        } else {
            SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "mIsSendDisplayedReportEnabled is turned off by user. SendDisplayedReport is turn of for this chat: " + getConversationId());
            return Boolean.valueOf(false);
        }
    }

    /**
     * Tries the FT HTTP cache first and the file-transfer sessions second; the first match sends
     * its own report and the method returns. No canSendDisplayedReport check is made here. If
     * neither lookup finds the id, it only logs an error.
     */
    public void sendFtDisplayReport(String transferId) {
        boolean hasFtSession = false;
        SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "sendFtDisplayReport: " + transferId);
        initListenerModule();
        IFileTransferInterface ftHttp = IFtHttpCache.getInstance(this.mSlotId).getFtHttp(transferId);
        if (ftHttp != null) {
            SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "sending Display Report for FtHttp, transferId: " + transferId, LoggerTopic.MODULE);
            ftHttp.sendDisplayReport();
            return;
        }
        IFileTransferInterface ftSession = ISessionHelper.getInstance(this.mContext, this.mSlotId).getRcsFtSessionForReports(transferId);
        if (ftSession != null) {
            hasFtSession = true;
        }
        if (hasFtSession) {
            SLogger.dbg("[SESS]", Integer.valueOf(this.mSlotId), "sending Display Report for FtSession, transferId: " + transferId, LoggerTopic.MODULE);
            ftSession.sendDisplayReport();
            return;
        }
        SLogger.err("[SESS]", Integer.valueOf(this.mSlotId), "Cannot send display report, cache is null", LoggerTopic.ABNORMAL_EVENT);
    }

    /**
     * Copies the QUEUED messages while holding the map's lock, because walking a synchronized
     * map's values is only safe under that lock. The caller gets an independent list in insertion
     * order and may change the cache while walking it.
     */
    public Collection<IRcsChatMessage> getQueuedMessages() {
        Collection<IRcsChatMessage> result = new ArrayList<>();
        synchronized (this.mMessageCacheMap) {
            for (IRcsChatMessage chatMessage : this.mMessageCacheMap.values()) {
                if (chatMessage.getGsmaMessageStatus() == ChatLog.Message.Content.Status.QUEUED) {
                    result.add(chatMessage);
                }
            }
        }
        return result;
    }

    public String generateId(int nSlotId) {
        // Uses the low 64 bits of a random UUID. Long.toHexString treats them as unsigned and
        // drops leading zeros, so the id has no minus sign and is at most 16 hex digits, fewer
        // when the top digits are zero. nSlotId is used only for the log line.
        String id = Long.toHexString(UUID.randomUUID().getLeastSignificantBits());
        SLogger.dbg("[SESS]", Integer.valueOf(nSlotId), "Generated ID: " + id);
        return id;
    }

    /**
     * These three methods only delegate to the SessionIdleTimerManager created in
     * initConnectionModule. sendComposingStatus also restarts the same timer.
     */
    public void initSessionIdleTimer() {
        this.mSessionIdleTimerManager.initSessionIdleTimer();
    }

    public void restartSessionIdleTimer() {
        this.mSessionIdleTimerManager.restartSessionIdleTimer();
    }

    public void stopSessionIdleTimer() {
        this.mSessionIdleTimerManager.stopSessionIdleTimer();
    }
}
