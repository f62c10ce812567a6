/*
 * Chooses, for one SIM slot, the single chat mode, the group chat mode and type, and the file
 * transfer type. Each decision first reads a user preference from a test-feature setting. An
 * AUTOMATIC value falls through to derivation from participant capabilities and the authorization
 * flags inherited from ModeSelector. Results are kept in inherited fields (mCurrentSingleMode,
 * mCurrentGroupMode, mFtType), so a call that finds the feature impossible or the preference
 * invalid returns the value left by an earlier call. Subclasses override the derivation steps to
 * change the rules while keeping the preference handling.
 */
package com.bravelin.rcsservice.session.selector;

import android.content.Context;

import com.bravelin.rcsservice.chat.participant.ParticipantCapability.CapabilityType;
import com.bravelin.rcsservice.chat.participant.ParticipantCapability.SupportType;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.session.FtType;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatMode;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatType;
import com.bravelin.rcsservice.datamodels.types.session.SingleChatMode;
import com.bravelin.rcsservice.datamodels.types.settings.UserPreferredMode;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

/**
 * Baseline selector that AttModeSelector extends; its public getters combine the stored preference
 * with the overridable generate methods.
 */
public class DefaultModeSelector extends ModeSelector {

    /**
     * Constructor
     */
    public DefaultModeSelector(Context context, int slotId) {
        super(context, slotId);

        SLogger.dbg("[SESS][MODE]", mSlotId, "Constructor");
    }

    /**
     * Returns the user preferred SingleChatMode
     *
     * @param participantList participant list
     * @return SingleChatMode
     */
    @Override
    public SingleChatMode getSingleChatMode(IParticipantList participantList) {
        SLogger.dbg("[SESS][MODE]", mSlotId, "getSingleChatMode");

        // Runs before the possibility check, so both that check and the automatic path below use
        // refreshed inherited state.
        refreshParameters();

        if (!isSingleChatPossible()) {
            // When single chat is not possible, the cached mode is returned unchanged and the
            // preference is not read at all.
            return mCurrentSingleMode;
        }

        // Read as a string with "0" as the default; a non-numeric value makes Integer.parseInt
        // throw NumberFormatException. mUserPreferredMode is also written by getFtType, so it
        // holds whichever preference was read last.
        mUserPreferredMode = Integer.parseInt(SettingsUtil.getStringFromTestFeature(mCa,
                UserPreferredMode.SINGLE_CHAT_MODE, "0"));
        SingleChatMode userPreferredSingleMode = SingleChatMode.getEnumByInt(mUserPreferredMode);

        switch (userPreferredSingleMode) {
            case AUTOMATIC:
                mCurrentSingleMode = generateAutomaticChatMode(participantList);
                break;
            case SMS:
            case CPM_MODE:
            case STANDALONE:
                // Explicit choices are taken as they are, without checking participant
                // capabilities.
                mCurrentSingleMode = SingleChatMode.getEnumByInt(mUserPreferredMode);
                break;

            // An unrecognized preference leaves mCurrentSingleMode untouched, so the caller gets
            // the previous result.
            default:
                SLogger.dbg("[SESS][MODE]", mSlotId,
                        "UserPreferredMode invalid", LoggerTopic.ABNORMAL_EVENT);
                break;
        }

        SLogger.dbg("[SESS][MODE]", mSlotId,
                "Single Chat Mode: " + mCurrentSingleMode, LoggerTopic.MODULE);

        return mCurrentSingleMode;
    }

    /**
     * Returns the initial GroupChatMode
     *
     * @return GroupChatMode
     */
    @Override
    public GroupChatMode getInitialGroupChatMode(IParticipantList participantList) {
        SLogger.dbg("[SESS][MODE]", mSlotId, "getInitialGroupChatMode");

        // INITIAL is stored before delegating; AttModeSelector.generateGroupChatMode tests for it
        // and returns GROUP_MMS for a new group with a self participant.
        mCurrentGroupMode = GroupChatMode.INITIAL;
        return getDefaultGroupChatMode(participantList);
    }

    /**
     * Returns the user preferred GroupChatMode
     *
     * @param participantList participant list
     * @return GroupChatMode
     */
    @Override
    public GroupChatMode getGroupChatMode(IParticipantList participantList) {
        SLogger.dbg("[SESS][MODE]", mSlotId, "getGroupChatMode");

        // Resetting to UNKNOWN keeps an ordinary evaluation from taking the INITIAL path.
        mCurrentGroupMode = GroupChatMode.UNKNOWN;
        return getDefaultGroupChatMode(participantList);
    }

    /**
     * Returns the user preferred GroupChatType
     *
     * @return GroupChatType
     */
    @Override
    public GroupChatType generateGroupChatType(GroupChatType defaultGroupchatType) {
        SLogger.dbg("[SESS][MODE]", mSlotId, "generateGroupChatType");

        GroupChatType currentGroupChatType;
        // Unlike the other preferences, this one is read through the persisted configuration
        // access interface for this context and slot.
        String userPreferredGroupChatType = SettingsUtil.getStringFromTestFeature(
                IConfPersistManager.getInstance(mContext, mSlotId)
                        .getAccessInterface(),
                UserPreferredMode.ENABLE_CLOSED_GROUP_MODE, "0");

        // A null read maps to OPEN_GROUPCHAT; a non-numeric string instead makes parseInt throw.
        if (userPreferredGroupChatType == null) {
            currentGroupChatType = GroupChatType.OPEN_GROUPCHAT;
        } else {
            GroupChatType userPreferredGroupChatTypeMode = GroupChatType.getEnumByInt(
                    Integer.parseInt(userPreferredGroupChatType));
            switch (userPreferredGroupChatTypeMode) {
                case CLOSED_GROUPCHAT:
                    currentGroupChatType = GroupChatType.CLOSED_GROUPCHAT;
                    break;
                case OPEN_GROUPCHAT:
                    currentGroupChatType = GroupChatType.OPEN_GROUPCHAT;
                    break;
                // Both AUTOMATIC and invalid values fall back to the caller's default, for example
                // OPEN_GROUPCHAT when called from getAutomaticGroupChatType.
                case AUTOMATIC:
                    SLogger.dbg("[SESS][MODE]", mSlotId,
                            "User preferred Group Chat Type : AUTOMATIC", LoggerTopic.MODULE);
                    currentGroupChatType = defaultGroupchatType;
                    break;
                default:
                    SLogger.dbg("[SESS][MODE]", mSlotId,
                            "userPreferredMode invalid", LoggerTopic.ABNORMAL_EVENT);
                    currentGroupChatType = defaultGroupchatType;
                    break;
            }
        }
        return currentGroupChatType;
    }

    /**
     * Returns the automatic GroupChatType depending on participantList
     *
     * @param participantList Participant list
     * @return GroupChatType current GroupChatMode Type
     */
    @Override
    public GroupChatType getAutomaticGroupChatType(IParticipantList participantList) {
        SLogger.dbg("[SESS][MODE]", mSlotId, "getAutomaticGroupChatType");

        // The participant list is not consulted here; the result depends only on the stored
        // preference, with OPEN_GROUPCHAT as the automatic default.
        return generateGroupChatType(GroupChatType.OPEN_GROUPCHAT);
    }

    /**
     * Returns the GroupChatType
     *
     * @return GroupChatType
     */
    @Override
    public GroupChatType getGroupChatType(String conversationId, IParticipantList participantList) {
        // The returned group mode is discarded, and the method returns the inherited
        // mCurrentGroupType field.
        getGroupChatMode(participantList);

        return mCurrentGroupType;
    }

    /**
     * Returns the current GroupChatMode generated through participantlist
     *
     * @param participantList participant list
     * @return GroupChatMode
     */
    @Override
    public GroupChatMode generateGroupChatMode(IParticipantList participantList) {
        SLogger.dbg("[SESS][MODE]", mSlotId, "generateGroupChatMode");

        GroupChatMode currentGroupMode;
        SupportType imSupport = participantList.getParticipantListCapability(CapabilityType.IM_SESSION);

        SLogger.dbg("[SESS][MODE]", mSlotId, "IMSupport: " + imSupport, LoggerTopic.MODULE);

        // Checked in order: session chat when the list supports IM and group chat is enabled,
        // otherwise ONE_TO_N when standalone is authorized, otherwise GROUP_MMS. For example, with
        // IM unsupported and standalone authorized, the result is ONE_TO_N.
        if (imSupport == SupportType.SUPPORTED && mGroupChatSupported) {
            currentGroupMode = GroupChatMode.GROUP_SESSION;
        } else if (mStandaloneAuth) {
            currentGroupMode = GroupChatMode.ONE_TO_N;
        } else {
            currentGroupMode = GroupChatMode.GROUP_MMS;
        }
        return currentGroupMode;
    }

    /**
     * Returns the FileTransfer type
     *
     * @param participantList Same as
     *            {@link ModeSelector#getFtType(IParticipantList)}
     */
    @Override
    public FtType getFtType(IParticipantList participantList) {
        SLogger.dbg("[SESS][MODE]", mSlotId, "getFtType");

        refreshParameters();

        // If file transfer is not possible, the cached type is returned without reading the
        // preference.
        if (!isFtPossible()) {
            return mFtType;
        }

        // Same string-to-int parsing as the single chat preference, again overwriting
        // mUserPreferredMode.
        mUserPreferredMode = Integer.parseInt(SettingsUtil.getStringFromTestFeature(mCa,
                UserPreferredMode.FT_TYPE, "0"));
        FtType userPreferredFtMode = FtType.getEnumByInt(mUserPreferredMode);

        switch (userPreferredFtMode) {
            case AUTOMATIC:
                // The automatic path stores its result in mFtType instead of returning it.
                generateAutomaticFtType(participantList);
                break;
            case FT_MMS:
            case FT_HTTP:
            case FT_MSRP:
            case FT_MSRP_LARGE:
                // FT_FALLBACK_SMS is not an accepted explicit choice; in this class it comes only
                // from the automatic path, and as a preference it lands in default, keeping the
                // previous mFtType.
                mFtType = FtType.getEnumByInt(mUserPreferredMode);
                break;
            default:
                SLogger.dbg("[SESS][MODE]", mSlotId,
                        "userPreferredMode invalid", LoggerTopic.ABNORMAL_EVENT);
                break;

        }

        SLogger.dbg("[SESS][MODE]", mSlotId,
                "FT Type is: " + mFtType, LoggerTopic.MODULE);

        return mFtType;
    }

    /**
     * Sets the File Transfer Type in Automatic Mode
     *
     * @param participantList Same as
     *            {@link ModeSelector#generateAutomaticFtType(IParticipantList)}
     */
    @Override
    public void generateAutomaticFtType(IParticipantList participantList) {
        SLogger.dbg("[SESS][MODE]", mSlotId, "generateAutomaticFtType");

        // Get Number of participants in the session
        int numberOfParticpants = participantList.getNumberOfParticipants();

        // Capabilities are queried again in each branch. When both transports are authorized and
        // supported, the inherited default type decides between them.
        if (mFtAuth && mFtHttpAuth &&
                (participantList.getParticipantListCapability(CapabilityType.FT_HTTP)
                        == SupportType.SUPPORTED)
                &&
                (participantList.getParticipantListCapability(CapabilityType.FT)
                        == SupportType.SUPPORTED)) {
            mFtType = getDefaultFtType();
        } else if (mFtHttpAuth && (participantList.getParticipantListCapability(CapabilityType.FT_HTTP)
                == SupportType.SUPPORTED)) {
            mFtType = FtType.FT_HTTP;
        } else if (mFtAuth && (participantList
                .getParticipantListCapability(CapabilityType.FT) == SupportType.SUPPORTED)) {
            // For example, when HTTP is unusable but MSRP is authorized and supported, a count of
            // 3 gives FT_MMS and a count of 1 gives FT_MSRP.
            if (numberOfParticpants >= 2) {
                mFtType = FtType.FT_MMS;
            } else {
                mFtType = FtType.FT_MSRP;
            }
        } else if (mFtAuth && mFtHttpAuth && mFileTransferConfiguration.isFTFallBackAsSMS()) {
            // Reached only when no transport is both authorized and supported, and only if both
            // authorizations and the SMS fallback setting are on.
            mFtType = FtType.FT_FALLBACK_SMS;
        } else {
            if (numberOfParticpants >= 2) {
                // Final fallback: a count of two or more gives MMS. A single participant gets
                // FT_MSRP_LARGE if standalone messaging is authorized, otherwise MMS.
                mFtType = FtType.FT_MMS;
            } else {
                mFtType = mStandaloneAuth ? FtType.FT_MSRP_LARGE : FtType.FT_MMS;
            }
        }
    }
}
