/*
 * Handles network callbacks for one group session by updating that session's shared fields
 * directly. These fields are the merged participant list, the temporary list of participants in a
 * pending add or remove, and the admin-change flag. Immediate request acknowledgements use status
 * 0 to mean queued. Later indications carry a SIP status that is mapped to a GSMA chat status,
 * where only SENT counts as success. Add and remove outcomes follow the same order: set statuses
 * on the temporary participants, store them with the participant manager, merge them into the
 * session list, pass each one to the session notifier and then to a ParticipantStatusWriter, and
 * finally call write(). Once an outcome is final, the temporary list is replaced with an empty one
 * and the session adaptor's pending queue is released.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.datamodels.types.chat.participant.ParticipantStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.Status;
import com.bravelin.rcsservice.datamodels.types.session.ConfEntityState;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatIcon;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantManager;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.IGroupManageNetworkListener;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

class GroupManagementNetworkListener implements IGroupManageNetworkListener {

    private static final String TAG = "[SESS]";

    Context mContext;
    int mSlotId;

    /**
     * Each callback reads this session's fields and reassigns some of them, such as
     * mTempParticipantList and mTerminateAfterAdminChange.
     */
    private final GroupSession groupSession;

    public GroupManagementNetworkListener(final Context context, final int slotId,
                                          GroupSession groupSession) {
        mContext = context;
        mSlotId = slotId;
        this.groupSession = groupSession;
    }

    @Override
    public void onIndGroupChatUserInfoMt(String to, ConfEntityState state, int version,
                                         IParticipantList participantList, int expireTime,
                                         int maxSize, String subject, GroupChatIcon icon) {

        SLogger.dbg(TAG, mSlotId,
                "onIndGroupChatUserInfoMT ConversationId:" + groupSession
                .mConversationId);

        // The writer is created over the session list before the incoming entries are merged in.
        // Only the incoming participants, not the whole merged list, are passed to the notifier
        // and then the writer, and write() is called once after all of them.
        ParticipantStatusWriter participantStatusWriter =
                new ParticipantStatusWriter(mContext, mSlotId, groupSession,
                        groupSession.mParticipantList);
        groupSession.mParticipantList.mergeParticipantList(participantList);
        IParticipantManager participantManager =
                IParticipantManager.getInstance(mContext, mSlotId);
        participantManager.addParticipantList(groupSession.mConversationId,
                groupSession.mParticipantList);
        participantList.foreach(
                groupSession.participantStatusNotifier.andThen(participantStatusWriter));
        participantStatusWriter.write();

        // The status broadcast comes before subject and icon, which are passed on as received,
        // even if they are null.
        groupSession.broadcastStatusUpdate();
        groupSession.updateSubject(subject);
        groupSession.updateIcon(icon);
    }

    @Override
    public void onReqImGroupChatAddUser(int status) {
        SLogger.dbg(TAG, mSlotId, "onReqImGroupChatAddUser, status: " + status);
        // Status 0 means the add request was queued, so the temporary participants become PENDING.
        // Any other value marks them FAILED.
        if (status == 0) {
            SLogger.dbg(TAG, mSlotId, "Participant add request queued");
            groupSession.mTempParticipantList.foreach(
                    participant -> participant.setStatus(ParticipantStatus.PENDING));
        } else {
            SLogger.dbg(TAG, mSlotId, "Participant add request failed");
            groupSession.mTempParticipantList.foreach(
                    participant -> participant.setStatus(ParticipantStatus.FAILED));
        }
        IParticipantManager participantManager =
                IParticipantManager.getInstance(mContext, mSlotId);
        participantManager.addParticipantList(groupSession.mConversationId,
                groupSession.mTempParticipantList);
        groupSession.mParticipantList
                .mergeParticipantList(groupSession.mTempParticipantList);
        ParticipantStatusWriter participantStatusWriter =
                new ParticipantStatusWriter(mContext, mSlotId, groupSession,
                        groupSession.mParticipantList);

        groupSession.mTempParticipantList
                .foreach(groupSession.participantStatusNotifier
                        .andThen(participantStatusWriter));
        participantStatusWriter.write();
        // The reset and queue release happen here only on failure. On success the temporary list
        // is kept for onIndImGroupChatAddUserRsp, which resets it when the final answer arrives.
        if (status != 0) {
            groupSession.mTempParticipantList =
                    createEmptyIParticipantList(mContext, mSlotId);
            groupSession.mSessionAdaptor.releasePendingQueue();
        }
    }

    @Override
    public void onReqImGroupChatRemoveUser(int status) {
        SLogger.dbg(TAG, mSlotId, "onReqImGroupChatRemoveUser, status: " + status);
        // On success the temporary list is kept for onIndImGroupChatRemoveUserRsp. On failure it
        // is emptied and the queue released at once, without storing or writing any status.
        if (status != 0) {
            SLogger.err(TAG, mSlotId, "Participant remove request failed");
            groupSession.mTempParticipantList =
                    createEmptyIParticipantList(mContext, mSlotId);
            groupSession.mSessionAdaptor.releasePendingQueue();
        } else {
            SLogger.dbg(TAG, mSlotId, "Participant remove request queued");
        }
    }

    @Override
    public void onIndImGroupChatAddUserRsp(int status, int requestId,
                                           int reason, String reasonText) {
        SLogger.dbg(TAG, mSlotId,
                "onIndImGroupChatAddUserRsp, status: " + status + ", requestId: " + requestId);
        // Participants keep the status set at request time (PENDING) only if the SIP code maps to
        // SENT. Any other mapped status marks them FAILED before they are stored and merged.
        SipResponseCode sipResponseCode = SipResponseCode.getEnumByInt(status);
        Status chatStatus = sipResponseCode.getGsmaStatus();
        if (!chatStatus.equals(Status.SENT)) {
            groupSession.mTempParticipantList.foreach(
                    participant -> participant.setStatus(ParticipantStatus.FAILED));
            SLogger.dbg(TAG, mSlotId,
                    "Participant add request failed, reasonCode: " + reason +
                            ", reasonText: " + reasonText);
        }
        IParticipantManager participantManager =
                IParticipantManager.getInstance(mContext, mSlotId);
        participantManager.addParticipantList(groupSession.mConversationId,
                groupSession.mTempParticipantList);
        ParticipantStatusWriter participantStatusWriter =
                new ParticipantStatusWriter(mContext, mSlotId, groupSession,
                        groupSession.mParticipantList);
        groupSession.mParticipantList
                .mergeParticipantList(groupSession.mTempParticipantList);
        groupSession.mTempParticipantList
                .foreach(groupSession.participantStatusNotifier
                        .andThen(participantStatusWriter));
        participantStatusWriter.write();

        // The reset and release happen whatever the outcome, so each add cycle ends here.
        groupSession.mTempParticipantList =
                createEmptyIParticipantList(mContext, mSlotId);
        groupSession.mSessionAdaptor.releasePendingQueue();
    }

    @Override
    public void onIndImGroupChatRemoveUserRsp(int status, int requestId, int reason,
                                              String reasonText) {
        SLogger.dbg(TAG, mSlotId,
                "onIndImGroupChatRemoveUserRsp, status: " + status + ", requestId: " + requestId);
        SipResponseCode sipResponseCode = SipResponseCode.getEnumByInt(status);
        Status chatStatus = sipResponseCode.getGsmaStatus();
        // On success the participants become DEPARTED. On failure the temporary list is emptied
        // first, so the storing, merging and notifying below run over an empty list and the
        // session list is left unchanged.
        if (chatStatus.equals(Status.SENT)) {
            SLogger.dbg(TAG, mSlotId,
                    "Participant removal request successful, reason: " + reason +
                            ", reasonText: " + reasonText);
            groupSession.mTempParticipantList.foreach(
                    participant -> participant.setStatus(ParticipantStatus.DEPARTED));
        } else {
            SLogger.dbg(TAG, mSlotId,
                    "Participant removal request failed, reasonCode: " + reason +
                            ", reasonText: " + reasonText);
            groupSession.mTempParticipantList =
                    createEmptyIParticipantList(mContext, mSlotId);
        }
        IParticipantManager participantManager =
                IParticipantManager.getInstance(mContext, mSlotId);
        participantManager.addParticipantList(groupSession.mConversationId,
                groupSession.mTempParticipantList);

        ParticipantStatusWriter participantStatusWriter =
                new ParticipantStatusWriter(mContext, mSlotId, groupSession,
                        groupSession.mParticipantList);
        groupSession.mParticipantList
                .mergeParticipantList(groupSession.mTempParticipantList);
        groupSession.mTempParticipantList
                .foreach(groupSession.participantStatusNotifier
                        .andThen(participantStatusWriter));
        participantStatusWriter.write();

        groupSession.mTempParticipantList =
                createEmptyIParticipantList(mContext, mSlotId);
        groupSession.mSessionAdaptor.releasePendingQueue();
    }

    @Override
    public void onReqChangeChairmanRsp(int status, int requestId) {
        SLogger.dbg(TAG, mSlotId, "onReqChangeChairmanRsp, status: " + status);
        // A nonzero status means the chairman change request failed to go out. The
        // terminate-after-change flag is cleared, and only the participant whose contact matches
        // the self URI, converted to a number, is notified again before the broadcast and queue
        // release. Status 0 does nothing here, since the outcome arrives through
        // onIndChangeChairmanRsp.
        if (status != 0) {
            SLogger.dbg(TAG, mSlotId, "Failed to send chairman change request");
            groupSession.mTerminateAfterAdminChange = false;
            IShannonContactId shannonContactId = IShannonContactId.fromString(mContext, mSlotId,
                    new PhoneNumberUtil(mContext, mSlotId, groupSession
                            .mSelfUri).convertUriToNumber());
            groupSession.mParticipantList.foreach(
                    participant -> {
                        if (participant.getContact().equals(shannonContactId)) {
                            groupSession.participantStatusNotifier.accept(participant);
                        }
                    });
            groupSession.broadcastStatusUpdate();
            groupSession.mSessionAdaptor.releasePendingQueue();
        }
    }

    @Override
    public void onIndChangeChairmanRsp(int status, int requestId, int reason,
                                       String reasonText) {
        SLogger.dbg(TAG, mSlotId,
                "onIndChangeChairmanRsp, status: " + status + ", requestId: " + requestId +
                        ", reasonCode: " +
                        reason + ", reasonText: " + reasonText);

        // The session's onAdminChange handles the result. The queue is released after it, whatever
        // the status.
        SipResponseCode sipResponseCode = SipResponseCode.getEnumByInt(status);
        groupSession.onAdminChange(sipResponseCode, reasonText);
        groupSession.mSessionAdaptor.releasePendingQueue();
    }

    /**
     * Every reset of the temporary list in this class goes through this method.
     */
    public IParticipantList createEmptyIParticipantList(Context context,
                                                        int slotId) {
        return IParticipantList.createEmpty(context, slotId);
    }
}
