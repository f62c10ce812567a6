/*
 * Carries out a GroupSession's group-chat operations by reading and writing that session's fields
 * directly (participant list, mode selector, bit mask, GSMA state, admin-change flag, message
 * cache) and calling back into it to send, notify and broadcast. Starting and resuming choose a
 * chat mode from the participants, and open an MSRP connection when that mode is GROUP_SESSION.
 * Leaving with a new admin sets mTerminateAfterAdminChange before the admin change is requested;
 * changeAdmin resets that flag on each path that sends nothing, and onAdminChange clears it and
 * calls leave() when the response maps to SENT. Subject and icon changes go out as group data
 * management messages only when GSDM is supported.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;
import android.net.Uri;

import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask.ChatBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.participant.ParticipantStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.MessagingMethod;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.Status;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.GroupChat.ReasonCode;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.GroupChat.State;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatIcon;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatMode;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatType;
import com.bravelin.rcsservice.datamodels.types.session.IconSourceType;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.interfaces.chat.IMessageHelper;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipant;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantManager;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.maap.IChatbotManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

class GroupSessionHelper {
    Context mContext;
    GroupSession groupSession;
    /**
     * Built from GroupSession's simple name, so log lines from this helper share the session's
     * tag.
     */
    static final String TAG = "[SESS][" + GroupSession.class.getSimpleName() + "] ";
    int mSlotId;

    public GroupSessionHelper(Context context, int slotId, GroupSession groupSession) {
        mContext = context;
        mSlotId = slotId;
        this.groupSession = groupSession;
    }

    /**
     * A closed type sets only IS_CLOSED_GROUP_CHAT and leaves other flags as they are; any other
     * type clears the closed flag and sets the group flag and both notification-required flags.
     */
    public void updateGroupChatBitMask (){
        SLogger.dbg(TAG, mSlotId, "updateGroupChatBitMask");
        GroupChatType currentGroupChatType = groupSession.mModeSelector.getGroupChatType(groupSession.mConversationId,  groupSession.mParticipantList);
        if (currentGroupChatType == GroupChatType.CLOSED_GROUPCHAT) {
            groupSession.mBitMask.setChatBitMask(ChatBitMaskFlag.IS_CLOSED_GROUP_CHAT);
        } else {
            groupSession.mBitMask.unSetChatBitMask(ChatBitMaskFlag.IS_CLOSED_GROUP_CHAT);
            groupSession.mBitMask.setChatBitMask(ChatBitMaskFlag.IS_GROUP_CHAT);
            groupSession.mBitMask.setChatBitMask(ChatBitMaskFlag.DISPLAY_NOTIFICATION_REQD);
            groupSession.mBitMask.setChatBitMask(ChatBitMaskFlag.DELIVERY_NOTIFICATION_REQD);
        }
    }

    /**
     * The mode is applied and announced before the chatbot check, so a rejected start still leaves
     * the chat mode set, but no participant is invited.
     */
    public void initiateGroupSession() {
        SLogger.dbg(TAG, mSlotId, "initiateGroupSession");
        GroupChatMode mode = groupSession.mModeSelector.getInitialGroupChatMode(groupSession.mParticipantList);
        groupSession.setChatMode(mode.getChatMode());
        groupSession.displayMessage("GroupChat is initiated with " + groupSession.mParticipantList.participantNumEncoder() + ", Current Mode: " + mode);
        // A single chatbot participant is enough to stop here, before any invite is queued or the
        // direction is set.
        if(checkIfChatbotContactIncluded()) {
            groupSession.displayMessage("GroupChat cannot be initiated with Chatbot contact Included");
            return;
        }
        //Invite the group chat participants
        groupSession.mParticipantList.changeStatusAndCall(ParticipantStatus.UNDEFINED, ParticipantStatus.AP_INVITE_QUEUED, groupSession.participantStatusNotifier);
        // Participants still UNDEFINED have just been moved to AP_INVITE_QUEUED and reported
        // through the session's notifier.
        groupSession.mDirection = Direction.OUTGOING;

        // ONE_TO_N and GROUP_MMS only record a session type; only GROUP_SESSION opens a
        // connection.
        switch (mode) {
            case ONE_TO_N:
                groupSession.mSessionType = SessionType.ONE_TO_MANY;
                SLogger.dbg(TAG, mSlotId, "ONE_TO_N mode.");
                break;
            case GROUP_MMS:
                groupSession.mSessionType = SessionType.UNKNOWN;
                SLogger.dbg(TAG, mSlotId, "GROUP MMS mode.");
                break;
            case GROUP_SESSION:
                SLogger.dbg(TAG, mSlotId, "GROUP_SESSION mode. Initiate group CPM session.");
                groupSession.initMsrpConnection(null);
                break;
            default:
                SLogger.dbg(TAG, mSlotId, "Undefined group chat mode.");
                break;
        }
    }

    /**
     * Returns at the first participant the chatbot manager recognises, comparing by the contact's
     * string form; an empty participant list gives false.
     */
    public boolean checkIfChatbotContactIncluded() {
        SLogger.dbg(TAG, mSlotId, "checkIfChatbotContactIncluded");
        for (IParticipant participant : groupSession.mParticipantList.getParticipantList()) {
            if (IChatbotManager.getInstance(mContext, mSlotId).isChatbotContact(participant.getContact().toString())) {
                SLogger.dbg(TAG, mSlotId, "List contains chatbot contact");
                return true;
            }
        }
        return false;
    }

    /**
     * The session id and listeners are restored before the state check, so they are set even when
     * the method then returns early.
     */
    public void resumeGroupSession(int sessionId) {
        SLogger.dbg(TAG, mSlotId,"resumeGroupSession, sessionId: " + sessionId);
        groupSession.mSessionId = sessionId;

        groupSession.initListenerModule();
        groupSession.displayMessage("GroupChat is resumed with " + groupSession.mParticipantList.participantNumEncoder());

        // A session already STARTED, or one whose default messaging method is THIRD_PARTY, resumes
        // only in retry mode. Example: state STARTED with mRetryMode false returns here; the same
        // state with mRetryMode true goes on to reconnect.
        if (groupSession.mGsmaState == State.STARTED
                || groupSession.mCommonConfiguration.getDefaultMessagingMethod() == MessagingMethod.THIRD_PARTY) {
            if (groupSession.mRetryMode) {
                SLogger.dbg(TAG, mSlotId, "GroupChat is resumed because of signal loss. Even it remains state as STARTED, group chat will be initiated");
            } else {
                SLogger.dbg(TAG, mSlotId, "GroupChat is already initiated or RCS toggle disabled. Unable to resume");
                return;
            }
        }

        // The mode is recomputed with getGroupChatMode, not the initial-mode query used when
        // starting.
        if (groupSession.mModeSelector.getGroupChatMode(groupSession.mParticipantList) == GroupChatMode.GROUP_SESSION) {
            SLogger.dbg(TAG, mSlotId, "GROUP_SESSION mode. resume group CPM session.");
            groupSession.initMsrpConnection(null);
        }
    }

    /**
     * Only GROUP_SESSION does work; GROUP_MMS and any other mode reach the default branch and are
     * logged as invalid.
     */
    public void leave() {
        SLogger.dbg(TAG, mSlotId, "leave");
        GroupChatMode mode = groupSession.mModeSelector.getGroupChatMode(
                groupSession.mParticipantList);

        switch (mode) {
            case ONE_TO_N:
                SLogger.dbg(TAG, mSlotId, "One to N mode, No operation required.");
                break;
            case GROUP_SESSION:
                if (groupSession.mGsmaState == State.STARTED) {
                    groupSession.mTransferConnection.terminateSipConnection();
                } else if (groupSession.mGsmaState == State.ABORTED) {
                    resumeGroupSession(groupSession.mSessionId);
                    groupSession.mTransferConnection.terminateSipConnection();
                }
                // Reached for every GSMA state in this mode, so the session always ends ABORTED by
                // the user, even when no SIP connection was terminated.
                groupSession.setGsmaState(State.ABORTED);
                groupSession.setGsmaReasonCode(ReasonCode.ABORTED_BY_USER);
                break;
            default:
                SLogger.err(TAG, mSlotId, "Invalid GroupChatMode");
                break;
        }
    }

    /**
     * The flag is set before the change is requested so that onAdminChange knows to leave once the
     * admin change succeeds.
     */
    public void leave(ContactId newAdmin) {
        SLogger.dbg(TAG, mSlotId, "leave, newAdmin: " + newAdmin.toString());
        groupSession.mTerminateAfterAdminChange = true;
        groupSession.changeAdmin(newAdmin);
    }

    /**
     * Looks up our own contact in the participant manager for this conversation; an unknown
     * participant counts as not admin.
     */
    public boolean isAdmin() {
        IParticipant myself = IParticipantManager.getInstance(mContext, mSlotId).getParticipant(
                groupSession.mConversationId, groupSession.mCommonConfiguration.getMyContactId());

        boolean isAdmin = myself != null && myself.isAdmin();
        SLogger.dbg(TAG, mSlotId, "isAdmin: " + isAdmin);
        return isAdmin;
    }

    /**
     * Checks run in order: we are admin, GSDM is supported, the target is not ourselves, the
     * target is in the list, and the target is reachable. Each failed check clears
     * mTerminateAfterAdminChange so a later response cannot trigger a leave.
     */
    public void changeAdmin(ContactId newAdmin) {
        SLogger.dbg(TAG, mSlotId, "changeAdmin, newAdmin: " + newAdmin);
        if (!isAdmin()) {
            SLogger.dbg(TAG, mSlotId, "Tried to change administrator while not being one");
            groupSession.mTerminateAfterAdminChange = false;
            return;
        }

        if (!groupSession.mChatConfiguration.isGsdmSupported()) {
            SLogger.dbg(TAG, mSlotId, "GSDM is disabled, no admin change allowed");
            groupSession.mTerminateAfterAdminChange = false;
            return;
        }

        // Both sides are converted to IShannonContactId, our own from the self URI turned into a
        // number, so equals compares like with like.
        IShannonContactId adminId = IShannonContactId.fromGsma(mContext, mSlotId, newAdmin);
        IShannonContactId self = IShannonContactId.fromString(mContext, mSlotId, new PhoneNumberUtil(mContext, mSlotId, groupSession.mSelfUri).convertUriToNumber());
        if (adminId.equals(self)) {
            SLogger.warn(TAG, mSlotId, "Tried to change administrator to ourselves");
            groupSession.displayMessage("Tried to change administrator to ourselves");
            groupSession.mTerminateAfterAdminChange = false;
            return;
        }

        try {
            // getParticipant signals an absent contact with NoSuchElementException, handled by the
            // catch below.
            IParticipant participant = groupSession.mParticipantList.getParticipant(adminId);
            ParticipantStatus status = participant.getStatus();

            GroupDataManagement gsdm = new GroupDataManagement(mContext, mSlotId);
            gsdm.setType(GroupDataManagement.Type.ADMIN_CHANGE);

            // Without an entity URI the target is addressed as a tel URI built from the contact
            // id.
            if (participant.getEntityUri() != null) {
                gsdm.setContactUri(participant.getEntityUri());
            } else {
                gsdm.setContactUri("tel:" + adminId);
            }

            gsdm.setRoleName("Administrator");

            // These statuses mean the participant has not joined or is no longer present, so the
            // request that was just built is dropped.
            switch(status) {
                case AP_INVITE_QUEUED:
                case FAILED:
                case DECLINED:
                case DEPARTED:
                case AP_TIMEOUT:
                case PENDING:
                    SLogger.dbg(TAG, mSlotId, "Ignored changeAdmin to unavailable participant " + adminId + " with status " + status);
                    groupSession.mTerminateAfterAdminChange = false;
                    return;
                default:
                    break;
            }

            groupSession.mSendMessageOperation.sendGroupDataManagement(gsdm);
        } catch (NoSuchElementException e) {
            SLogger.dbg(TAG, mSlotId,"Admin target contact does not exist", e);
            groupSession.mTerminateAfterAdminChange = false;
        }
    }
    /**
     * Returns false when GSDM is off or no icon can be created from the URI; otherwise returns the
     * send result. The local icon is not changed here.
     */
    public boolean updateGroupChatIcon(Uri iconUri) {
        SLogger.dbg(TAG, mSlotId, "updateGroupChatIcon");
        if (groupSession.mChatConfiguration.isGsdmSupported()) {
            GroupChatIcon icon = GroupChatIcon.createFromUri(mContext, mSlotId, iconUri);
            if (icon != null)
                return groupSession.mSendMessageOperation.sendGroupDataManagementIcon(icon);
        }
        return false;
    }

    /**
     * The subject is stored locally only after the send reports success.
     */
    public boolean updateGroupChatSubject(String subject) {
        SLogger.dbg(TAG, mSlotId, "updateGroupChatSubject");
        if (groupSession.mChatConfiguration.isGsdmSupported()) {
            if (groupSession.mSendMessageOperation.sendGroupDataManagementSubject(subject)) {
                groupSession.setSubject(subject);
                return true;
            }
        }
        return false;
    }

    /**
     * ABORTED counts as active unless the user aborted; for example ABORTED with ABORTED_BY_USER
     * gives false. FAILED and the early and running states give true; any other state gives false.
     */
    public boolean isActiveSession() {
        switch(groupSession.getGsmaState()) {
            case FAILED:
                return true;
            case ABORTED:
                return groupSession.getGsmaReasonCode() != ReasonCode.ABORTED_BY_USER;
            case UNDEFINED:
            case INVITED:
            case INITIATING:
            case STARTED:
            case ACCEPTING:
                return true;
            default:
                return false;
        }
    }

    /**
     * The raw list is treated as message id strings. Ids with no stored message are skipped, and a
     * repeated id replaces the cached entry.
     */
    public void addMessagesToQueue(List messageIds) {
        SLogger.dbg(TAG, mSlotId, "addMessagesToQueue with messagesIds list");
        for (String messageId: (List<String>) messageIds) {
            SLogger.dbg(TAG, mSlotId, "checking messageId: " + messageId);
            IRcsChatMessage chatMessage = IMessageHelper.getInstance(mContext, mSlotId).getRcsChatMessage(messageId);
            if (chatMessage == null) {
                SLogger.dbg(TAG, mSlotId, "message not found with messageId: " + messageId);
                continue;
            }

            groupSession.mMessageCacheMap.put(messageId, chatMessage);
        }
    }

    /**
     * Each queued message goes back through the session's normal send path.
     */
    public void resendQueuedMessages() {
        SLogger.dbg(TAG, mSlotId, "resendQueuedMessages");
        for (IRcsChatMessage chatMessage : groupSession.getQueuedMessages()) {
            SLogger.dbg(TAG, mSlotId, "resend, messageId: " + chatMessage.getMessageId());
            groupSession.sendMessage(chatMessage);
        }
    }

    public void onAdminChange(SipResponseCode code, String reasonText) {
        SLogger.dbg(TAG, mSlotId, "onAdminChange, responseCode: " + code.getInt() + ", reasonText: " + reasonText);
        // The flag is cleared before leaving, so one admin-change response triggers at most one
        // leave, and an error response keeps us in the group.
        if (groupSession.mTerminateAfterAdminChange) {
            groupSession.mTerminateAfterAdminChange = false;
            if (code.getGsmaStatus().equals(Status.SENT)) {
                leave();
            } else {
                SLogger.dbg(TAG, mSlotId,"Not leaving due to error");
            }
        }

        // On success every participant's admin flag is cleared, the list is saved for this
        // conversation, and only our own participant's change is reported.
        if (code.getGsmaStatus().equals(Status.SENT)) {
            groupSession.mParticipantList.foreach(participant -> participant.setIsAdmin(false));
            IParticipantManager.getInstance(mContext, mSlotId).addParticipantList(groupSession.mConversationId, groupSession.mParticipantList);
            groupSession.mParticipantList.foreach(participant -> {
                if (participant.isYourOwn()) {
                    groupSession.participantStatusNotifier.accept(participant);
                }
            });
        }
        // Listeners are told of the status whether or not the change succeeded.
        groupSession.broadcastStatusUpdate();
    }

    /**
     * Flags are only ever set here, never cleared, so flags set earlier on the shared bit mask
     * stay in the result.
     */
    public ChatBitMask getBitMask() {
        SLogger.dbg(TAG, mSlotId, "getBitMask");
        GroupChatMode mode = groupSession.mModeSelector.getGroupChatMode(groupSession.mParticipantList);
        // ONE_TO_N returns with ONE_TO_MANY alone added, skipping the group and notification
        // flags.
        if (mode == GroupChatMode.ONE_TO_N) {
            groupSession.mBitMask.setChatBitMask(ChatBitMaskFlag.ONE_TO_MANY);
            return groupSession.mBitMask;
        }

        GroupChatType currentGroupChatType = groupSession.mModeSelector.getGroupChatType(groupSession.mConversationId,  groupSession.mParticipantList);
        if (currentGroupChatType == GroupChatType.CLOSED_GROUPCHAT) {
            SLogger.dbg(TAG, mSlotId, "setting flag for CLOSED_GROUPCHAT");
            groupSession.mBitMask.setChatBitMask(ChatBitMaskFlag.IS_CLOSED_GROUP_CHAT);
        } else {
            groupSession.mBitMask.setChatBitMask(ChatBitMaskFlag.IS_GROUP_CHAT);
        }
        groupSession.mBitMask.setChatBitMask(ChatBitMaskFlag.DELIVERY_NOTIFICATION_REQD);
        groupSession.mBitMask.setChatBitMask(ChatBitMaskFlag.DISPLAY_NOTIFICATION_REQD);

        return groupSession.mBitMask;
    }

    public GroupChatIcon getIcon() {
        return groupSession.mIcon;
    }

    /**
     * Null, empty or unchanged subjects are ignored, so a broadcast happens only on a real change.
     */
    void updateSubject(String newSubject) {
        if (newSubject != null && !"".equals(newSubject) && !newSubject.equals(groupSession.mSubject)) {
            groupSession.setSubject(newSubject);
            groupSession.broadcastSubjectUpdate();
        }
    }

    /**
     * The current icon must not be null, since its time is read. A new icon wins only with a real
     * source and a strictly later time: current 1000 and new 2000 updates; new 1000 is ignored.
     */
    public void updateIcon(GroupChatIcon icon) {
        if (icon.getSourceType() != IconSourceType.NONE && icon.getTimeInMilliSeconds() > groupSession.mIcon.getTimeInMilliSeconds()) {
            SLogger.dbg(TAG, mSlotId, "updateIcon");
            groupSession.setIcon(icon);
            groupSession.broadcastIconUpdate();
        }
    }

    public void onComposingNotification(String state, String from) {
        SLogger.dbg(TAG, mSlotId, "onComposingNotification, state: " + state + ", from: " + from);
        IShannonContactId fromContact;
        // An empty sender is not passed through URI-to-number conversion.
        if ("".equals(from)) {
            fromContact = IShannonContactId.fromString(mContext, mSlotId, "");
        } else {
            fromContact = IShannonContactId.fromString(mContext, mSlotId, new PhoneNumberUtil(mContext, mSlotId, from).convertUriToNumber());
        }

        // Compared in lower case with a fixed locale, so "Active" counts; any other state means
        // composing stopped.
        boolean isComposing = state.toLowerCase(Locale.US).equals("active");


        // Each participant whose contact matches the sender is added to or removed from the
        // composing set, and a composing event is raised for it.
        groupSession.mParticipantList.foreach(participant -> {
            if (participant.getContact().equals(fromContact)) {
                        if (isComposing) groupSession.mIsComposingParticipants.add(fromContact.toString());
                        else groupSession.mIsComposingParticipants.remove(fromContact.toString());
                        SLogger.dbg(TAG, mSlotId,"Is participant contact equal to 'fromContact'?: " + participant.getContact().equals(fromContact));
                        groupSession.mChatListener.groupComposingEvent(groupSession, participant, isComposing);
            }
        });
    }
}
