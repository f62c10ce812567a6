/*
 * Checks and carries out participant changes for one group chat session on one SIM slot, and posts
 * participant events into that chat as messages. Invite and remove first ask whether changes are
 * allowed, based on registration, admin role and call direction; invite also counts active
 * participants against a limit that depends on the session's 1:N or group mode. Contacts are first
 * staged in the session's temporary participant list, then merged into the main list, removed from
 * it, or used to build a new group session. Status, admin and nickname events are turned into
 * group event strings, wrapped in message data and passed to a new RcsChatMessage. All state lives
 * in fields of the GroupSession given at construction, which this class reads and sometimes
 * reassigns.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.chat.chatmessage.MessageDataBuilder;
import com.bravelin.rcsservice.chat.chatmessage.RcsChatMessage;
import com.bravelin.rcsservice.chat.participant.Participant;
import com.bravelin.rcsservice.datamodels.types.chat.ContentType;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.EncodingType;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.MessageContent;
import com.bravelin.rcsservice.datamodels.types.chat.participant.ParticipantStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.ext.GroupEvent;
import com.bravelin.rcsservice.datamodels.types.gsma.ext.GroupEvent.ParticipantEventType;
import com.bravelin.rcsservice.datamodels.types.gsma.ext.GroupEvent.Type;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatMode;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatType;
import com.bravelin.rcsservice.datamodels.types.session.MimeType;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipant;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantManager;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.interfaces.session.ITransferConnection;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;

public class GroupSessionParticipantOperation {
    /**
     * Uses GroupSession's simple name, so these log lines appear under the session's own tag.
     */
    static final String TAG = "[SESS][" + GroupSession.class.getSimpleName() + "] ";
    Context mContext;
    int mSlotId;
    GroupSession groupSession;

    public GroupSessionParticipantOperation(Context context, int slotId, GroupSession groupSession) {
        this.mContext = context;
        this.mSlotId = slotId;
        this.groupSession = groupSession;
    }

    /**
     * Returns whether one more recipient fits in 1:N mode. The own-contact check runs only when
     * both the list and the id are non-null. If it runs and the own contact is absent, the limit
     * drops by one, because the sender does not use a slot. For example, a limit of 5 with the own
     * contact absent becomes 4: a participantNumber of 4 gives false and 3 gives true.
     */
    public boolean canInvite1toManyRecipients(String myContactId, IParticipantList participantList, int participantNumber, int participantLimit) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "canInvite1toManyRecipients: " + myContactId + ", list: " + participantList + ", participant no: " + participantNumber);
        if (!(participantList == null || myContactId == null)) {
            try {
                // Absence is detected only through NoSuchElementException. A null return just
                // skips the log and leaves the limit unchanged.
                if (participantList.getParticipant(IShannonContactId.fromString(this.mContext, this.mSlotId, myContactId)) != null) {
                    SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "List contains own contact: " + myContactId + ", participant limit: " + participantLimit);
                }
            } catch (NoSuchElementException e) {
                SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "List does not contain own contact, decrease participantLimit to " + (participantLimit - 1));
                participantLimit--;
            }
        }
        // A limit of 0 (for example, a limit of 1 with the own contact absent) blocks every
        // invite. A limit of 1 allows invites whatever participantNumber is. Any other limit needs
        // participantNumber to be strictly below it.
        if (participantLimit == 0) {
            SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "canInvite1toManyRecipients: false");
            return false;
        } else if (participantLimit == 1) {
            SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "canInvite1toManyRecipients: true");
            return true;
        } else {
            boolean hasFreeSlot = participantNumber < participantLimit;
            SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "canInvite1toManyRecipients: " + hasFreeSlot);
            return hasFreeSlot;
        }
    }

    /**
     * The mode is computed from the current main participant list, so the limit can change as
     * participants are added.
     */
    public int getMaxParticipants() {
        int max;
        if (this.groupSession.mModeSelector.getGroupChatMode(this.groupSession.mParticipantList) == GroupChatMode.ONE_TO_N) {
            max = this.groupSession.mChatConfiguration.getChatMax1toManyRecipients();
            SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "getMaxParticipants getChatMax1toManyRecipients: " + max);
        } else {
            max = this.groupSession.mChatConfiguration.getGroupChatMaxParticipants();
            SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "getMaxParticipants getGroupChatMaxParticipants: " + max);
        }
        return max;
    }

    /**
     * Order matters. Being unregistered forbids changes even for an admin. Admins and outgoing
     * sessions are allowed. Anything else, such as an incoming session where this user is not
     * admin, is forbidden.
     */
    public boolean isForbiddenToChangeParticipants() {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "isForbiddenToChangeParticipants");
        if (!IRcsRegistration.getInstance(this.mContext, this.mSlotId).isRegistered()) {
            SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "true, not registered");
            return true;
        } else if (this.groupSession.isAdmin()) {
            SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "admin check passed");
            return false;
        } else if (this.groupSession.mDirection.equals(Direction.OUTGOING)) {
            return false;
        } else {
            SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "not MO chat and unknown roles or not admin");
            return true;
        }
    }

    public boolean isForbiddenToInviteParticipants() {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "isForbiddenToInviteParticipants");
        if (isForbiddenToChangeParticipants()) {
            return true;
        }
        // These statuses count as active, including AP_INVITE_QUEUED, the status that
        // populateTempParticipantList gives staged invitees. The count therefore covers both the
        // main list and the temp list.
        HashSet<ParticipantStatus> countStates = new HashSet(Arrays.asList(new ParticipantStatus[]{ParticipantStatus.AP_INVITE_QUEUED, ParticipantStatus.PENDING, ParticipantStatus.ALERTING, ParticipantStatus.CONNECTED, ParticipantStatus.DISCONNECTING}));
        int activeParticipants = this.groupSession.mParticipantList.countWithStatus(countStates) + this.groupSession.mTempParticipantList.countWithStatus(countStates);
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "Active participant count " + activeParticipants);
        // In 1:N mode the own contact id is passed so the limit can be reduced. In group mode,
        // reaching the limit blocks the invite; for example, 10 active with a max of 10 is
        // forbidden. Any other mode is allowed.
        switch (this.groupSession.mModeSelector.getGroupChatMode(this.groupSession.mParticipantList)) {
            case ONE_TO_N:
                if (canInvite1toManyRecipients(this.groupSession.mCommonConfiguration.getMyContactId().toString(), this.groupSession.mParticipantList, activeParticipants, getMaxParticipants())) {
                    break;
                }
                this.groupSession.displayMessage("GroupChat 1toN Max Participant Number exceeded: " + activeParticipants + " of " + getMaxParticipants());
                return true;
            case GROUP_SESSION:
                if (activeParticipants >= getMaxParticipants()) {
                    this.groupSession.displayMessage("GroupChat Max Participant Number exceeded: " + activeParticipants + " of " + getMaxParticipants());
                    return true;
                }
                break;
            default:
                break;
        }
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "true");
        return false;
    }

    /**
     * Invites only if isForbiddenToInviteParticipants allows it. After staging, the contacts are
     * rejected if they would reach the group chat maximum or if they include a short code.
     * Otherwise the outcome depends on whether the chat is open or closed.
     */
    public void inviteParticipants(List<ContactId> participants) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "inviteParticipants");
        if (isForbiddenToInviteParticipants()) {
            this.groupSession.displayMessage("Cannot invite participants");
            return;
        }
        this.groupSession.populateTempParticipantList(participants);
        // Compares the staged and existing totals directly against the group chat maximum from
        // configuration, not against the mode-dependent getMaxParticipants. For example, 3 staged
        // plus 7 existing against a max of 10 gives 10, which is rejected.
        int totalParticipants = this.groupSession.mTempParticipantList.getNumberOfParticipants() + this.groupSession.mParticipantList.getNumberOfParticipants();
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "Total number of Participants: " + totalParticipants);
        if (totalParticipants >= this.groupSession.mChatConfiguration.getGroupChatMaxParticipants()) {
            this.groupSession.displayMessage("GroupChat Max Participant Number exceeded. number of participants: " + totalParticipants + " max participants allowed: " + getMaxParticipants());
        } else if (this.groupSession.mTempParticipantList.includesShortCode()) {
            SLogger.err(TAG, Integer.valueOf(this.mSlotId), "Short codes are not allowed in group sessions");
        } else {
            // The chat type depends on both the conversation id and the current list.
            GroupChatType groupChatType = this.groupSession.mModeSelector.getGroupChatType(this.groupSession.mConversationId, this.groupSession.mParticipantList);
            IParticipantManager participantManager = IParticipantManager.getInstance(this.mContext, this.mSlotId);
            switch (groupChatType) {
                case OPEN_GROUPCHAT:
                    // The writer is created over the main list before the merge. The foreach after
                    // the merge then visits every participant, including the new ones, and write()
                    // runs only after the session has been updated or replaced.
                    ParticipantStatusWriter eventWriter = new ParticipantStatusWriter(this.mContext, this.mSlotId, this.groupSession, this.groupSession.mParticipantList);
                    // Called before the merge, with the main list under the current conversation
                    // id.
                    participantManager.addParticipantList(this.groupSession.mConversationId, this.groupSession.mParticipantList);
                    // Both modes are read before the merge: the current mode from the main list
                    // and the mode the new contacts alone would start in. Only when both are group
                    // mode are the new participants added to this session. Otherwise a new session
                    // is created from the merged list, with "(new)" appended to the subject; for
                    // example, "Team" becomes "Team(new)".
                    GroupChatMode groupChatMode = this.groupSession.mModeSelector.getGroupChatMode(this.groupSession.mParticipantList);
                    GroupChatMode addedGroupChatMode = this.groupSession.mModeSelector.getInitialGroupChatMode(this.groupSession.mTempParticipantList);
                    SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "groupChatMode: " + groupChatMode + ", addedGroupChatMode: " + addedGroupChatMode);
                    this.groupSession.mParticipantList.mergeParticipantList(this.groupSession.mTempParticipantList);
                    this.groupSession.mParticipantList.foreach(eventWriter);
                    if (groupChatMode == GroupChatMode.GROUP_SESSION && addedGroupChatMode == GroupChatMode.GROUP_SESSION) {
                        this.groupSession.mGsmaGroupSessionSyncData.updateGroupSession();
                        this.groupSession.mSessionAdaptor.addParticipants(this.groupSession);
                    } else {
                        this.groupSession.displayMessage("New GroupSession Created: " + this.groupSession.mParticipantList.toString());
                        this.groupSession.mSessionManager.createGroupSession(this.groupSession.mParticipantList, this.groupSession.mSubject.concat("(new)"), null);
                    }
                    eventWriter.write();
                    return;
                case CLOSED_GROUPCHAT:
                    SLogger.err(TAG, Integer.valueOf(this.mSlotId), "Unable to add participant in closed groupchat mode, Creating a new GroupChat");
                    // A closed chat never gains members. The temp list absorbs the existing
                    // participants, so the new session holds existing plus invited contacts, while
                    // this session's list stays unchanged.
                    this.groupSession.mTempParticipantList.mergeParticipantList(this.groupSession.mParticipantList);
                    participantManager.addParticipantList(this.groupSession.mConversationId, this.groupSession.mParticipantList);
                    this.groupSession.mSessionManager.createGroupSession(this.groupSession.mTempParticipantList, this.groupSession.mSubject.concat("(new)"), null);
                    return;
                default:
                    SLogger.err(TAG, Integer.valueOf(this.mSlotId), "invalid Closed GroupChat Mode, mode: " + groupChatType);
                    return;
            }
        }
    }

    /**
     * Removal is allowed only in an open chat in group mode. 1:N mode and closed chats report an
     * error and leave the list alone.
     */
    public void removeParticipants(List<ContactId> participants) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "removeParticipants");
        if (isForbiddenToChangeParticipants()) {
            this.groupSession.displayMessage("Cannot remove participants");
            return;
        }
        this.groupSession.populateTempParticipantList(participants);
        GroupChatType groupChatType = this.groupSession.mModeSelector.getGroupChatType(this.groupSession.mConversationId, this.groupSession.mParticipantList);
        switch (groupChatType) {
            case OPEN_GROUPCHAT:
                if (this.groupSession.mModeSelector.getGroupChatMode(this.groupSession.mParticipantList) == GroupChatMode.GROUP_SESSION) {
                    // The session's list field is reassigned to the value returned by
                    // removeParticipantList. Sync data and the adaptor are updated only after
                    // that, so they see the reduced list.
                    this.groupSession.mParticipantList = this.groupSession.mParticipantList.removeParticipantList(this.groupSession.mTempParticipantList);
                    this.groupSession.mGsmaGroupSessionSyncData.updateGroupSession();
                    this.groupSession.mSessionAdaptor.removeParticipants(this.groupSession);
                    return;
                }
                this.groupSession.displayMessage("Cannot remove participants in 1:N mode");
                SLogger.err(TAG, Integer.valueOf(this.mSlotId), "Participant removal not allowed for 1:N standalone messaging");
                return;
            case CLOSED_GROUPCHAT:
                this.groupSession.displayMessage("Cannot remove participants in closed group chat");
                SLogger.err(TAG, Integer.valueOf(this.mSlotId), "Participant removal not allowed for Closed GroupChat");
                return;
            default:
                SLogger.err(TAG, Integer.valueOf(this.mSlotId), "invalid Closed GroupChat Mode, mode: " + groupChatType);
                return;
        }
    }

    /**
     * Each GSMA contact becomes a Participant with status AP_INVITE_QUEUED. Adding to the temp
     * list is cumulative, so entries already staged remain.
     */
    public void populateTempParticipantList(List<ContactId> participants) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "populateTempParticipantList");
        for (ContactId participant : participants) {
            this.groupSession.mTempParticipantList.addParticipant(new Participant(this.mContext, this.mSlotId, IShannonContactId.fromGsma(this.mContext, this.mSlotId, participant), ParticipantStatus.AP_INVITE_QUEUED));
        }
    }

    /**
     * Builds one participant-status event that lists every participant given and sends it into
     * this chat. An empty list is logged and produces no message. The event type comes from the
     * status itself.
     */
    public void participantStatusMessage(ParticipantStatus status, List<IParticipant> partList) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "participantStatusMessage: " + status + " " + Arrays.toString(partList.toArray()));
        if (partList.isEmpty()) {
            SLogger.err(TAG, Integer.valueOf(this.mSlotId), "Missing participants");
            return;
        }
        // Unlike the name-change event, the builder's contact is not taken from any participant.
        GroupEvent.Builder builder = new GroupEvent.Builder(Type.PARTICIPANT_STATUS, new ContactId("")).setParticipantEvent(status.getEventType());
        for (IParticipant participant : partList) {
            builder.addParticipant(participant.getContact().getGsmaContactId());
        }
        MessageDataBuilder dataBuilder = new MessageDataBuilder(this.mContext, this.mSlotId);
        // The message carries the session id, chat mode, conversation id, full participant list
        // and direction. Its content is rich text with no encoding and the group-event MIME type.
        dataBuilder.populateMessageData(this.groupSession.mSessionId, this.groupSession.mChatMode, new MessageContent(this.mSlotId, builder.build().toMessageString(), ContentType.RICH_TEXT, EncodingType.NONE, MimeType.GROUPCHAT_EVENT), this.groupSession.mConversationId, this.groupSession.mParticipantList, this.groupSession.mDirection);
        createRcsChatMessage(this.mContext, this.mSlotId, dataBuilder, null);
    }

    /**
     * Same flow as participantStatusMessage, but the event type is ADMIN_GAINED when gainOrLose is
     * true and ADMIN_LOST otherwise. The event kind stays PARTICIPANT_STATUS.
     */
    public void participantAdminMessage(boolean gainOrLose, List<IParticipant> partList) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "participantAdminMessage: " + gainOrLose + " " + Arrays.toString(partList.toArray()));
        if (partList.isEmpty()) {
            SLogger.err(TAG, Integer.valueOf(this.mSlotId), "Missing participants");
            return;
        }
        GroupEvent.Builder builder = new GroupEvent.Builder(Type.PARTICIPANT_STATUS, new ContactId("")).setParticipantEvent(gainOrLose ? ParticipantEventType.ADMIN_GAINED : ParticipantEventType.ADMIN_LOST);
        for (IParticipant participant : partList) {
            builder.addParticipant(participant.getContact().getGsmaContactId());
        }
        MessageDataBuilder dataBuilder = new MessageDataBuilder(this.mContext, this.mSlotId);
        dataBuilder.populateMessageData(this.groupSession.mSessionId, this.groupSession.mChatMode, new MessageContent(this.mSlotId, builder.build().toMessageString(), ContentType.RICH_TEXT, EncodingType.NONE, MimeType.GROUPCHAT_EVENT), this.groupSession.mConversationId, this.groupSession.mParticipantList, this.groupSession.mDirection);
        createRcsChatMessage(this.mContext, this.mSlotId, dataBuilder, null);
    }

    /**
     * Builds a single PARTICIPANT_NAME event from the participant's own contact id, with the
     * nickname as its text. No empty check is needed because exactly one participant is passed.
     */
    public void participantNameChangeMessage(IParticipant participant) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "participantNameChangeMessage, Contact: " + participant.getContact() + ", NickName: " + participant.getNickName());
        GroupEvent.Builder builder = new GroupEvent.Builder(Type.PARTICIPANT_NAME, participant.getContact().getGsmaContactId()).setText(participant.getNickName());
        MessageDataBuilder dataBuilder = new MessageDataBuilder(this.mContext, this.mSlotId);
        dataBuilder.populateMessageData(this.groupSession.mSessionId, this.groupSession.mChatMode, new MessageContent(this.mSlotId, builder.build().toMessageString(), ContentType.RICH_TEXT, EncodingType.NONE, MimeType.GROUPCHAT_EVENT), this.groupSession.mConversationId, this.groupSession.mParticipantList, this.groupSession.mDirection);
        createRcsChatMessage(this.mContext, this.mSlotId, dataBuilder, null);
    }

    /**
     * The RcsChatMessage is built only for what its constructor does, and the instance is not
     * kept. The three event methods here all pass a null connection.
     */
    public void createRcsChatMessage(Context context, int slotId, MessageDataBuilder dataBuilder, ITransferConnection connection) {
        new RcsChatMessage(context, slotId, dataBuilder, connection);
    }
}
