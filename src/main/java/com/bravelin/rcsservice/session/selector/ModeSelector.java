/*
 * Chooses, per SIM slot, how a message or file is sent: single chat mode, group chat mode and
 * type, and file transfer type. The constructor looks up per-slot registration and configuration
 * objects, and subclasses supply the participant-based decisions through the abstract methods.
 * Shared fields cache authorization flags, filled by refreshParameters, and hold the most recent
 * mode choices, which the gate methods isSingleChatPossible, isGroupChatPossible and isFtPossible
 * overwrite with SMS, MMS or FT_MMS fallbacks. getDefaultGroupChatMode refreshes the flags, checks
 * the group gate, then applies the user-preferred group mode read from test feature settings.
 */
package com.bravelin.rcsservice.session.selector;

import android.content.Context;

import com.bravelin.rcsservice.chat.participant.ParticipantCapability.CapabilityType;
import com.bravelin.rcsservice.chat.participant.ParticipantCapability.SupportType;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.gsma.MessagingMethod;
import com.bravelin.rcsservice.datamodels.types.session.FtType;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatMode;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatType;
import com.bravelin.rcsservice.datamodels.types.session.SingleChatMode;
import com.bravelin.rcsservice.datamodels.types.settings.UserPreferredMode;
import com.bravelin.rcsservice.interfaces.ICommonConfiguration;
import com.bravelin.rcsservice.interfaces.chat.IChatConfiguration;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantManager;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileTransferConfiguration;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.interfaces.session.IModeSelector;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.chat.participant.ParticipantCapability;

public abstract class ModeSelector implements IModeSelector {
    static final String TAG = "[SESS][MODE]";

    protected Context mContext;
    protected int mSlotId;

    IRcsRegistration mRcsRegistration;
    IConfPersistAccessible mCa;
    IFileTransferConfiguration mFileTransferConfiguration;
    protected IChatConfiguration mChatConfiguration;
    protected ICommonConfiguration mCommonConfiguration;

    /**
     * Snapshot of configuration values; they keep Java defaults (false and null) until
     * refreshParameters copies the current values in, so readers such as generateAutomaticChatMode
     * and getDefaultFtType see stale or default data if it has not run.
     */
    boolean mStandaloneAuth;
    boolean mChatAuth;
    boolean mFtAuth;
    boolean mFtHttpAuth;
    boolean mGroupChatSupported;
    String mFtDefaultMech;

    /**
     * Raw integer parsed from the test feature setting in getDefaultGroupChatMode and mapped to a
     * GroupChatMode there.
     */
    int mUserPreferredMode;

    /**
     * Latest choices made by this selector; resetGroupChatModeAndType sets the group fields to
     * UNKNOWN, not back to the INITIAL value they start with.
     */
    SingleChatMode mCurrentSingleMode = SingleChatMode.UNKNOWN;
    GroupChatMode mCurrentGroupMode = GroupChatMode.INITIAL;
    GroupChatType mCurrentGroupType = GroupChatType.UNKNOWN;
    FtType mFtType = FtType.UNKNOWN;

    /**
     * The per-slot objects are fetched once and kept for the selector's lifetime; configuration
     * values are still read through them on each call.
     */
    public ModeSelector(Context context, int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");

        mContext = context;
        mSlotId = slotId;

        mRcsRegistration = IRcsRegistration.getInstance(mContext, mSlotId);
        mCa = IConfPersistManager.getInstance(mContext, mSlotId).getAccessInterface();
        mFileTransferConfiguration = IFileTransferConfiguration.getInstance(mContext, mSlotId);
        mChatConfiguration = IChatConfiguration.getInstance(mContext, mSlotId);
        mCommonConfiguration = ICommonConfiguration.getInstance(context, slotId);
    }

    @Override
    public abstract void generateAutomaticFtType(IParticipantList participantList);

    @Override
    public abstract SingleChatMode getSingleChatMode(IParticipantList participantList);

    @Override
    public abstract GroupChatMode getInitialGroupChatMode(IParticipantList participantList);

    @Override
    public abstract GroupChatMode generateGroupChatMode(IParticipantList participantList);

    @Override
    public abstract GroupChatType getGroupChatType(String chatId, IParticipantList participantList);

    @Override
    public abstract GroupChatType getAutomaticGroupChatType(IParticipantList participantList);

    @Override
    public abstract GroupChatType generateGroupChatType(GroupChatType groupChatType);

    @Override
    public abstract FtType getFtType(IParticipantList participantList);

    @Override
    public abstract GroupChatMode getGroupChatMode(IParticipantList participantList);

    /**
     * Must run before any decision that reads the cached flags; getDefaultGroupChatMode calls it
     * first for that reason.
     */
    void refreshParameters() {
        mStandaloneAuth = mChatConfiguration.isStandAloneMsgAuth();
        mChatAuth = mChatConfiguration.isChatAuthorized();
        mGroupChatSupported = mChatConfiguration.isGroupChatSupported();
        mFtAuth = mFileTransferConfiguration.isFileTransferAuthorized();
        mFtHttpAuth = mFileTransferConfiguration.isHttpFileTransferAuthorized();
        mFtDefaultMech = mFileTransferConfiguration.getFtDefaultMech();
        SLogger.dbg(TAG,
                mSlotId,
                "refreshParameters, isChatAuthorized: " + mChatAuth +
                        ", isGroupChatSupported: " + mGroupChatSupported +
                        ", isFileTransferAuthorized: " + mFtAuth +
                        ", isHttpFileTransferAuthorized: " + mFtHttpAuth +
                        ", getFtDefaultMech: " + mFtDefaultMech,
                LoggerTopic.MODULE);
    }

    /**
     * Returns true only when RCS is registered and the default messaging method is not
     * THIRD_PARTY, leaving mCurrentSingleMode for the caller to choose; in both fallback cases it
     * sets mCurrentSingleMode to SMS as a side effect. Registration is checked first, so an
     * unregistered device reports that reason even when third-party messaging is also set.
     */
    @Override
    public boolean isSingleChatPossible() {
        boolean bNeedStopSendMessage = false;

        if (!mRcsRegistration.isRegistered()) {
            mCurrentSingleMode = SingleChatMode.SMS;
            SLogger.dbg(TAG, mSlotId, "isSingleChatPossible, RCS not registered, SMS selected",
                    LoggerTopic.MODULE);
        } else if (mCommonConfiguration.getDefaultMessagingMethod() == MessagingMethod.THIRD_PARTY) {
            mCurrentSingleMode = SingleChatMode.SMS;
            SLogger.dbg(TAG, mSlotId,
                    "isSingleChatPossible, NonRCS Messaging selected SMS selected",
                    LoggerTopic.MODULE);
        } else {
            bNeedStopSendMessage = true;
        }

        return bNeedStopSendMessage;
    }

    /**
     * Checks run in order: IM session capability SUPPORTED with chat authorized gives CPM_MODE;
     * otherwise an emergency contact gives SMS; otherwise STANDALONE when standalone messaging is
     * authorized, else SMS. For example, a list with IM support and mChatAuth true returns
     * CPM_MODE before the emergency check runs, while an unsupported list with mStandaloneAuth
     * true returns STANDALONE.
     */
    protected SingleChatMode generateAutomaticChatMode(IParticipantList participantList) {
        SLogger.dbg(TAG, mSlotId, "generateAutomaticChatMode");
        if (participantList
                .getParticipantListCapability(ParticipantCapability.CapabilityType.IM_SESSION)
                == ParticipantCapability.SupportType.SUPPORTED
                && mChatAuth) {
            return SingleChatMode.CPM_MODE;
        } else if (participantList.isEmergencyContact(participantList)) {
            return SingleChatMode.SMS;
        }
        return (mStandaloneAuth == true) ? SingleChatMode.STANDALONE : SingleChatMode.SMS;
    }

    /**
     * Returns true only when registered, the default method is not THIRD_PARTY and the group chat
     * toggle is on. Unlike the single chat gate it does not touch mCurrentGroupMode;
     * getDefaultGroupChatMode sets GROUP_MMS on a false result.
     */
    @Override
    public boolean isGroupChatPossible() {
        boolean bNeedStopSendMessage = false;

        if (!mRcsRegistration.isRegistered()) {
            SLogger.dbg(TAG, mSlotId, "isGroupChatPossible, RCS not registered, MMS selected",
                    LoggerTopic.MODULE);
        } else if (mCommonConfiguration.getDefaultMessagingMethod() == MessagingMethod.THIRD_PARTY) {
            SLogger.dbg(TAG, mSlotId,
                    "isGroupChatPossible, NonRcs Messaging method selected, using GROUP MMS",
                    LoggerTopic.MODULE);
        } else if (!mChatConfiguration.isGroupchatToggleActive()) {
            SLogger.dbg(TAG, mSlotId,
                    "checkGroupChatBaseConditions, Group Messaging toggle is Off, using GROUP MMS",
                    LoggerTopic.MODULE);
        } else {
            bNeedStopSendMessage = true;
        }

        return bNeedStopSendMessage;
    }

    protected GroupChatMode getDefaultGroupChatMode(IParticipantList participantList) {

        refreshParameters();

        // A false gate result ends the decision here, without reading the user preference or
        // changing the group type.
        if (!isGroupChatPossible()) {
            mCurrentGroupMode = GroupChatMode.GROUP_MMS;
            return mCurrentGroupMode;
        }

        // The setting defaults to "0" when absent; Integer.parseInt throws NumberFormatException
        // if the stored value is not a decimal integer.
        mUserPreferredMode = Integer
                .parseInt(SettingsUtil.getStringFromTestFeature(mCa, UserPreferredMode.GROUP_CHAT_MODE,
                        "0"));

        switch (GroupChatMode.getEnumByInt(mUserPreferredMode)) {
            case AUTOMATIC:
                // Automatic mode delegates both the mode and the type to the subclass.
                mCurrentGroupMode = generateGroupChatMode(participantList);
                mCurrentGroupType = getAutomaticGroupChatType(participantList);
                break;
            case GROUP_SESSION:
                mCurrentGroupMode = GroupChatMode.GROUP_SESSION;
                // The type comes from the subclass's generateGroupChatType, given OPEN_GROUPCHAT
                // as the requested type.
                mCurrentGroupType = generateGroupChatType(GroupChatType.OPEN_GROUPCHAT);
                break;
            // ONE_TO_N and GROUP_MMS leave mCurrentGroupType as it was, so the log line below and
            // later readers see the type from an earlier decision or reset.
            case ONE_TO_N:
                mCurrentGroupMode = GroupChatMode.ONE_TO_N;
                break;
            case GROUP_MMS:
                mCurrentGroupMode = GroupChatMode.GROUP_MMS;
                break;
            // Any other mode value, for example INITIAL or UNKNOWN, falls back to GROUP_MMS.
            default:
                SLogger.dbg(TAG, mSlotId,
                        "Invalid UserPreferredMode: " + mUserPreferredMode + ", selected.",
                        LoggerTopic.MODULE);
                mCurrentGroupMode = GroupChatMode.GROUP_MMS;
                break;
        }
        SLogger.dbg(TAG, mSlotId, "Group Chat Mode: " + mCurrentGroupMode + ", Group Chat Type: "
                + mCurrentGroupType, LoggerTopic.MODULE);
        return mCurrentGroupMode;
    }

    @Override
    public void resetGroupChatModeAndType() {
        mCurrentGroupMode = GroupChatMode.UNKNOWN;
        mCurrentGroupType = GroupChatType.UNKNOWN;
    }

    /**
     * Returns true only when registered, the group chat toggle is on and the default method is not
     * THIRD_PARTY; each fallback sets mFtType to FT_MMS, while a true result leaves mFtType
     * unchanged. The toggle is checked before the messaging method here, the reverse of the group
     * chat gate.
     */
    @Override
    public boolean isFtPossible() {
        boolean bNeedStopSendMessage = false;

        if (!mRcsRegistration.isRegistered()) {
            mFtType = FtType.FT_MMS;
            SLogger.dbg(TAG, mSlotId,
                    "istFtPossible, Device not registered, FtType: " + mFtType,
                    LoggerTopic.MODULE);
        } else if (!mChatConfiguration.isGroupchatToggleActive()) {
            mFtType = FtType.FT_MMS;
            SLogger.dbg(TAG, mSlotId,
                    "isFtPossible, GroupChatToggle is off, refreshFtType, FtType: " + mFtType,
                    LoggerTopic.MODULE);
        } else if (mCommonConfiguration.getDefaultMessagingMethod() == MessagingMethod.THIRD_PARTY) {
            mFtType = FtType.FT_MMS;
            SLogger.dbg(TAG, mSlotId,
                    "isFtPossible, Default messaging is Non RCS, refreshFtType, FtType: " + mFtType,
                    LoggerTopic.MODULE);
        } else {
            bNeedStopSendMessage = true;
        }

        return bNeedStopSendMessage;
    }

    @Override
    public FtType getFtType(IShannonContactId contactId, String chatId) {
        // Either identifier may be null, but not both; the participant manager resolves the list
        // from whichever is given and the subclass's getFtType(IParticipantList) decides.
        if (contactId == null && chatId == null) {
            SLogger.dbg(TAG, mSlotId,
                    "Invalid usage - contactId and conversationId are nulls",
                    LoggerTopic.ABNORMAL_EVENT);
            return FtType.UNKNOWN;
        }
        IParticipantManager participantManager = IParticipantManager.getInstance(mContext, mSlotId);
        IParticipantList participantList = participantManager.getParticipantList(contactId, chatId);
        return getFtType(participantList);
    }

    @Override
    public FtType getFtType(String chatId) {
        // Looks up by conversation only, passing a null contact to the two-argument overload.
        return getFtType(null /* IShannonContactId */, chatId);
    }

    @Override
    public FtType getDefaultFtType() {
        FtType returnVal = null;

        if (mFtDefaultMech == null) {
            SLogger.dbg(TAG, mSlotId, "DefaultMech is null", LoggerTopic.ABNORMAL_EVENT);
            returnVal = FtType.FT_HTTP;
        } else {
            returnVal = mFtDefaultMech.equals("MSRP") ? FtType.FT_MSRP : FtType.FT_HTTP;
        }

        return returnVal;
    }
}
