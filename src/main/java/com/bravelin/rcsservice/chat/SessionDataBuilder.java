/*
 * Collects the attributes of one chat, chatbot, group or file-transfer session in public fields
 * that other code reads after a call. There is one shared instance per SIM slot, created and
 * cached by getInstance. Each prepare method fills the fields for a session this device starts,
 * and each incoming method fills them from values taken off the network. Every method overwrites
 * only a subset of the fields, so any field it leaves alone keeps the value from the previous call
 * on the same slot. Outgoing paths get a fresh conversation ID from a random UUID, and
 * generateContributionId derives the contribution ID from that conversation ID.
 */
package com.bravelin.rcsservice.chat;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.bravelin.rcsservice.chat.participant.Participant;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.ChatReasonCode;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.SessionStatus;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtBitMask;
import com.bravelin.rcsservice.datamodels.types.filetransfer.Operation;
import com.bravelin.rcsservice.datamodels.types.filetransfer.OperationFileDir;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.GroupChat;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.FtType;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatIcon;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatMode;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatType;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.interfaces.chat.IChatConfiguration;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipant;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.session.IModeSelector;
import com.bravelin.rcsservice.interfaces.session.IOperatorManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionDataBuilder {

    private static final String TAG = "[CHAT]";

    /**
     * Complete header lines, not bare URNs. The prepare and incoming methods copy one of these
     * into mPAssertedService according to the kind of session.
     */
    public static final String pAssertedService_PAGE =
            "P-Asserted-Service: urn:urn-7:3gpp-service.ims.icsi.oma.cpm.msg";
    public static final String pAssertedService_LARGE =
            "P-Asserted-Service: urn:urn-7:3gpp-service.ims.icsi.oma.cpm.largemsg";
    public static final String pAssertedService_SESSION =
            "P-Asserted-Service: urn:urn-7:3gpp-service.ims.icsi.oma.cpm.session";
    public static final String pAssertedService_FT =
            "P-Asserted-Service: urn:urn-7:3gpp-service.ims.icsi.oma.cpm.filetransfer";

    /**
     * Either a random UUID string made by a prepare method or the ID passed in by the caller; the
     * contribution ID is derived from it on outgoing paths.
     */
    public String mConversationId;
    /**
     * Outgoing paths derive this from mConversationId with generateContributionId, so it is null
     * if the conversation ID was null; incoming paths store the caller's value unchanged.
     */
    public String mContributionId;
    public String mPAssertedService;
    public ChatMode mChatMode;
    /**
     * Set to an empty string for every session this device starts; only the incoming methods store
     * a real value.
     */
    public String mInReplyToContributionId;
    public RcsDateTime mTimestamp;
    /**
     * Replaced as a whole by each prepare or incoming method and by setParticipant; no method here
     * adds to or edits an existing list.
     */
    public IParticipantList mParticipantList;
    public SessionStatus mSessionStatus;
    public ChatBitMask mBitMask;
    public String mFocusUri;
    public GroupChatIcon mIcon;

    public String mSubject;
    public ChatReasonCode mReasonCode;

    public SessionType mSessionType;
    public Direction mDirection;

    public String mDisplayName;

    public FtType mFtType;
    public FtBitMask mFtBitMask;
    /**
     * Cache of one builder per SIM slot, keyed by slot ID. It is a raw SparseArray, so getInstance
     * casts what it reads back.
     */
    public static final SparseArray sMe = new SparseArray();
    public String mHost;
    public String mSelfUri;
    public String mSipFromHeader;
    public String mSipToHeader;
    public ChatLog.Message.Content.ReasonCode mGsmaReasonCode;
    public GroupChat.State mGsmaGroupState;
    public GroupChat.ReasonCode mGsmaGroupReasonCode;
    public Operation mOperation;
    public OperationFileDir mOperationType;
    private final Context mContext;
    /**
     * Starts at -1 and becomes 1 only when either prepareDefaultFtData overload selects
     * FT_MSRP_LARGE. No method here sets it back, so once it is 1 it stays 1 for later sessions
     * built on the same slot instance.
     */
    public int mCopyControl = -1;
    private final IOperatorManager mManager;
    private final IChatConfiguration mChatConfiguration;
    /**
     * True after most methods; incomingSessionMt copies a caller-supplied flag instead, and
     * prepareDefaultMaapSessionData leaves it as it was.
     */
    public boolean mIsSendDisplayedReportEnabled;
    private final int mSlotId;
    public GroupChatType mGroupChatType;

    /**
     * Fetched again from the operator manager by most methods, so the mode decisions follow the
     * manager's current selector and not a cached one.
     */
    public IModeSelector mModeSelector;

    /**
     * Looks up the chat configuration and the operator manager once for the slot; every later call
     * on this instance uses these same two objects.
     */
    public SessionDataBuilder(Context context, int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mContext = context;
        mSlotId = slotId;
        mChatConfiguration = IChatConfiguration.getInstance(mContext, slotId);
        mManager = IOperatorManager.getInstance(context, mSlotId);
    }

    /**
     * Synchronized on the class, so two threads asking for the same new slot cannot both create a
     * builder. Once a slot has an entry, the context argument is ignored and the cached instance
     * is returned.
     */
    public static synchronized SessionDataBuilder getInstance(Context context, int slotId) {
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new SessionDataBuilder(context, slotId));
        }
        return (SessionDataBuilder) sMe.get(slotId);
    }

    /**
     * Sets up an outgoing one-to-one chat with a single participant. The chat mode and service
     * header depend on what the mode selector returns for that participant list.
     */
    public void prepareDefaultSingleData(@NonNull IShannonContactId contactId) {
        SLogger.dbg(TAG, mSlotId, "prepareDefaultSingleData, contact: " + contactId.toString(),
                LoggerTopic.MODULE);

        // A fresh UUID per call means each outgoing single chat gets its own conversation and
        // contribution IDs.
        mConversationId = UUID.randomUUID().toString();
        mContributionId = generateContributionId(mSlotId, mConversationId);

        IParticipant participantSelfUri =
                new Participant(mContext, mSlotId, contactId);
        mParticipantList = IParticipantList.withParticipant(mContext, mSlotId, participantSelfUri);
        mModeSelector = mManager.getModeSelector();

        // decide which chat mode to use (standalone, standard CPM)
        switch (mModeSelector.getSingleChatMode(mParticipantList)) {
            // CPM mode uses an MSRP session (the session service header); STANDALONE uses pager
            // mode (the page header).
            case CPM_MODE:
                mPAssertedService = pAssertedService_SESSION;
                mChatMode = ChatMode.SESSION_MODE;
                break;
            case STANDALONE:
                mPAssertedService = pAssertedService_PAGE;
                mChatMode = ChatMode.PAGE_MODE;
                break;
            // Any other mode value falls back to SMS/MMS. mPAssertedService is not assigned here,
            // so it keeps whatever the previous call on this instance left.
            default:
                mChatMode = ChatMode.SMSMMS_MODE;
                break;
        }

        mInReplyToContributionId = "";
        mTimestamp = new RcsDateTime();
        mSessionType = SessionType.ONE_TO_ONE;
        mReasonCode = ChatReasonCode.AIMS_RCS_CHAT_REASON_SUCCESS;
        mSessionStatus = SessionStatus.AIMS_RSC_EXT_NO_ERROR;
        // The own URI comes from the slot's chat configuration, whereas the chatbot path uses the
        // contact's string instead.
        mSelfUri = mChatConfiguration.getMyContactUri();
        mFocusUri = "";
        mGsmaReasonCode = ChatLog.Message.Content.ReasonCode.UNSPECIFIED;
        mDirection = Direction.IRRELEVANT;
        // A new bit mask per session, so flags from a previous session are not carried over.
        mBitMask = new ChatBitMask(mSlotId);
        mIsSendDisplayedReportEnabled = true;
    }

    /**
     * Sets up an outgoing chatbot session. It always uses session mode and the session header
     * without consulting the mode selector, and it does not touch mModeSelector or
     * mIsSendDisplayedReportEnabled.
     */
    public void prepareDefaultMaapSessionData(@NonNull IShannonContactId contactId) {
        SLogger.dbg(TAG, mSlotId,
                "prepareDefaultMaapSessionData, contact: " + contactId.toString(),
                LoggerTopic.MODULE);

        mConversationId = UUID.randomUUID().toString();
        mContributionId = generateContributionId(mSlotId, mConversationId);

        IParticipant participantMaapUri =
                new Participant(mContext, mSlotId, contactId);
        mParticipantList = IParticipantList
                .withParticipant(mContext, mSlotId, participantMaapUri);
        mPAssertedService = pAssertedService_SESSION;
        mChatMode = ChatMode.SESSION_MODE;
        mInReplyToContributionId = "";
        mTimestamp = new RcsDateTime();
        mSessionType = SessionType.CHATBOT;
        // Marks the participant object created above as a bot; this runs after it was handed to
        // withParticipant.
        participantMaapUri.setIsBot(true);
        mReasonCode = ChatReasonCode.AIMS_RCS_CHAT_REASON_SUCCESS;
        mSessionStatus = SessionStatus.AIMS_RSC_EXT_NO_ERROR;
        // The self URI here is taken from the contact ID's string form, not from getMyContactUri
        // as in the other prepare methods.
        mSelfUri = contactId.toString();
        mFocusUri = "";
        mGsmaReasonCode = ChatLog.Message.Content.ReasonCode.UNSPECIFIED;
        mDirection = Direction.IRRELEVANT;
        mBitMask = new ChatBitMask(mSlotId);
    }

    /**
     * Add a new FT outside of an IM session. Use this method to explicitly set the conversation-ID.
     *
     * @param conversationID the ID of the conversation, to which the FT is associated with or IS
     *                        the conversation in case of a 1to1 FT.
     * @param participantList the list of participants involved
     */
    public void prepareDefaultFtData(@NonNull String conversationID,
            @NonNull IParticipantList participantList) {
        // Keeps the caller's conversation ID but still derives a new contribution ID, so repeated
        // transfers in one conversation share the first 32 characters of a standard UUID-form ID
        // and differ in the last four.
        SLogger.dbg(TAG, mSlotId,
                "prepareDefaultFtData, conversationId: " + conversationID, LoggerTopic.MODULE);

        mConversationId = conversationID;
        mContributionId = generateContributionId(mSlotId, mConversationId);
        mInReplyToContributionId = "";
        mPAssertedService = pAssertedService_FT;
        mDirection = Direction.IRRELEVANT;
        mSelfUri = mChatConfiguration.getMyContactUri();
        mTimestamp = new RcsDateTime();
        mFocusUri = "";
        mFtBitMask = new FtBitMask(mSlotId);
        mChatMode = ChatMode.SESSION_MODE;
        mParticipantList = participantList;
        mModeSelector = mManager.getModeSelector();
        // The FT type must be known before the session type below, because the large-message case
        // changes both the session type and the copy control.
        mFtType = mModeSelector.getFtType(mParticipantList);
        mSessionStatus = SessionStatus.AIMS_RSC_EXT_NO_ERROR;
        mOperation = Operation.FT_CREATE;
        mOperationType = OperationFileDir.RCSSH_FTC_FILEDIR_SENDONLY;
        mSipToHeader = "temp value";
        mSipFromHeader = "temp value";
        // Starts as ONE_TO_ONE. For example, if the selector returns FT_MSRP_LARGE, it becomes
        // LARGE_ONE_TO_ONE and mCopyControl becomes 1; any other type leaves both the ONE_TO_ONE
        // value and the earlier copy control.
        mSessionType = SessionType.ONE_TO_ONE;
        if (mFtType == FtType.FT_MSRP_LARGE) {
            mSessionType = SessionType.LARGE_ONE_TO_ONE;
            mCopyControl = 1;
        }
        // This overload leaves mBitMask untouched, unlike the overload below, which creates a new
        // one.
        mIsSendDisplayedReportEnabled = true;
    }

    /**
     * Add a new FT outside of an IM session. Use this method to let the builder auto create a new
     * conversation-ID.
     *
     * @param participantList the list of participants involved
     */
    public void prepareDefaultFtData(@NonNull IParticipantList participantList) {
        // Same result as the overload taking a conversation ID, except the conversation ID is a
        // new random UUID and mBitMask is also recreated.
        SLogger.dbg(TAG, mSlotId, "prepareDefaultFtData");

        mConversationId = UUID.randomUUID().toString();
        mContributionId = generateContributionId(mSlotId, mConversationId);
        mInReplyToContributionId = "";
        mPAssertedService = pAssertedService_FT;
        mDirection = Direction.IRRELEVANT;
        mSelfUri = mChatConfiguration.getMyContactUri();
        mTimestamp = new RcsDateTime();
        mParticipantList = participantList;
        mFocusUri = "";
        mSessionType = SessionType.ONE_TO_ONE;
        mModeSelector = mManager.getModeSelector();

        mFtType = mModeSelector.getFtType(mParticipantList);
        // Same large-transfer rule as the other overload: FT_MSRP_LARGE switches to
        // LARGE_ONE_TO_ONE and sets copy control to 1.
        if (mFtType == FtType.FT_MSRP_LARGE) {
            mSessionType = SessionType.LARGE_ONE_TO_ONE;
            mCopyControl = 1;
        }
        mChatMode = ChatMode.SESSION_MODE;
        mFtBitMask = new FtBitMask(mSlotId);
        mSessionStatus = SessionStatus.AIMS_RSC_EXT_NO_ERROR;
        mOperation = Operation.FT_CREATE;
        mOperationType = OperationFileDir.RCSSH_FTC_FILEDIR_SENDONLY;
        mSipToHeader = "temp value";
        mSipFromHeader = "temp value";
        mBitMask = new ChatBitMask(mSlotId);
        mIsSendDisplayedReportEnabled = true;
    }

    /**
     * Add a FT to an existing IM/group conversation.
     *
     * @param conversationID the ID of the conversation, to which the FT is associated with
     * @param participantList the list of participants involved
     */
    public void prepareDefaultFtDataForGroupChat(@NonNull IParticipantList participantList,
            @NonNull String conversationID) {
        // For a transfer inside an existing conversation. It sets neither the session type nor the
        // copy control nor mBitMask, so those keep the values from the call that built the
        // surrounding chat, or from whatever ran last on this slot.
        SLogger.dbg(TAG, mSlotId, "prepareDefaultFtDataForGroupChat");

        mConversationId = conversationID;
        mContributionId = generateContributionId(mSlotId, mConversationId);
        mInReplyToContributionId = "";
        mPAssertedService = pAssertedService_FT;
        mDirection = Direction.IRRELEVANT;
        mSelfUri = mChatConfiguration.getMyContactUri();
        mTimestamp = new RcsDateTime();
        mParticipantList = participantList;
        mFocusUri = "";
        mFtBitMask = new FtBitMask(mSlotId);
        mModeSelector = mManager.getModeSelector();
        mFtType = mModeSelector.getFtType(mParticipantList);
        mChatMode = ChatMode.SESSION_MODE;
        mSessionStatus = SessionStatus.AIMS_RSC_EXT_NO_ERROR;
        mOperation = Operation.FT_CREATE;
        mOperationType = OperationFileDir.RCSSH_FTC_FILEDIR_SENDONLY;
        mSipToHeader = "temp value";
        mSipFromHeader = "temp value";
        mIsSendDisplayedReportEnabled = true;
    }

    /**
     * Sets up a new outgoing group chat; this device becomes host, and image may be null because
     * it carries no NonNull annotation.
     */
    public void prepareDefaultGroupData(@NonNull IParticipantList participantList,
            @NonNull String subject, Uri image) {
        SLogger.dbg(TAG, mSlotId, "prepareDefaultGroupData");

        mConversationId = UUID.randomUUID().toString();
        mContributionId = generateContributionId(mSlotId, mConversationId);
        // decide which chat mode to use (standalone pager, CPM)
        mPAssertedService = pAssertedService_PAGE;
        // The header assigned just above is overwritten in both branches below, so the choice
        // depends only on the selector's group mode.
        mModeSelector = mManager.getModeSelector();
        // ONE_TO_N sends one pager message per recipient (PAGE_MODE, ONE_TO_MANY); every other
        // group mode uses a real MSRP group session (SESSION_MODE, GROUP).
        if (mModeSelector.getGroupChatMode(participantList) == GroupChatMode.ONE_TO_N) {
            mPAssertedService = pAssertedService_PAGE;
            mChatMode = ChatMode.PAGE_MODE;
            mSessionType = SessionType.ONE_TO_MANY;
        } else {
            mPAssertedService = pAssertedService_SESSION;
            mChatMode = ChatMode.SESSION_MODE;
            mSessionType = SessionType.GROUP;
        }
        // Uses the conversation ID just generated, so it must run after the UUID is assigned
        // above.
        mGroupChatType = mModeSelector.getGroupChatType(mConversationId, participantList);

        mInReplyToContributionId = "";
        mTimestamp = new RcsDateTime();
        mParticipantList = participantList;
        mReasonCode = ChatReasonCode.AIMS_RCS_CHAT_REASON_SUCCESS;
        mSessionStatus = SessionStatus.AIMS_RSC_EXT_NO_ERROR;
        mSelfUri = mChatConfiguration.getMyContactUri();
        mFocusUri = "";
        mGsmaGroupReasonCode = GroupChat.ReasonCode.UNSPECIFIED;
        mDirection = Direction.IRRELEVANT;
        // The creator is the host, so the host is the device's own URI read on the line above;
        // reversing the two lines would copy the previous session's URI.
        mHost = mSelfUri;
        mSubject = subject;
        // Built from the given image URI, which may be null.
        mIcon = GroupChatIcon.createFromUri(mContext, mSlotId, image);
        mGsmaGroupState = GroupChat.State.UNDEFINED;
        mBitMask = new ChatBitMask(mSlotId);
        mIsSendDisplayedReportEnabled = true;
    }

    /**
     * Stores an incoming pager message as a one-to-one session. All IDs, the timestamp, the bit
     * mask and the chat mode come from the caller; nothing is generated.
     */
    public void incomingStandalonePagerMt(
            @NonNull String conversationId,
            @NonNull String contributionId,
            @NonNull ChatMode chatMode,
            @NonNull String inReplyToContributionId,
            @NonNull RcsDateTime timestamp,
            @NonNull IParticipantList participantList,
            String focusUri,
            Direction direction,
            String host,
            ChatBitMask bitMask) {
        SLogger.dbg(TAG, mSlotId, "incomingStandalonePagerMt");

        mConversationId = conversationId;
        mContributionId = contributionId;
        mPAssertedService = pAssertedService_PAGE;
        mChatMode = chatMode;
        mInReplyToContributionId = inReplyToContributionId;
        mTimestamp = timestamp;
        mParticipantList = participantList;
        mSessionType = SessionType.ONE_TO_ONE;
        mReasonCode = ChatReasonCode.AIMS_RCS_CHAT_REASON_SUCCESS;
        mSessionStatus = SessionStatus.AIMS_RSC_EXT_NO_ERROR;
        mSelfUri = mChatConfiguration.getMyContactUri();
        mFocusUri = focusUri;
        mGsmaReasonCode = ChatLog.Message.Content.ReasonCode.UNSPECIFIED;
        mDirection = direction;
        mHost = host;
        mGsmaGroupState = GroupChat.State.UNDEFINED;
        // Keeps a reference to the caller's bit mask rather than creating a new one as the
        // outgoing paths do.
        mBitMask = bitMask;
        mIsSendDisplayedReportEnabled = true;
        mModeSelector = mManager.getModeSelector();
    }

    /**
     * Stores an incoming transfer. The timestamp is the local time of this call, not a value from
     * the message, and mFocusUri and mHost are left from earlier calls.
     */
    public void incomingFileTransfer(
            @NonNull String conversationID,
            @NonNull String contributionId,
            @NonNull String inReplyToContributionId,
            @NonNull IParticipantList participantList,
            @NonNull Direction direction,
            @NonNull SessionType sessionType,
            @NonNull String selfUri) {
        SLogger.dbg(TAG, mSlotId, "incomingFileTransfer");

        mConversationId = conversationID;
        mContributionId = contributionId;
        mPAssertedService = pAssertedService_FT;
        mInReplyToContributionId = inReplyToContributionId;
        mParticipantList = participantList;
        mTimestamp = new RcsDateTime();
        mDirection = direction;
        mSessionType = sessionType;
        mReasonCode = ChatReasonCode.AIMS_RCS_CHAT_REASON_SUCCESS;
        mChatMode = ChatMode.SESSION_MODE;
        mSessionStatus = SessionStatus.AIMS_RSC_EXT_NO_ERROR;
        mSelfUri = selfUri;
        mBitMask = new ChatBitMask(mSlotId);
        mFtBitMask = new FtBitMask(mSlotId);
        mGsmaReasonCode = ChatLog.Message.Content.ReasonCode.UNSPECIFIED;
        mGsmaGroupState = GroupChat.State.UNDEFINED;
        mIsSendDisplayedReportEnabled = true;
        // Refreshed last so later readers use the operator's current selector for this transfer.
        mModeSelector = mManager.getModeSelector();
    }

    public void incomingFileTransferLarge(
            @NonNull String conversationID,
            @NonNull String contributionId,
            @NonNull String inReplyToContributionId,
            @NonNull IParticipantList participantList,
            @NonNull Direction direction,
            @NonNull SessionType sessionType,
            @NonNull String selfUri) {
        SLogger.dbg(TAG, mSlotId, "incomingFileTransferLarge");

        // Must run first: incomingFileTransfer sets SESSION_MODE, and the next line overrides it
        // to LARGE_MODE.
        incomingFileTransfer(conversationID, contributionId, inReplyToContributionId,
                participantList, direction, sessionType, selfUri);
        mChatMode = ChatMode.LARGE_MODE;
    }

    /**
     * Shared body of the three public incoming session methods; they differ only in the header,
     * session type, group state, subject and host they pass.
     */
    private void incomingSessionMt(
            @NonNull String conversationID,
            @NonNull String contributionId,
            @NonNull String pAssertedService,
            @NonNull ChatMode chatMode,
            @NonNull SessionType sessionType,
            @NonNull ChatReasonCode chatReasonCode,
            @NonNull SessionStatus sessionStatus,
            @NonNull ChatBitMask chatBitMask,
            String inReplyToContributionId,
            @NonNull RcsDateTime timestamp,
            @NonNull IParticipantList participantList, String focusUri,
            @NonNull Direction direction,
            @NonNull GroupChat.State groupState,
            String chatSubject,
            boolean displayedReportEnabled,
            String host,
            String subject) {
        mConversationId = conversationID;
        mContributionId = contributionId;
        mPAssertedService = pAssertedService;
        mChatMode = chatMode;
        // Closed or open depends only on this flag. For example, a mask with IS_CLOSED_GROUP_CHAT
        // yields CLOSED_GROUPCHAT; without it the type is OPEN_GROUPCHAT, even for one-to-one and
        // chatbot sessions.
        boolean isClosedGroup = chatBitMask.contains(ChatBitMask.ChatBitMaskFlag.IS_CLOSED_GROUP_CHAT);
        mGroupChatType = isClosedGroup ? GroupChatType.CLOSED_GROUPCHAT : GroupChatType.OPEN_GROUPCHAT;
        mBitMask = chatBitMask;
        mInReplyToContributionId = inReplyToContributionId;
        mTimestamp = timestamp;
        mParticipantList = participantList;
        mSessionType = sessionType;
        mReasonCode = chatReasonCode;
        mSessionStatus = sessionStatus;
        mSelfUri = mChatConfiguration.getMyContactUri();
        mFocusUri = focusUri;
        mGsmaReasonCode = ChatLog.Message.Content.ReasonCode.UNSPECIFIED;
        mDirection = direction;
        mGsmaGroupState = groupState;
        // chatSubject goes to the display name, while the separate subject parameter goes to
        // mSubject below; group callers pass a null chatSubject, and the single and chatbot
        // callers pass a null subject.
        mDisplayName = chatSubject;
        mIsSendDisplayedReportEnabled = displayedReportEnabled;
        mModeSelector = mManager.getModeSelector();
        mGsmaGroupReasonCode = GroupChat.ReasonCode.UNSPECIFIED;
        mHost = host;
        mSubject = subject;
        // Incoming sessions never carry an icon URI here, so the icon is always created from null.
        mIcon = GroupChatIcon.createFromUri(mContext, mSlotId, null);
    }

    /**
     * Incoming chatbot session: session header, CHATBOT type, success codes, undefined group
     * state, and no host or subject.
     */
    public void incomingMaapSessionMt(
            @NonNull String conversationID,
            @NonNull String contributionId,
            @NonNull ChatMode chatMode,
            @NonNull ChatBitMask bitMask,
            String inReplyToContributionId,
            @NonNull RcsDateTime timestamp,
            @NonNull IParticipantList participantList,
            String focusUri,
            @NonNull Direction direction,
            String chatSubject) {
        SLogger.dbg(TAG, mSlotId, "incomingMaapSessionMt");

        incomingSessionMt(conversationID,
                contributionId,
                pAssertedService_SESSION,
                chatMode,
                SessionType.CHATBOT,
                ChatReasonCode.AIMS_RCS_CHAT_REASON_SUCCESS,
                SessionStatus.AIMS_RSC_EXT_NO_ERROR,
                bitMask,
                inReplyToContributionId,
                timestamp,
                participantList,
                focusUri,
                direction,
                GroupChat.State.UNDEFINED,
                chatSubject,
                true,
                null, null
        );
    }

    /**
     * Incoming one-to-one session; note that it passes the page header rather than the session
     * header.
     */
    public void incomingImSingleSessionMt(
            @NonNull String conversationID,
            @NonNull String contributionId,
            @NonNull ChatMode chatMode,
            @NonNull ChatBitMask bitMask,
            String inReplyToContributionId,
            @NonNull RcsDateTime timestamp,
            @NonNull IParticipantList participantList,
            String focusUri,
            @NonNull Direction direction,
            String chatSubject) {
        SLogger.dbg(TAG, mSlotId, "incomingImSingleSessionMt");

        incomingSessionMt(conversationID,
                contributionId,
                pAssertedService_PAGE,
                chatMode,
                SessionType.ONE_TO_ONE,
                ChatReasonCode.AIMS_RCS_CHAT_REASON_SUCCESS,
                SessionStatus.AIMS_RSC_EXT_NO_ERROR,
                bitMask,
                inReplyToContributionId,
                timestamp,
                participantList,
                focusUri,
                direction,
                GroupChat.State.UNDEFINED,
                chatSubject,
                true,
                null, null);
    }

    /**
     * Incoming group session: group state starts at INITIATING, and host and subject come from the
     * caller while the display name is null.
     */
    public void incomingImGroupSessionMt(
            @NonNull String conversationID,
            @NonNull String contributionId,
            @NonNull ChatMode chatMode,
            @NonNull ChatBitMask bitMask,
            String inReplyToContributionId,
            @NonNull RcsDateTime timestamp,
            @NonNull IParticipantList participantList,
            String focusUri,
            @NonNull Direction direction,
            String host,
            String subject) {
        SLogger.dbg(TAG, mSlotId, "incomingImGroupSessionMt");

        incomingSessionMt(conversationID,
                contributionId,
                pAssertedService_PAGE,
                chatMode,
                SessionType.GROUP,
                ChatReasonCode.AIMS_RCS_CHAT_REASON_SUCCESS,
                SessionStatus.AIMS_RSC_EXT_NO_ERROR,
                bitMask,
                inReplyToContributionId,
                timestamp,
                participantList,
                focusUri,
                direction,
                GroupChat.State.INITIATING,
                null,
                true,
                host,
                subject);
    }

    /**
     * Sets a single {@link IShannonContactId} and builds an {@link IParticipantList}.
     *
     * @param contactId ShannonContactId
     */
    public void setParticipant(IShannonContactId contactId) {
        // The contact's toString runs before anything else, so a null contact throws here and the
        // existing list stays unchanged.
        SLogger.dbg(TAG, mSlotId, "setParticipant, contactId: " + contactId.toString());

        List<IShannonContactId> contacts = new ArrayList<>();
        contacts.add(contactId);
        // Replaces the whole participant list with a one-element list built from the contact.
        this.mParticipantList = IParticipantList.fromContacts(mContext, mSlotId, contacts);
    }

    /**
     * Sets the direction of the message.
     * @param direction Outgoing, incoming
     */
    public void setDirection(Direction direction) {
        // Only the direction changes; the session type, IDs and participants stay as the last
        // prepare or incoming call left them.
        SLogger.dbg(TAG, mSlotId, "setDirection");
        mDirection = direction;
    }

    public void setSessionType(SessionType sessionType) {
        // Overrides whatever type the last prepare or incoming method chose, such as ONE_TO_ONE
        // for a transfer.
        mSessionType = sessionType;
    }

    // Keeps the conversation id except its last 4 characters and appends 4 random characters
    String generateContributionId(int slotId, String conversationId) {
        // A null conversation ID logs an error and returns null. A non-null ID needs at least four
        // characters; otherwise substring gets a negative end index and throws
        // StringIndexOutOfBoundsException.
        String contributionId = null;
        if (conversationId != null) {
            UUID uuid = UUID.randomUUID();

            // For a 36-character UUID string, the head is its first 32 characters. For example,
            // from 123e4567-e89b-12d3-a456-426614174000 the head is
            // 123e4567-e89b-12d3-a456-42661417.
            String printHead = conversationId.substring(0, conversationId.length() - 4);
            SLogger.dbg(TAG, slotId, "generateContributionId for " + conversationId
                    + " Print head: " + printHead, LoggerTopic.MODULE);

            // The tail is the first four characters of a new random UUID, which are always hex
            // digits, so the result keeps the input's length: 32 + 4 = 36 characters.
            String tailStr = uuid.toString().substring(0, 4);
            SLogger.dbg(TAG, slotId, "generateContributionId for " + conversationId
                    + " Print tail: " + tailStr, LoggerTopic.MODULE);

            contributionId = printHead.concat(tailStr);

        } else {
            SLogger.err(TAG, slotId,
                    "ConversationId parameter is invalid. Unable to generate ContributionId.",
                    LoggerTopic.ABNORMAL_EVENT);
        }

        return contributionId;
    }
}
