/*
 * Chooses how one-to-one chats, group chats and file transfers are carried on this slot,
 * overriding the default selector's choices. Each method reads registration, configuration and
 * authorization state inherited from DefaultModeSelector and writes its decision into shared
 * fields (mCurrentSingleMode, mCurrentGroupType, mFtType) that callers read afterwards.
 * getGroupChatType takes the stored type for a conversation and, unless it is open, refreshes the
 * group mode through the inherited getGroupChatMode. getAutomaticGroupChatType recomputes the type
 * only while the inherited mCurrentGroupMode is GROUP_SESSION, so its result depends on whatever
 * mode was set before it is called.
 */
package com.bravelin.rcsservice.session.selector;

import android.content.Context;

import com.bravelin.rcsservice.chat.participant.ParticipantCapability.CapabilityType;
import com.bravelin.rcsservice.chat.participant.ParticipantCapability.SupportType;
import com.bravelin.rcsservice.database.RcsSessionTable;
import com.bravelin.rcsservice.datamodels.types.gsma.MessagingMethod;
import com.bravelin.rcsservice.datamodels.types.session.FtType;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatMode;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatType;
import com.bravelin.rcsservice.datamodels.types.session.SingleChatMode;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

public class TmoModeSelector extends DefaultModeSelector {
    private static final String TAG = "[SESS][MODE]";

    public TmoModeSelector(Context context, int slotId) {
        super(context, slotId);
        SLogger.dbg(TAG, mSlotId, "Constructor");
    }

    @Override
    public boolean isSingleChatPossible() {
        // Returns true only when registered and the default messaging method is not third party,
        // and in that case mCurrentSingleMode is left as it was; both false paths set the fallback
        // mode before returning.
        if (!mRcsRegistration.isRegistered()) {
            mCurrentSingleMode = SingleChatMode.SMS;

            SLogger.dbg(TAG, mSlotId, "isSingleChatPossible, RCS not registered, "
                    + "SMS selected", LoggerTopic.MODULE);
            return false;
        } else if (mCommonConfiguration.getDefaultMessagingMethod()
                == MessagingMethod.THIRD_PARTY) {

            // Third party messaging: standalone if authorized, otherwise SMS
            if(mStandaloneAuth) {
                SLogger.dbg(TAG, mSlotId, "isSingleChatPossible, NonRCS "
                        + "Messaging selected Standalone selected");
                mCurrentSingleMode = SingleChatMode.STANDALONE;
            } else {
                SLogger.dbg(TAG, mSlotId, "isSingleChatPossible, NonRCS "
                        + "Messaging selected SMS selected");
                mCurrentSingleMode = SingleChatMode.SMS;
            }
            return false;
        }

        // if we reached here, then we are registered and messaging method is not third party
        return true;
    }

    @Override
    public GroupChatType getGroupChatType(
            final String conversationId,
            final IParticipantList participantList) {

        // To know the TMO type we check the RcsSessionTable
        mCurrentGroupType = RcsSessionTable.getInstance(mContext, mSlotId)
                .getGroupChatType(conversationId);

        // An open group chat keeps its current mode; any other value read from the table, closed
        // or otherwise, makes the mode be recomputed from the participant list.
        if (mCurrentGroupType != GroupChatType.OPEN_GROUPCHAT) {
            getGroupChatMode(participantList);
        }

        SLogger.dbg(TAG, mSlotId, "GroupChatType: "+ mCurrentGroupType);
        return mCurrentGroupType;
    }

    @Override
    public GroupChatType getAutomaticGroupChatType(IParticipantList participantList) {
        // In session mode: open chat if FT over HTTP is authorized and supported
        // by the participants, otherwise closed chat
        SLogger.dbg(TAG, mSlotId, "getAutomaticGroupChatType");
        // Outside group session mode nothing is recomputed and the type left by an earlier call is
        // returned unchanged.
        if(mCurrentGroupMode == GroupChatMode.GROUP_SESSION) {
            SupportType ftHttpSupport = participantList.getParticipantListCapability(
                    CapabilityType.FT_HTTP);
            SLogger.dbg(TAG, mSlotId, "ftHttpSupport: " + ftHttpSupport);
            // Open is chosen only when HTTP transfer is authorized and the whole list reports
            // SUPPORTED; any other SupportType value leads to a closed chat.
            if (mFileTransferConfiguration.isHttpFileTransferAuthorized()
                    && ftHttpSupport == SupportType.SUPPORTED) {
                mCurrentGroupType = generateGroupChatType(GroupChatType.OPEN_GROUPCHAT);
            } else {
                mCurrentGroupType = generateGroupChatType(GroupChatType.CLOSED_GROUPCHAT);
            }
        }

        return mCurrentGroupType;
    }

    @Override
    public void generateAutomaticFtType(IParticipantList participantList) {
        // Pick the FT type from the authorizations and the participants' capabilities
        SLogger.dbg(TAG, mSlotId, "generateAutomaticFtType");

        boolean httpSupported = participantList.getParticipantListCapability(
                CapabilityType.FT_HTTP) == SupportType.SUPPORTED;

        boolean msrpSupported = participantList.getParticipantListCapability(
                CapabilityType.FT) == SupportType.SUPPORTED;

        // Branch order decides the result: with both authorizations true, HTTP supported and MSRP
        // not, the first test fails and the second yields FT_HTTP. The fallback-to-SMS branch is
        // reached only when no authorized transport is supported; with both authorizations true,
        // neither transport supported and the SMS fallback configured, the result is
        // FT_FALLBACK_SMS.
        if (mFtAuth && mFtHttpAuth  && httpSupported && msrpSupported) {
            // Both transports authorized and supported: use the default FT type
            mFtType = getDefaultFtType();
        } else if (mFtHttpAuth && httpSupported) {
            mFtType = FtType.FT_HTTP;
        } else if (mFtAuth && msrpSupported) {
            mFtType = FtType.FT_MSRP;
        } else if (mFtAuth && mFtHttpAuth
                && mFileTransferConfiguration.isFTFallBackAsSMS()) {
            mFtType = FtType.FT_FALLBACK_SMS;
        } else {
            // Standalone authorized: large MSRP, otherwise MMS
            mFtType = mStandaloneAuth ? FtType.FT_MSRP_LARGE : FtType.FT_MMS;
        }


    }
}
