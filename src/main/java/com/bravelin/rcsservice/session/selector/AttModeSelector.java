/*
 * Extends the default mode selector for one SIM slot and overrides two decisions: which group chat
 * mode to use and which file transfer type automatic mode picks. The group mode comes from the
 * INITIAL marker in the inherited state together with the participant list's IM session and FT
 * HTTP capabilities and the group chat and HTTP file transfer configuration. Unlike the parent
 * class, it never returns ONE_TO_N. The automatic file transfer type is written into the inherited
 * mFtType field rather than returned.
 */
package com.bravelin.rcsservice.session.selector;

import android.content.Context;

import com.bravelin.rcsservice.chat.participant.ParticipantCapability.CapabilityType;
import com.bravelin.rcsservice.chat.participant.ParticipantCapability.SupportType;
import com.bravelin.rcsservice.datamodels.types.session.FtType;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatMode;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

public class AttModeSelector extends DefaultModeSelector {
    /**
     * Constructor AttModeSelector
     *
     * @param context Android context
     * @param slotId SIM slot id
     */
    public AttModeSelector(Context context, int slotId) {
        super(context, slotId);

        SLogger.dbg("[SESS][MODE]", mSlotId, "Constructor");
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
        // Initial mode with a known self participant starts as group MMS
        if (mCurrentGroupMode == GroupChatMode.INITIAL
                && participantList.getSelfParticipant() != null) {
            // Only the INITIAL state takes this shortcut; an INITIAL list with no self participant
            // falls through to the capability check below.
            currentGroupMode = GroupChatMode.GROUP_MMS;
        } else {
            SupportType imSupport = participantList
                    .getParticipantListCapability(CapabilityType.IM_SESSION);
            SupportType ftHttpSupport = participantList
                    .getParticipantListCapability(CapabilityType.FT_HTTP);

            SLogger.dbg("[SESS][MODE]", mSlotId,
                    "ImSupport: " + imSupport + ", ftHttpSupport: " + ftHttpSupport,
                    LoggerTopic.MODULE);

            // GROUP_SESSION needs all four conditions: the list supports IM session, group chat is
            // enabled, HTTP file transfer is authorized and the list supports FT HTTP. If any one
            // fails, the result is GROUP_MMS.
            currentGroupMode = (imSupport == SupportType.SUPPORTED
                    && mGroupChatSupported
                    && mFileTransferConfiguration.isHttpFileTransferAuthorized()
                    && ftHttpSupport == SupportType.SUPPORTED) ? GroupChatMode.GROUP_SESSION
                            : GroupChatMode.GROUP_MMS;
        }

        return currentGroupMode;
    }

    /**
     * Sets the File Transfer type in Automatic Mode
     *
     * @param participantList Same as {@link ModeSelector#generateAutomaticFtType(IParticipantList)}
     */
    @Override
    public void generateAutomaticFtType(IParticipantList participantList) {
        SLogger.dbg("[SESS][MODE]", mSlotId, "generateAutomaticFtType");

        // Get Number of participants in the session
        int numberOfParticpants = participantList.getNumberOfParticipants();
        // Both capabilities are read once here and then reused by every branch below.
        boolean isHttpSupported = participantList
                .getParticipantListCapability(CapabilityType.FT_HTTP) == SupportType.SUPPORTED;
        boolean isMsrpSupported = participantList
                .getParticipantListCapability(CapabilityType.FT) == SupportType.SUPPORTED;

        // Branches are tried in order, so when HTTP and MSRP are both authorized and supported,
        // the inherited default type wins over FT_HTTP.
        if (mFtAuth && mFtHttpAuth && isHttpSupported && isMsrpSupported) {
            mFtType = getDefaultFtType();
        } else if (mFtHttpAuth && isHttpSupported == true) {
            mFtType = FtType.FT_HTTP;
        } else if (mFtAuth && isMsrpSupported == true) {
            // With only MSRP usable, a count of 3 gives FT_MMS and a count of 1 gives FT_MSRP.
            if (numberOfParticpants >= 2) {
                mFtType = FtType.FT_MMS;
            } else {
                mFtType = FtType.FT_MSRP;
            }
        } else if (mFtAuth && mFtHttpAuth && mFileTransferConfiguration.isFTFallBackAsSMS()) {
            mFtType = FtType.FT_FALLBACK_SMS;
        } else {
            // Last resort: a count of two or more gives MMS, and a count of one gives
            // FT_MSRP_LARGE only when standalone messaging is authorized.
            if (numberOfParticpants >= 2) {
                mFtType = FtType.FT_MMS;
            } else {
                mFtType = mStandaloneAuth ? FtType.FT_MSRP_LARGE : FtType.FT_MMS;
            }
        }
    }
}
