/*
 * Shows a notice in the session when a message in a new conversation comes from a contact the
 * contact manager does not know. The check runs only for the TMOUS operator, and only while the
 * session's conversation holds at most one message, so later messages in the same thread skip it.
 * When no contact ID is passed in, the session's single participant is checked instead.
 */
package com.bravelin.rcsservice.session;

import com.bravelin.rcsservice.configuration.Operators;
import com.bravelin.rcsservice.interfaces.chat.IMessageHelper;
import com.bravelin.rcsservice.interfaces.chat.participant.IContactManager;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.log.SLogger;

import java.util.List;

class ContactChecker {

    private static final String TAG = "[CHAT]";

    static void checkUnknownContact(Session session, IShannonContactId contactId) {
        SLogger.dbg(TAG, session.mSlotId, "checkUnknownContact, contactId: " + String.valueOf(contactId));
        if (!Operators.isMatched(session.mContext, session.mSlotId, Operators.TMOUS)) return;

        if (!contactCheckNeeded(session)) return;

        // contactIdCheck needed when message flow contact ID isn't passed
        if (contactId == null) {
            contactId = session.getParticipantList().getSingleContactId();
        }

        if (!IContactManager.getInstance(session.mContext, session.mSlotId).isKnownContact(contactId.toString())) {
            session.displayMessage("Message received from unknown contact, you can block contact or spam message");
        }
    }

    private static boolean contactCheckNeeded(Session session) {
        boolean contactCheck = true;
        IMessageHelper messageHelper = IMessageHelper.getInstance(session.mContext, session.mSlotId);
        List messageList = messageHelper.getMessageListForSession(session.mConversationId);

        // A null message list counts as a new conversation, so the check still runs; with 0 or 1
        // message it also runs, and with 2 or more it is skipped.
        if (messageList != null) {
            SLogger.dbg(TAG, session.mSlotId,"contactCheckNeeded, conversationId: " + session.mConversationId + " messageList size :" + messageList.size());
            if (messageList.size() > 1) contactCheck = false;
        }
        return contactCheck;
    }
}
