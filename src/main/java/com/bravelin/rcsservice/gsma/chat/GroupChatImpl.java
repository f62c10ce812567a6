/*
 * Exposes one group chat session to clients over Binder by implementing the IGroupChat stub and
 * passing each call to the IGroupSession given at construction. Nothing is cached, so every getter
 * reads the session's current value, and typed session values are turned into plain ints, strings
 * or GSMA contact lists before they are returned. Each call is logged under the slot id; the slot
 * id is not used in any other way. The session does all the real work, and this class adds no
 * state or call ordering of its own.
 */
package com.bravelin.rcsservice.gsma.chat;

import android.net.Uri;

import com.garvivan.services.rcs.Geoloc;
import com.garvivan.services.rcs.chat.IGroupChat;
import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.datamodels.types.chat.participant.ParticipantStatus;
import com.bravelin.rcsservice.interfaces.session.IGroupSession;
import com.bravelin.rcsservice.log.SLogger;

import java.util.List;

public class GroupChatImpl extends IGroupChat.Stub {

    private static final String TAG = "[GSMA][CHAT]";

    /**
     * Used only as the slot argument for log calls.
     */
    private final int mSlotId;
    private final IGroupSession mGroupSession;

    /**
     * Package-private, so only code in this package can wrap a session; the session reference is
     * kept for the wrapper's whole lifetime.
     */
    GroupChatImpl(int slotId, IGroupSession groupSession) {
        SLogger.dbg(TAG, slotId, "Constructor " + groupSession);
        mSlotId = slotId;
        mGroupSession = groupSession;
    }

    @Override
    public long getTimestamp() {
        // The session timestamp is turned into epoch milliseconds, which is the long that the GSMA
        // interface returns.
        long timestamp = mGroupSession.getTimestamp().getTimeInMilliSeconds();
        SLogger.dbg(TAG, mSlotId, "getTimestamp: " + timestamp);
        return timestamp;
    }

    @Override
    public String getChatId() {
        String value = mGroupSession.getConversationId();
        SLogger.dbg(TAG, mSlotId, "getChatId: " + value);
        return value;
    }

    @Override
    public String getSubject() {
        String value = mGroupSession.getSubject();
        SLogger.dbg(TAG, mSlotId, "getSubject: " + value);
        return value;
    }

    @Override
    public List getParticipants() {
        SLogger.dbg(TAG, mSlotId, "getParticipants");
        // Session contacts are converted to the GSMA contact type so that Binder clients receive
        // the interface's own type.
        return GsmaConverter.fromShannonToGsmaContactList(
                mGroupSession.getParticipantList().getContacts());
    }

    @Override
    public int[] getParticipantStatus() {
        SLogger.dbg(TAG, mSlotId, "getParticipantStatus");
        // The participant list is fetched twice, once for the states and once for the count, and
        // the loop expects the states list to have at least that many entries.
        List<ParticipantStatus> list = mGroupSession.getParticipantList().getParticipantStates();
        int numberOfParticipants = mGroupSession.getParticipantList().getNumberOfParticipants();
        int[] status = new int[numberOfParticipants];
        // Index i of the result matches index i of the session's state list; for example, three
        // participants give an array of length 3 holding each state's GSMA status int.
        for (int i = 0; i < numberOfParticipants; i++) {
            status[i] = list.get(i).getGSMAStatus().getInt();
        }
        return status;
    }

    @Override
    public int getDirection() {
        int value = mGroupSession.getDirection().getInt();
        SLogger.dbg(TAG, mSlotId, "getDirection: " + value);
        return value;
    }

    @Override
    public ContactId getRemoteContact() {
        ContactId value = null;
        // When the session has no host, the result stays null, and that case is logged as an error
        // rather than debug.
        if (mGroupSession.getHost() != null) {
            value = new ContactId(mGroupSession.getHost());
        }
        if (value != null) {
            SLogger.dbg(TAG, mSlotId, "getRemoteContact: " + value.toString());
        } else {
            SLogger.err(TAG, mSlotId, "getRemoteContact: return null");
        }
        return value;
    }

    @Override
    public int getState() {
        // The session's GSMA state and reason codes are enum-like values that are flattened to
        // their int form with getInt.
        int state = mGroupSession.getGsmaState().getInt();
        SLogger.dbg(TAG, mSlotId, "getState: " + state);
        return state;
    }

    @Override
    public int getReasonCode() {
        int value = mGroupSession.getGsmaReasonCode().getInt();
        SLogger.dbg(TAG, mSlotId, "getReasonCode: " + value);
        return value;
    }

    @Override
    public int getReasonCodeExt() {
        int value = mGroupSession.getGsmaReasonCodeExt().getInt();
        SLogger.dbg(TAG, mSlotId, "getReasonCodeExt: " + value);
        return value;
    }

    @Override
    public void openChat() {
        SLogger.dbg(TAG, mSlotId, "openChat");
        // Opening the chat is passed to the session as a display-status update; no other state
        // changes here.
        mGroupSession.updateDisplayStatus();
    }

    @Override
    public boolean isAllowedToSendMessage() {
        boolean value = mGroupSession.isAllowedToSendMessage();
        SLogger.dbg(TAG, mSlotId, "isAllowedToSendMessage: " + value);
        return value;
    }

    @Override
    public ChatMessage sendMessage(String text) {
        SLogger.dbg(TAG, mSlotId, "sendMessage, text: " + text);
        // The message object returned by the session is wrapped so that the caller gets a GSMA
        // ChatMessage.
        return new ChatMessage(mGroupSession.sendMessage(text));
    }

    @Override
    public ChatMessage sendGeoMessage(Geoloc geoloc) {
        // A null geoloc throws NullPointerException in this log line before the session is
        // reached.
        SLogger.dbg(TAG, mSlotId, "sendGeoMessage, geoloc: " + geoloc.toString());
        return new ChatMessage(mGroupSession.sendMessage(geoloc));
    }

    @Override
    public void setComposingStatus(boolean status) {
        SLogger.dbg(TAG, mSlotId, "setComposingStatus, ongoing: " + status);
        mGroupSession.updateComposingStatus(status);
    }

    @Override
    public boolean isAllowedToInviteParticipants() {
        // The session reports the opposite flag, so it is negated here.
        boolean value = !mGroupSession.isForbiddenToInviteParticipants();
        SLogger.dbg(TAG, mSlotId, "isAllowedToInviteParticipants: " + value);
        return value;
    }

    // The contact is not checked individually; the session-wide rule applies.
    @Override
    public boolean isAllowedToInviteParticipant(ContactId contact) {
        boolean value = isAllowedToInviteParticipants();
        SLogger.dbg(TAG, mSlotId, "isAllowedToInviteParticipant: " + value);
        return value;
    }

    @Override
    public void inviteParticipants(List contacts) {
        SLogger.dbg(TAG, mSlotId, "inviteParticipants");
        // The raw list is handed to the session unchanged, with no conversion from GSMA contacts.
        mGroupSession.inviteParticipants(contacts);
    }

    @Override
    public void removeParticipants(List contacts) {
        SLogger.dbg(TAG, mSlotId, "removeParticipants");
        mGroupSession.removeParticipants(contacts);
    }

    @Override
    public int getMaxParticipants() {
        int max = mGroupSession.getMaxParticipants();
        SLogger.dbg(TAG, mSlotId, "getMaxParticipants: " + max);
        return max;
    }

    @Override
    public boolean isAllowedToLeave() {
        // Always true, without asking the session.
        boolean value = true;
        SLogger.dbg(TAG, mSlotId, "isAllowedToLeave: " + value);
        return value;
    }

    @Override
    public void leave() {
        SLogger.dbg(TAG, mSlotId, "leave");
        mGroupSession.leave();
    }

    @Override
    public void setRespondToDisplayReports(boolean mode) {
        SLogger.dbg(TAG, mSlotId, "setRespondToDisplayReports, mode: " + mode);
        // The mode is stored in the session, and isRespondToDisplayReportsEnabled reads it back
        // from there.
        mGroupSession.setRespondToDisplayReports(mode);
    }

    @Override
    public boolean isRespondToDisplayReportsEnabled() {
        boolean value = mGroupSession.isRespondToDisplayReportsEnabled();
        SLogger.dbg(TAG, mSlotId, "isRespondToDisplayReportsEnabled: " + value);
        return value;
    }

    @Override
    public boolean isOpenGroupChat() {
        boolean value = mGroupSession.isOpenGroupChat();
        SLogger.dbg(TAG, mSlotId, "isOpenGroupChat: " + value);
        return value;
    }

    @Override
    public boolean isAdmin() {
        boolean value = mGroupSession.isAdmin();
        SLogger.dbg(TAG, mSlotId, "isAdmin: " + value);
        return value;
    }

    @Override
    public List getComposers() {
        SLogger.dbg(TAG, mSlotId, "getComposers");
        // The session's list is returned as is, without conversion.
        return mGroupSession.getComposers();
    }

    @Override
    public void leaveWithAdmin(ContactId newAdmin) {
        // Calls the leave overload that takes a successor admin, unlike the no-argument leave
        // above. A null newAdmin fails at toString here.
        SLogger.dbg(TAG, mSlotId, "leaveWithAdmin, newAdmin: " + newAdmin.toString());
        mGroupSession.leave(newAdmin);
    }

    @Override
    public String getIcon() {
        // Expects the session to always have an icon object; a missing icon is read through
        // getUriString.
        String value = mGroupSession.getIcon().getUriString();
        SLogger.dbg(TAG, mSlotId, "getIcon: " + value);
        return value;
    }

    @Override
    public boolean updateGroupChatIcon(Uri icon) {
        // The boolean result comes straight from the session, so its meaning is whatever the
        // session reports for the update.
        boolean value = mGroupSession.updateGroupChatIcon(icon);
        SLogger.dbg(TAG, mSlotId, "updateGroupChatIcon: " + value);
        return value;
    }

    @Override
    public boolean updateGroupChatSubject(String subject) {
        boolean value = mGroupSession.updateGroupChatSubject(subject);
        SLogger.dbg(TAG, mSlotId, "updateGroupChatSubject: " + value);
        return value;
    }

    @Override
    public void changeAdmin(ContactId newAdmin) {
        // String concatenation logs a null newAdmin as "null", and that null is still passed on to
        // the session.
        SLogger.dbg(TAG, mSlotId, "changeAdmin: " + newAdmin);
        mGroupSession.changeAdmin(newAdmin);
    }
}
