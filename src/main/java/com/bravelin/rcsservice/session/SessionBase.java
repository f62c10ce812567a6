/*
 * Abstract base that holds the shared state of one RCS session: its identifiers, direction, URIs,
 * status, type, participants, chat mode, bit mask and the local and remote MSRP endpoint details,
 * along with per-slot configuration and collaborator references. The constructor looks up per-slot
 * singletons, fixes the session id, copies its arguments, and only then calls initConnectionModule
 * so each subclass can build its connection pieces from fully populated fields. Most other members
 * are plain accessors that implement IRcsSession, and the setters let callers change session state
 * after construction.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.SessionStatus;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatType;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.gsma.chat.GsmaChatListenerHandler;
import com.bravelin.rcsservice.interfaces.ICommonConfiguration;
import com.bravelin.rcsservice.interfaces.chat.IChatConfiguration;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.IMessageControlAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.ISessionControlAdaptor;
import com.bravelin.rcsservice.interfaces.session.IImdnReportHandler;
import com.bravelin.rcsservice.interfaces.session.IModeSelector;
import com.bravelin.rcsservice.interfaces.session.IRcsSession;
import com.bravelin.rcsservice.interfaces.session.ISessionControlManager;
import com.bravelin.rcsservice.interfaces.session.ISessionIdManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

/**
 * This class defines each session and keeps the common information and related
 * method to control the session.
 **/
abstract class SessionBase implements IRcsSession{
    /**
     * Log tag passed to SLogger together with the slot id, so log lines can be told apart per
     * slot.
     */
    protected final static String TAG = "[SESS]";
    /**
     * Set once in the constructor and never changed afterwards, since no setter exists; it is
     * either the caller's id or one newly allocated for this slot.
     */
    int mSessionId;
    /**
     * Read and written through getSessionStatus and setSessionStatus.
     */
    SessionStatus mCpSessionStatus;
    String mConversationId;
    String mContributionId;
    String mInReplyToContributionId;
    Direction mDirection;
    String mSelfUri;
    /**
     * Filled from the remoteUri constructor argument, then exposed through getFocusUri and
     * setFocusUri.
     */
    String mFocusUri;
    String mPAssertedService;
    RcsDateTime mTimestamp;
    SessionType mSessionType;
    IParticipantList mParticipantList;
    IModeSelector mModeSelector;
    ChatMode mChatMode;
    boolean mIsSendDisplayedReportEnabled;
    String mSubject;
    GroupChatType mGroupChatType;

    ChatBitMask mBitMask;
    /**
     * Local and remote MSRP endpoint details; both can be swapped after construction through their
     * setters.
     */
    MsrpInfo mSelfMsrpInfo;
    MsrpInfo mRemoteMsrpInfo;

    /**
     * Stays false unless setFtHttpSession is called, because the constructor never touches it.
     */
    boolean mFtHttpSession = false;
    protected Context mContext;
    /**
     * Selects which per-slot singletons the constructor fetches for configuration and session id
     * allocation.
     */
    protected int mSlotId;
    ICommonConfiguration mCommonConfiguration;
    IChatConfiguration mChatConfiguration;
    ISessionIdManager mSessionIdManager;
    /** Used for managing the sessions */
    ISessionControlManager mSessionManager;
    /** Used for managing the message for the adaptor */
    IMessageControlAdaptor mMessageAdaptor;
    /** Used for managing the session for the adaptor */
    ISessionControlAdaptor mSessionAdaptor;
    /** Listener handler for GSMA chat */
    GsmaChatListenerHandler mChatListener;
    /** Used for controlling the transfer connection */
    TransferConnection mTransferConnection;
    /** Used for controlling the IMDN feature */
    ImdnReportManager mImdnReportManager;
    /**
     * These managers, like the transfer connection, IMDN manager, listener and adaptors above, are
     * never assigned in this class, so they hold null until a subclass sets them.
     */
    IsComposingManager mIsComposingManager;
    DisplayReportManager mDisplayReportManager;
    SessionIdleTimerManager mSessionIdleTimerManager;

    /**
     * Pass Integer.MIN_VALUE as sessionId to request a fresh id; any other value, including zero
     * or a negative, is stored as given.
     */
    public SessionBase(Context context, int slotId, String conversationId, String contributionId,
            int sessionId, String inReplyToContributionId, String pAssertedService,
            Direction direction, String selfUri, String remoteUri,
            RcsDateTime timestamp, SessionStatus sessionStatus,
            SessionType sessionType, IParticipantList participantList, boolean isSendDisplayedReportEnabled,
            IModeSelector modeSelector,
            ChatMode chatMode, ChatBitMask bitMask,
            MsrpInfo selfMsrpInfo, MsrpInfo remoteMsrpInfo) {
        mContext = context;
        mSlotId = slotId;
        // The per-slot lookups run first because session id allocation below depends on the slot.
        mCommonConfiguration = ICommonConfiguration.getInstance(context, slotId);
        mChatConfiguration = IChatConfiguration.getInstance(mContext, mSlotId);
        mSessionIdManager = ISessionIdManager.getInstance(mSlotId);
        mConversationId  = conversationId;
        mContributionId = contributionId;

        // Integer.MIN_VALUE means no session id was given, so a new one is allocated
        if (sessionId == Integer.MIN_VALUE) {
            // For example, a reloaded session passes its stored id and keeps it, while a new
            // session passes Integer.MIN_VALUE and gets the next id from this slot's manager.
            mSessionId = ISessionIdManager.getInstance(mSlotId).getSessionId();
            SLogger.dbg(TAG, mSlotId, "new sessionId: " + mSessionId);
        } else {
            mSessionId = sessionId;
        }
        mInReplyToContributionId = inReplyToContributionId;
        mPAssertedService = pAssertedService;
        mDirection = direction;
        mSelfUri = selfUri;
        // The remote party's URI is stored as the focus URI, because there is no separate remote
        // URI field.
        mFocusUri = remoteUri;
        mTimestamp = timestamp;
        mCpSessionStatus = sessionStatus;
        mSessionType = sessionType;
        mParticipantList = participantList;
        mIsSendDisplayedReportEnabled = isSendDisplayedReportEnabled;
        mModeSelector = modeSelector;
        mChatMode = chatMode;
        mBitMask = bitMask;

        mSelfMsrpInfo = selfMsrpInfo;
        mRemoteMsrpInfo = remoteMsrpInfo;
        // This call must stay last so the subclass sees every field above already set. By Java
        // rules, the subclass's own field initializers have not run yet at this point, so the
        // subclass should rely only on state set by this constructor.
        initConnectionModule();
    }

    /** abstract method for initializing the connection modules, called at the end of the constructor */
    abstract void initConnectionModule();

    /**
     * Fixed from construction onward; this class has no way to reassign it.
     */
    @Override
    public int getSessionId() {
        return mSessionId;
    }

    @Override
    public String getConversationId() {
        return mConversationId;
    }

    @Override
    public void setConversationId(String conversationId) {
        // Replaces the value as given, with no check for null or empty.
        mConversationId = conversationId;
    }

    @Override
    public String getContributionId() {
        return mContributionId;
    }

    @Override
    public void setContributionId(String contributionId) {
        mContributionId = contributionId;
    }

    @Override
    public String getInReplyToContributionId() {
        return mInReplyToContributionId;
    }

    /**
     * Not part of IRcsSession, so only code that holds the concrete type can call it.
     */
    public void setInReplyToContributionId(String inReplyToContributionId) {
        mInReplyToContributionId = inReplyToContributionId;
    }

    @Override
    public Direction getDirection() {
        return mDirection;
    }

    @Override
    public void setDirection(Direction direction) {
        this.mDirection = direction;
    }

    @Override
    public String getSelfUri() {
        return mSelfUri;
    }

    @Override
    public void setSelfUri(String selfUri) {
        mSelfUri = selfUri;
    }

    @Override
    public String getFocusUri() {
        return mFocusUri;
    }

    @Override
    public void setFocusUri(String focusUri) {
        this.mFocusUri = focusUri;
    }

    @Override
    public String getPAssertedService() {
        return mPAssertedService;
    }

    @Override
    public void setPAssertedService(String pAssertedService) {
        mPAssertedService = pAssertedService;
    }

    @Override
    public SessionStatus getSessionStatus() {
        return mCpSessionStatus;
    }

    @Override
    public void setSessionStatus(SessionStatus sessionStatus) {
        mCpSessionStatus = sessionStatus;
    }

    @Override
    public RcsDateTime getTimestamp() {
        return mTimestamp;
    }

    @Override
    public void setTimestamp(RcsDateTime timestamp) {
        mTimestamp = timestamp;
    }

    @Override
    public SessionType getSessionType() {
        return mSessionType;
    }

    @Override
    public void setSessionType(SessionType sessionType) {
        mSessionType = sessionType;
    }

    @Override
    public IParticipantList getParticipantList() {
        return mParticipantList;
    }

    @Override
    public void setParticipantList(IParticipantList participantList) {
        this.mParticipantList = participantList;
    }

    @Override
    public ChatMode getChatMode() {
        return mChatMode;
    }


    @Override
    public void setChatMode(ChatMode chatMode) {
        this.mChatMode = chatMode;
    }

    @Override
    public ChatBitMask getBitMask() {
        return mBitMask;
    }

    /**
     * Not declared by IRcsSession, unlike getBitMask.
     */
    public void setBitMask(ChatBitMask bitMask) {
        mBitMask = bitMask;
    }

    @Override
    public MsrpInfo getSelfMsrpInfo() {
        return mSelfMsrpInfo;
    }

    /**
     * Not declared by IRcsSession, unlike setRemoteMsrpInfo, so the local MSRP details can be
     * replaced only through the concrete type.
     */
    public void setSelfMsrpInfo(MsrpInfo msrpInfo) {
        mSelfMsrpInfo = msrpInfo;
    }

    @Override
    public MsrpInfo getRemoteMsrpInfo() {
        return mRemoteMsrpInfo;
    }

    @Override
    public void setRemoteMsrpInfo(MsrpInfo msrpInfo) {
        mRemoteMsrpInfo = msrpInfo;
    }

    public boolean isFtHttpSession() {
        return mFtHttpSession;
    }

    /**
     * Flags the session as using HTTP file transfer; nothing in this class reads the flag except
     * isFtHttpSession.
     */
    public void setFtHttpSession(boolean ftHttpSession) {
        this.mFtHttpSession = ftHttpSession;
    }

    @Override
    public boolean isSendDisplayedReportEnabled() {
        return mIsSendDisplayedReportEnabled;
    }

    /**
     * Replaces the value supplied at construction; not declared by IRcsSession.
     */
    public void setIsSendDisplayedReportEnabled(boolean isSendDisplayedReportEnabled) {
        mIsSendDisplayedReportEnabled = isSendDisplayedReportEnabled;
    }

    /**
     * Hands out the IMDN manager through its handler interface; the result is null unless a
     * subclass has assigned mImdnReportManager.
     */
    @Override
    public IImdnReportHandler getImdnReportHandler() {
        return mImdnReportManager;
    }
}
