/*
 * Models one group chat session: it holds group state (host, GSMA state and reason codes, subject,
 * icon, type, bit mask, a temporary participant list) and hands most work to three helper objects
 * that each keep a reference back to this session. Both constructors copy state from a builder or
 * from arguments, build the helpers in initHelpers, then register network listeners keyed by the
 * session id in initListenerModule. The setters for session status, GSMA state, reason code,
 * subject and icon save the change through the sync-data object, while host, type, bit mask and
 * retry mode change only in memory. Helpers must be built before updateGroupChatBitMask or any
 * syncing setter runs, because those calls go through helper fields.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;
import android.net.Uri;

import com.garvivan.services.rcs.Geoloc;
import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.chat.SessionDataBuilder;
import com.bravelin.rcsservice.chat.chatmessage.MessageDataBuilder;
import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask.ChatBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.MsrpConnectionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.SessionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.participant.ParticipantStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.GroupChat.ExtReasonCode;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.GroupChat.ReasonCode;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.GroupChat.State;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatIcon;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatMode;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatType;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.filetransfer.FtHttpRetry;
import com.bravelin.rcsservice.gsma.chat.GsmaChatListenerHandler;
import com.bravelin.rcsservice.gsma.chat.ext.ChatIntentExt;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipant;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.dbsync.groupsession.IGsmaGroupSessionSyncData;
import com.bravelin.rcsservice.interfaces.session.IGroupSession;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.GroupChat;

/**
 *
 * Represents the logic of a group chat session.
 * This class handles all the operation related to group chat session.
 * The operations inherit from {@link Session} mainly involve
 * <ul><li>How to receive {@link IRcsChatMessage}
 * from {@link GroupSessionSvcMsrpListener}</li>
 * <li>How to send group chat related notifications from {@link GsmaChatListenerHandler} to
 * client</li></ul>
 *
 */

class GroupSession extends Session implements IGroupSession {

    static final int MAX_ATT_RETRY = 3;
    static final int MAX_TMOUS_RETRY = 3;
    static final int STANDALONE_PAGER_LARGER_SIZE = 1300;

    /**
     * Forwards a participant to GsmaChatListenerHandler.groupParticipantStatusChanged together
     * with this session; the Consumer is raw, so the argument is cast to IParticipant and anything
     * else fails with ClassCastException.
     */
    Consumer participantStatusNotifier;

    /**
     * Built in initHelpers with this session as owner; most public methods here just forward to
     * one of these three objects.
     */
    GroupSessionHelper mGroupSessionHelper;
    GroupSessionSendMessageOperation mSendMessageOperation;
    GroupSessionParticipantOperation mParticipantOperation;
    /**
     * Starts as UNSPECIFIED and is overwritten only by the builder constructor or
     * setGsmaReasonCode, which also recomputes mGsmaReasonCodeExt from the same integer value.
     */
    protected GroupChat.ReasonCode mGsmaReasonCode = GroupChat.ReasonCode.UNSPECIFIED;
    protected IGsmaGroupSessionSyncData mGsmaGroupSessionSyncData;
    protected String mHost;
    protected GroupChat.State mGsmaState;
    /**
     * Derived from the integer value of mGsmaReasonCode by the builder constructor and
     * setGsmaReasonCode; the argument-list constructor leaves it at UNSPECIFIED.
     */
    protected GroupChat.ExtReasonCode mGsmaReasonCodeExt =
            GroupChat.ExtReasonCode.UNSPECIFIED;
    protected boolean mIsManagementData = true;
    protected FtHttpRetry mFtHttpRetry;
    /**
     * Created empty in both constructors and returned as-is by getTempParticipantList.
     */
    protected IParticipantList mTempParticipantList;
    protected GroupChatIcon mIcon;
    /**
     * Plain flag read and written through getRetryMode and setRetryMode; changing it is not saved.
     */
    protected boolean mRetryMode = false;

    boolean  mTerminateAfterAdminChange;

    /**
     * Initialize a new group chat session
     *
     * @param context Application context.
     * @param slotId Device slot id.
     * @param sessionBuilder The session data.
     */
    public GroupSession(Context context, int slotId, SessionDataBuilder sessionBuilder) {
        // Uses Integer.MIN_VALUE as the base message id, the same value the argument-list
        // constructor passes to the superclass.
        this(context, slotId, Integer.MIN_VALUE, sessionBuilder);
    }

    /**
     * Initialize a new group chat session
     *
     * @param context Application context.
     * @param slotId Device slot id.
     * @param baseMessageId The base message id.
     * @param sessionBuilder The session data.
     */
    public GroupSession(Context context, int slotId, int baseMessageId,
            SessionDataBuilder sessionBuilder) {
        super(context, slotId, baseMessageId, sessionBuilder);
        SLogger.dbg("[SESS]", mSlotId, "Constructor, SessionDataBuilder");
        // Assigned after super() because the lambda captures this, mContext and mSlotId, which the
        // superclass constructor sets up.
        participantStatusNotifier = (participant) -> GsmaChatListenerHandler
                .getInstance(mContext, mSlotId).groupParticipantStatusChanged((IGroupSession) this
                        , (IParticipant) participant);
        mTempParticipantList = IParticipantList.createEmpty(context, mSlotId);
        mCpSessionStatus = sessionBuilder.mSessionStatus;
        mHost = sessionBuilder.mHost;
        mGsmaState = sessionBuilder.mGsmaGroupState;
        mGsmaReasonCode = sessionBuilder.mGsmaGroupReasonCode;
        // The extended reason code is looked up by the integer of the builder's reason code, so
        // the two stay paired from the start.
        mGsmaReasonCodeExt = GroupChat.ExtReasonCode.getEnumByInt(mGsmaReasonCode.getInt());
        mSubject = sessionBuilder.mSubject;
        mIcon = sessionBuilder.mIcon;
        mGroupChatType = sessionBuilder.mGroupChatType;
        // initHelpers must come first: updateGroupChatBitMask forwards to mGroupSessionHelper,
        // which would still be null otherwise and throw NullPointerException.
        initHelpers();
        updateGroupChatBitMask();
        initListenerModule();
    }

    /**
     * Initialize a new group chat session
     *
     * @param context Application context.
     * @param slotId Device slot id.
     * @param bitMask Chat bit mask of the session
     * @param subject A string that represents the group chat
     * @param icon The icon of the group chat
     * @param host The host of current session
     * @param conversationId The conversation identifier of group chat session
     * @param participantList The list of participant in this session
     * @param contributionId The contribution identifier
     * @param inReplyToContributionId The contribution identifier this session replies to
     * @param pAssertedService The P-Asserted-Service of the session
     * @param direction Direction of the session
     * @param selfUri The self URI of this session
     * @param focusUri The focus URI of this session
     * @param timestamp The timestamp of this session
     * @param chatSessionStatus The status of the Session
     * @param sessionType The session type
     * @param gsmaState The GSMA state of the group chat
     * @param groupChatMode Chat mode
     * @param groupChatType Group chat type
     * @param sendDisplayedReport Whether displayed reports are sent for this session
     */
    public GroupSession(Context context, int slotId, ChatBitMask bitMask,
            String subject, GroupChatIcon icon, String host, String conversationId,
            IParticipantList participantList, String contributionId, String inReplyToContributionId,
            String pAssertedService, Direction direction, String selfUri, String focusUri,
            RcsDateTime timestamp, SessionStatus chatSessionStatus,
            SessionType sessionType, GroupChat.State gsmaState, ChatMode groupChatMode,
            GroupChatType groupChatType, boolean sendDisplayedReport) {

        // Passes Integer.MIN_VALUE as the base message id and hands the participant list, chat
        // mode and bit mask to the superclass.
        super(context, slotId, conversationId, contributionId, Integer.MIN_VALUE, inReplyToContributionId,
                pAssertedService, direction, selfUri, focusUri, timestamp, chatSessionStatus,
                sessionType, participantList, sendDisplayedReport, groupChatMode, bitMask);

        participantStatusNotifier = (participant) -> GsmaChatListenerHandler
                .getInstance(mContext, mSlotId).groupParticipantStatusChanged((IGroupSession) this
                        , (IParticipant) participant);
        mTempParticipantList = IParticipantList.createEmpty(context, mSlotId);
        SLogger.dbg("[SESS]", mSlotId, "Constructor");
        mBitMask = bitMask;
        mSubject = subject;
        mIcon = icon;
        mGroupChatType = groupChatType;
        mHost = host;
        mGsmaState = gsmaState;
        // Unlike the builder constructor, this path does not call updateGroupChatBitMask, so the
        // supplied bit mask is kept as given.
        initHelpers();
        initListenerModule();
    }

    /**
     * Builds the helpers that the facade methods forward to; the sync-data object must exist
     * before any setter calls updateGroupSession or updateSessionTable.
     */
    private void initHelpers() {
        mFtHttpRetry = new FtHttpRetry(mSlotId);
        mGroupSessionHelper = new GroupSessionHelper(mContext, mSlotId, this);
        mSendMessageOperation = new GroupSessionSendMessageOperation(mContext, mSlotId, this);
        mParticipantOperation = new GroupSessionParticipantOperation(mContext, mSlotId, this);
        mGsmaGroupSessionSyncData = IGsmaGroupSessionSyncData.create(mContext, mSlotId, this);
    }

    @Override
    public void initListenerModule() {
        SLogger.dbg("[SESS]", mSlotId, "initListenerModule");
        // The MSRP listener is added only when the transfer connection has none yet, so an
        // existing one is kept; the three listeners below are added every time this runs.
        if (mTransferConnection.getSvcMsrpInterface() == null) {
            mTransferConnection.addSvcMsrpInterface(
                    new GroupSessionSvcMsrpListener(mContext, mSlotId, this));
        }
        // Registered under mSessionId; releaseSessionConnection later removes this listener and
        // the session listener by the same key.
        mMessageAdaptor.addMessageNetworkListener
                (mSessionId, new GroupSessionMessageNetworkListener(mContext, mSlotId, this));
        mSessionAdaptor.addSessionNetworkListener
                (mSessionId, new GroupSessionNetworkListener(mContext, mSlotId, this));
        mSessionAdaptor.addGroupManageNetworkListener
                (mSessionId, new GroupManagementNetworkListener(mContext, mSlotId, this));
    }

    void updateGroupChatBitMask() {
        mGroupSessionHelper.updateGroupChatBitMask();
    }

    @Override
    public SessionStatus getSessionStatus() {
        return mCpSessionStatus;
    }

    /**
     * Besides storing the status, saves the group session through the sync-data object.
     */
    @Override
    public void setSessionStatus(SessionStatus sessionStatus) {
        mCpSessionStatus = sessionStatus;
        mGsmaGroupSessionSyncData.updateGroupSession();
    }

    @Override
    public String getHost() {
        return mHost;
    }

    /**
     * Stored in memory only; unlike setSubject or setIcon, no sync call follows.
     */
    @Override
    public void setHost(String host) {
        mHost = host;
    }

    @Override
    public void initiateGroupSession() {
        mGroupSessionHelper.initiateGroupSession();
    }

    /**
     * Resumes an existing group chat session.
     *
     * @param idleTimerSeconds Value handed to the session helper for resuming.
     */
    @Override
    public void resumeGroupSession(int idleTimerSeconds) {
        // Forwards the idle timer value unchanged to the helper.
        mGroupSessionHelper.resumeGroupSession(idleTimerSeconds);
    }

    /**
     * Send one geo location message
     * @param message the chat message to send
     * @return the sent message
     */
    protected IRcsChatMessage sendGeoMessage(IRcsChatMessage message) {
        return mSendMessageOperation.sendGeoMessage(message);
    }

    @Override
    public void onComposingNotification(String state, String from) {
        mGroupSessionHelper.onComposingNotification(state, from);
    }

    @Override
    public void updateComposingStatus(boolean isTyping) {
        SLogger.dbg("[SESS]", mSlotId, "updateComposingStatus, ongoing: " + isTyping,
                LoggerTopic.MODULE);
        mIsComposingManager.sendComposingStatus(isTyping);
    }

    /**
     * Builds a new list, so callers cannot change mIsComposingParticipants through it; each
     * element is cast to String and wrapped in a ContactId, and the result is empty when nobody is
     * composing.
     */
    @Override
    public List getComposers() {
        SLogger.dbg("[SESS]", mSlotId, "getComposers, mIsComposingParticipants: "
                + mIsComposingParticipants, LoggerTopic.MODULE);
        List composingParticipants = new ArrayList<>();
        mIsComposingParticipants.forEach(
                participant -> composingParticipants.add(new ContactId((String)participant))
        );
        return composingParticipants;
    }

    @Override
    public int getMaxParticipants() {
        return mParticipantOperation.getMaxParticipants();
    }

    @Override
    public boolean isForbiddenToChangeParticipants() {
        return mParticipantOperation.isForbiddenToChangeParticipants();
    }

    @Override
    public boolean isForbiddenToInviteParticipants() {
        return mParticipantOperation.isForbiddenToInviteParticipants();
    }

    @Override
    public void inviteParticipants(List participants) {
        mParticipantOperation.inviteParticipants(participants);
    }

    @Override
    public void removeParticipants(List participants) {
        mParticipantOperation.removeParticipants(participants);
    }

    /**
     * Forwards the raw list to the participant operation; this session itself only exposes
     * mTempParticipantList through getTempParticipantList.
     */
    void populateTempParticipantList(List participants) {
        mParticipantOperation.populateTempParticipantList(participants);
    }

    @Override
    public void leave() {
        mGroupSessionHelper.leave();
    }

    @Override
    public void leave(ContactId contact) {
        mGroupSessionHelper.leave(contact);
    }

    @Override
    public boolean isAdmin() {
        return mGroupSessionHelper.isAdmin();
    }

    @Override
    public IRcsChatMessage sendMessage(Geoloc geoloc) {
        return mSendMessageOperation.sendMessage(geoloc);
    }

    @Override
    public IRcsChatMessage sendMessage(String message) {
        return mSendMessageOperation.sendMessage(message);
    }

    @Override
    public void sendMessage(IRcsChatMessage message) {
        mSendMessageOperation.sendMessage(message);
    }

    /**
     * Synchronized on this session so concurrent callers, including reTriggerPendingMessages, run
     * MSRP connection setup one at a time.
     */
    synchronized void initMsrpConnection(IRcsChatMessage message) {
        mSendMessageOperation.initMsrpConnection(message);
    }

    @Override
    public GroupChat.State getGsmaState() {
        return mGsmaState;
    }

    /**
     * The debug log calls gsmaState.getInt(), so a null state throws before the field changes;
     * otherwise the new state is saved through updateGroupSession.
     */
    @Override
    public void setGsmaState(GroupChat.State gsmaState) {
        SLogger.dbg("[SESS]", mSlotId, "setGsmaState, gsmaState: " + gsmaState.getInt());
        mGsmaState = gsmaState;
        mGsmaGroupSessionSyncData.updateGroupSession();
    }

    @Override
    public GroupChat.ReasonCode getGsmaReasonCode() {
        return mGsmaReasonCode;
    }

    /**
     * Keeps both reason codes paired: the extended code is looked up by the same integer,
     * setGsmaExtReasonCode notifies the chat listener, and only then is the group session saved.
     * For example, ABORTED_BY_INACTIVITY in onSessionIdleTimerExpired takes that path.
     */
    @Override
    public void setGsmaReasonCode(GroupChat.ReasonCode reasonCode) {
        mGsmaReasonCode = reasonCode;
        setGsmaExtReasonCode(GroupChat.ExtReasonCode.getEnumByInt(mGsmaReasonCode.getInt()));
        mGsmaGroupSessionSyncData.updateGroupSession();
    }

    @Override
    public GroupChat.ExtReasonCode getGsmaReasonCodeExt() {
        return mGsmaReasonCodeExt;
    }

    /**
     * Notifies mChatListener.groupOnStateChangedExt but does not save; saving happens only when
     * this is reached through setGsmaReasonCode.
     */
    @Override
    public void setGsmaExtReasonCode(GroupChat.ExtReasonCode reasonCodeExt) {
        mGsmaReasonCodeExt = reasonCodeExt;
        mChatListener.groupOnStateChangedExt(this);
    }

    /**
     * Reads the bit mask through the helper, while setBitMask writes mBitMask directly.
     */
    @Override
    public ChatBitMask getBitMask() {
        return mGroupSessionHelper.getBitMask();
    }

    @Override
    public void setBitMask(ChatBitMask bitMask) {
        SLogger.dbg("[SESS]", mSlotId, "setBitMask");
        mBitMask = bitMask;
    }

    /**
     * Removes only the message and session listeners by mSessionId; the group-management listener
     * and MSRP interface added in initListenerModule stay registered.
     */
    @Override
    public void releaseSessionConnection() {
        SLogger.dbg("[SESS]", mSlotId, "releaseSessionConnection", LoggerTopic.MODULE);
        mMessageAdaptor.removeMessageNetworkListener(mSessionId);
        mSessionAdaptor.removeSessionNetworkListener(mSessionId);
    }

    @Override
    public boolean isDeferredSession() {
        return mBitMask.contains(ChatBitMask.ChatBitMaskFlag.DEFERRED_CHAT);
    }

    @Override
    public void sendNewImSessionResponse() {
        SLogger.dbg("[SESS]", mSlotId, "sendNewImSessionResponse", LoggerTopic.MODULE);
        // Caches the transfer connection's initial MSRP info and sets MSRP_INFO_IN only when that
        // info is non-null; the response is sent in both cases.
        mSelfMsrpInfo = mTransferConnection.getInitialMsrpInfo();
        if (mSelfMsrpInfo != null) {
            mBitMask.setChatBitMask(ChatBitMask.ChatBitMaskFlag.MSRP_INFO_IN);
        }
        mTransferConnection.respondNewImSession(this);
    }

    @Override
    public String getSubject() {
        return mSubject;
    }

    /**
     * Sets the field directly and saves it; updateSubject, by contrast, goes through the helper.
     */
    @Override
    public void setSubject(String subject) {
        mSubject = subject;
        mGsmaGroupSessionSyncData.updateGroupSession();
    }

    @Override
    public void reTriggerPendingMessages() {
        SLogger.dbg("[SESS]", mSlotId, "reTriggerPendingMessages", LoggerTopic.MODULE);
        // A null message asks initMsrpConnection to set up the connection without handing it a new
        // message.
        initMsrpConnection(null);
    }

    @Override
    public boolean isRespondToDisplayReportsEnabled() {
        SLogger.dbg("[SESS]", mSlotId, "isRespondToDisplayReportsEnabled: "
                + mIsSendDisplayedReportEnabled, LoggerTopic.MODULE);
        return mIsSendDisplayedReportEnabled;
    }

    /**
     * Saved through updateSessionTable, not updateGroupSession like the other syncing setters.
     */
    @Override
    public void setRespondToDisplayReports(boolean enabled) {
        mIsSendDisplayedReportEnabled = enabled;
        mGsmaGroupSessionSyncData.updateSessionTable();
    }

    void onAdminChange(SipResponseCode statusCode, String newAdminId) {
        mGroupSessionHelper.onAdminChange(statusCode, newAdminId);
    }

    /**
     * Broadcasts the current GSMA state and reason code for this conversation id, read at call
     * time.
     */
    void broadcastStatusUpdate() {
        SLogger.dbg("[SESS]", mSlotId, "broadcastStatusUpdate");
        ChatIntentExt.sendGroupChatStatusUpdate(mContext, mSlotId, getConversationId(),
                getGsmaState(), getGsmaReasonCode());
    }

    void updateSubject(String newSubject) {
        mGroupSessionHelper.updateSubject(newSubject);
    }

    void updateIcon(GroupChatIcon newIcon) {
        mGroupSessionHelper.updateIcon(newIcon);
    }
    void broadcastSubjectUpdate() {
        ChatIntentExt.sendGroupChatSubjectUpdate(mContext, mSlotId, getConversationId(), getSubject());
    }

    /**
     * Reads mIcon directly, so a null icon throws NullPointerException here; getIcon, by contrast,
     * goes through the helper.
     */
    void broadcastIconUpdate() {
        ChatIntentExt.sendGroupChatIconUpdate(mContext, mSlotId, getConversationId(),
                mIcon.getUriString());
    }

    @Override
    public void sendFtHttpInfo(MessageDataBuilder msgBuilder) {
        mSendMessageOperation.sendFtHttpInfo(msgBuilder);
    }

    @Override
    public IParticipantList getTempParticipantList() {
        return mTempParticipantList;
    }

    /**
     * Resets the group chat mode and type and stops the idle timer before ending the SIP session,
     * then marks the MSRP connection CLOSED.
     */
    @Override
    public void terminateSipSession() {
        SLogger.dbg("[SESS]", mSlotId, "terminateSipSession", LoggerTopic.MODULE);
        mModeSelector.resetGroupChatModeAndType();
        mSessionIdleTimerManager.stopSessionIdleTimer();
        mSessionAdaptor.terminateSessionConnection(this);
        mTransferConnection.setMsrpConnectionStatus(MsrpConnectionStatus.CLOSED);
    }

    @Override
    public void updateSessionType() {
        SLogger.dbg("[SESS]", mSlotId, "updateSessionType", LoggerTopic.MODULE);
        // Only GROUP_SESSION mode, as the mode selector computes it from the current participants,
        // gives GROUP; every other mode gives ONE_TO_MANY.
        if (mModeSelector.getGroupChatMode(mParticipantList) == GroupChatMode.GROUP_SESSION) {
            mSessionType = SessionType.GROUP;
        } else {
            mSessionType = SessionType.ONE_TO_MANY;
        }
    }

    @Override
    public boolean getRetryMode() {
        return mRetryMode;
    }

    @Override
    public void setRetryMode(boolean retryMode) {
        mRetryMode = retryMode;
    }

    @Override
    public boolean isOpenGroupChat() {
        // A chat counts as open whenever IS_CLOSED_GROUP_CHAT is absent from the bit mask.
        boolean isClosed = mBitMask.contains(ChatBitMask.ChatBitMaskFlag.IS_CLOSED_GROUP_CHAT);
        SLogger.dbg("[SESS]", mSlotId, "isClosedGroupChat: " + isClosed, LoggerTopic.MODULE);
        return !isClosed;
    }

    @Override
    public void changeAdmin(ContactId contact) {
        mGroupSessionHelper.changeAdmin(contact);
    }

    @Override
    public boolean updateGroupChatIcon(Uri icon) {
        return mGroupSessionHelper.updateGroupChatIcon(icon);
    }

    @Override
    public boolean updateGroupChatSubject(String subject) {
        return mGroupSessionHelper.updateGroupChatSubject(subject);
    }

    @Override
    public GroupChatIcon getIcon() {
        return mGroupSessionHelper.getIcon();
    }

    @Override
    public void setIcon(GroupChatIcon icon) {
        mIcon = icon;
        mGsmaGroupSessionSyncData.updateGroupSession();
    }

    @Override
    public GroupChatType getGroupChatType() {
        return mGroupChatType;
    }

    @Override
    public void setGroupChatType(GroupChatType type) {
        mGroupChatType = type;
    }

    @Override
    public void participantStatusMessage(ParticipantStatus status, List affectedParticipants) {
        mParticipantOperation.participantStatusMessage(status, affectedParticipants);
    }

    @Override
    public void participantAdminMessage(boolean isLeaving, List newAdmins) {
        mParticipantOperation.participantAdminMessage(isLeaving, newAdmins);
    }

    @Override
    public void participantNameChangeMessage(IParticipant affected) {
        mParticipantOperation.participantNameChangeMessage(affected);
    }

    @Override
    public boolean isActiveSession() {
        return mGroupSessionHelper.isActiveSession();
    }

    @Override
    public void addMessagesToQueue(List queuedMessages) {
        mGroupSessionHelper.addMessagesToQueue(queuedMessages);
    }

    @Override
    public void resendQueuedMessages() {
        mGroupSessionHelper.resendQueuedMessages();
    }

    @Override
    public void generateImdnNotification(final DispositionType notification,
            final IRcsChatMessage message) {
        // The log reads message.getMessageId(), so a null message throws before any IMDN report is
        // generated.
        SLogger.dbg("[SESS]", mSlotId, "generateImdnNotification, type: " + notification
                + ", chatMessageId: " + message.getMessageId());
        mImdnReportManager.generateImdnMessage(notification, message);
    }

    @Override
    public boolean isAllowedToSendMessage() {
        return mSendMessageOperation.isAllowedToSendMessage();
    }

    @Override
    public void onSessionIdleTimerExpired() {
        SLogger.dbg("[SESS]", mSlotId, "onSessionIdleTimerExpired, timer expired",
                LoggerTopic.MODULE);
        // Each setter saves on its own, so the group session is saved three times; the reason code
        // step also notifies the listener with the matching extended code before the SIP
        // connection is terminated.
        setGsmaState(GroupChat.State.ABORTED);
        setGsmaReasonCode(GroupChat.ReasonCode.ABORTED_BY_INACTIVITY);
        setSessionStatus(SessionStatus.AIMS_RSC_SESSION_TIMED_OUT);
        mTransferConnection.terminateSipConnection();
    }
}
