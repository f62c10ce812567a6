/*
 * Serves the binder interface for a one-to-one chat by passing each call to a single-contact
 * session and logging it under the slot index. The session and slot are fixed at construction and
 * used by every method. Send calls wrap the message the session returns in a ChatMessage for the
 * caller. Query calls log the session's answer before returning it.
 */
package com.bravelin.rcsservice.gsma.chat;

import com.garvivan.services.rcs.Geoloc;
import com.garvivan.services.rcs.chat.IOneToOneChat.Stub;
import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.session.ISingleSession;
import com.bravelin.rcsservice.log.SLogger;
import com.garvivan.services.rcs.chat.IOneToOneChat;

public class OneToOneChatImpl extends IOneToOneChat.Stub {
    private static final String TAG = "[GSMA][CHAT]";
    /**
     * Composing, display-report and send-permission state are all read from or written to this
     * session, not kept in this class.
     */
    private final ISingleSession mSingleSession;
    private final int mSlotId;

    /**
     * phoneId is kept only as the slot index printed in every log line.
     */
    public OneToOneChatImpl(int phoneId, ISingleSession session) {
        this.mSlotId = phoneId;
        SLogger.dbg(TAG, this.mSlotId, "constructor");
        this.mSingleSession = session;
    }

    public void openChat() {
        SLogger.dbg(TAG, this.mSlotId, "openChat");
        // Opening the chat causes a display-status update on the session; nothing else changes
        // here.
        this.mSingleSession.updateDisplayStatus();
    }

    public ContactId getRemoteContact() {
        SLogger.dbg(TAG, this.mSlotId, "getRemoteContact");
        // Returns the session's single contact converted to its GSMA ContactId form.
        return this.mSingleSession.getSingleContact().getGsmaContactId();
    }

    public boolean isAllowedToSendMessage() {
        boolean allowed = this.mSingleSession.isAllowedToSendMessage();
        SLogger.dbg(TAG, this.mSlotId, "isAllowedToSendMessage: " + allowed);
        return allowed;
    }

    public ChatMessage sendMessage(java.lang.String txt) {
        // txt.length() in the log runs before the send, so a null text throws NullPointerException
        // and no message is sent.
        SLogger.dbg(TAG, this.mSlotId, "sendMessage, text: " + txt + ", length: " + txt.length());
        IRcsChatMessage message = this.mSingleSession.sendMessage(txt);
        return new ChatMessage(message);
    }

    public ChatMessage sendGeoMessage(Geoloc geo) {
        // geo.toString() runs before the send, so a null location throws NullPointerException
        // before the session sees it.
        SLogger.dbg(TAG, this.mSlotId, "sendGeoMessage, geo: " + geo.toString());
        IRcsChatMessage msg = this.mSingleSession.sendMessage(geo);
        return new ChatMessage(msg);
    }

    public void setComposingStatus(boolean status) {
        SLogger.dbg(TAG, this.mSlotId, "setComposingStatus, ongoing: " + status);
        this.mSingleSession.updateComposingStatus(status);
    }

    public void resendMessage(java.lang.String msgId) {
        SLogger.dbg(TAG, this.mSlotId, "resendMessage, msgId: " + msgId);
        this.mSingleSession.resendMessage(msgId);
    }

    public void setRespondToDisplayReports(boolean enabled) {
        SLogger.dbg(TAG, this.mSlotId, "setRespondToDisplayReports, mode: " + enabled);
        this.mSingleSession.setRespondToDisplayReports(enabled);
    }

    public boolean isRespondToDisplayReportsEnabled() {
        boolean enabled = this.mSingleSession.isRespondToDisplayReportsEnabled();
        SLogger.dbg(TAG, this.mSlotId, "isRespondToDisplayReportsEnabled: " + enabled);
        return enabled;
    }

    /**
     * The given contact is passed to the session unchanged, even though this chat has one remote
     * contact.
     */
    public boolean isComposing(ContactId contact) {
        boolean composing = this.mSingleSession.isComposing(contact);
        SLogger.dbg(TAG, this.mSlotId, "isComposing: " + composing);
        return composing;
    }
}
