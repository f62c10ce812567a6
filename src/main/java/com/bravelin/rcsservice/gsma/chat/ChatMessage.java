/*
 * Presents an internal chat message to binder clients through the IChatMessage stub. Every
 * override reads one property from the wrapped message, turns it into a binder-friendly value,
 * logs it and returns it. Enum-like values become ints via getInt, MIME types become strings, and
 * timestamps become milliseconds. The only state is the wrapped reference. Because the wrapper has
 * no slot, logs use INVALID_SUBSCRIPTION_ID. Apart from the remote contact, each getter expects
 * the object it reads from the message to be non-null.
 */
package com.bravelin.rcsservice.gsma.chat;

import android.telephony.SubscriptionManager;

import com.garvivan.services.rcs.chat.IChatMessage;
import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.log.SLogger;

public class ChatMessage extends IChatMessage.Stub {

    /**
     * This is the message every getter reads. It is public and non-final, so code with access can
     * change which message this binder reports.
     */
    public IRcsChatMessage mShannonRcsMessage;

    private static final String TAG = "[GSMA][CHAT]";

    /**
     * The reference is stored as given, so later changes to the wrapped message show through every
     * getter. There is no null check, so callers must pass a non-null message.
     */
    public ChatMessage(IRcsChatMessage chatMessage){
        SLogger.dbg(TAG, Integer.valueOf(SubscriptionManager.INVALID_SUBSCRIPTION_ID), "Constructor");
        mShannonRcsMessage = chatMessage;
    }

    @Override // com.garvivan.services.rcs.chat.IChatMessage
    public ContactId getRemoteContact() {
        SLogger.dbg(TAG, Integer.valueOf(SubscriptionManager.INVALID_SUBSCRIPTION_ID), "getRemoteContact");
        // The contact comes from the participant list's single contact id.
        IShannonContactId contactId = mShannonRcsMessage.getParticipantList().getSingleContactId();
        // When the list yields no single contact id, the method returns null instead of a
        // ContactId.
        if (contactId != null) {
            return contactId.getGsmaContactId();
        }
        return null;
    }

    @Override // com.garvivan.services.rcs.chat.IChatMessage
    public String getId() {
        String messageId = mShannonRcsMessage.getMessageId();
        SLogger.dbg(TAG, Integer.valueOf(SubscriptionManager.INVALID_SUBSCRIPTION_ID), "getId: " + messageId);
        return messageId;
    }

    @Override // com.garvivan.services.rcs.chat.IChatMessage
    public String getContent() {
        String content = mShannonRcsMessage.getMessageContent().getContent();
        SLogger.dbg(TAG, Integer.valueOf(SubscriptionManager.INVALID_SUBSCRIPTION_ID), "getContent: " + content);
        return content;
    }

    @Override // com.garvivan.services.rcs.chat.IChatMessage
    public int getIntDirection() {
        // Direction is reported as the int code of the wrapped direction value.
        int value = mShannonRcsMessage.getDirection().getInt();
        SLogger.dbg(TAG, Integer.valueOf(SubscriptionManager.INVALID_SUBSCRIPTION_ID), "getDirection: " + value);
        return value;
    }

    @Override // com.garvivan.services.rcs.chat.IChatMessage
    public String getMimeType() {
        String mimeTypeString = mShannonRcsMessage.getMimeType().getMimeTypeString();
        SLogger.dbg(TAG, Integer.valueOf(SubscriptionManager.INVALID_SUBSCRIPTION_ID), "getMimeType: " + mimeTypeString);
        return mimeTypeString;
    }

    @Override // com.garvivan.services.rcs.chat.IChatMessage
    public long getTimestamp() {
        // All four timestamp getters return milliseconds as given by getTimeInMilliSeconds on the
        // matching wrapped timestamp.
        long timestamp = mShannonRcsMessage.getTimestamp().getTimeInMilliSeconds();
        SLogger.dbg(TAG, Integer.valueOf(SubscriptionManager.INVALID_SUBSCRIPTION_ID), "getTimestamp: " + timestamp);
        return timestamp;
    }

    @Override // com.garvivan.services.rcs.chat.IChatMessage
    public long getTimestampDelivered() {
        long timestamp = mShannonRcsMessage.getTimestampDelivered().getTimeInMilliSeconds();
        SLogger.dbg(TAG, Integer.valueOf(SubscriptionManager.INVALID_SUBSCRIPTION_ID), "getTimestampDelivered: " + timestamp);
        return timestamp;
    }

    @Override // com.garvivan.services.rcs.chat.IChatMessage
    public long getTimestampDisplayed() {
        long timestamp = mShannonRcsMessage.getTimestampDisplayed().getTimeInMilliSeconds();
        SLogger.dbg(TAG, Integer.valueOf(SubscriptionManager.INVALID_SUBSCRIPTION_ID), "getTimestampDisplayed: " + timestamp);
        return timestamp;
    }

    @Override // com.garvivan.services.rcs.chat.IChatMessage
    public long getTimestampSent() {
        long timestamp = mShannonRcsMessage.getTimestampSent().getTimeInMilliSeconds();
        SLogger.dbg(TAG, Integer.valueOf(SubscriptionManager.INVALID_SUBSCRIPTION_ID), "getTimestampSent: " + timestamp);
        return timestamp;
    }

    @Override // com.garvivan.services.rcs.chat.IChatMessage
    public boolean isExpiredDelivery() {
        boolean expiredDelivery = mShannonRcsMessage.isExpiredDelivery();
        SLogger.dbg(TAG, Integer.valueOf(SubscriptionManager.INVALID_SUBSCRIPTION_ID), "isExpiredDelivery: " + expiredDelivery);
        return expiredDelivery;
    }

    @Override // com.garvivan.services.rcs.chat.IChatMessage
    public int getIntReasonCode() {
        // getIntReasonCode reports the base reason code, while getReasonCodeExt reports the
        // extended one through a separate wrapped value.
        int value = mShannonRcsMessage.getReasonCode().getInt();
        SLogger.dbg(TAG, Integer.valueOf(SubscriptionManager.INVALID_SUBSCRIPTION_ID), "getReasonCode: " + value);
        return value;
    }

    @Override // com.garvivan.services.rcs.chat.IChatMessage
    public String getChatId() {
        // The binder's chat id is the wrapped message's conversation id.
        String conversationId = mShannonRcsMessage.getConversationId();
        SLogger.dbg(TAG, Integer.valueOf(SubscriptionManager.INVALID_SUBSCRIPTION_ID), "getChatId: " + conversationId);
        return conversationId;
    }

    @Override // com.garvivan.services.rcs.chat.IChatMessage
    public boolean isRead() {
        boolean read = mShannonRcsMessage.isRead();
        SLogger.dbg(TAG, Integer.valueOf(SubscriptionManager.INVALID_SUBSCRIPTION_ID), "isRead: " + read);
        return read;
    }

    @Override // com.garvivan.services.rcs.chat.IChatMessage
    public int getStatus() {
        // The status reported to clients comes from getGsmaMessageStatus, converted to its int
        // code.
        int value = mShannonRcsMessage.getGsmaMessageStatus().getInt();
        SLogger.dbg(TAG, Integer.valueOf(SubscriptionManager.INVALID_SUBSCRIPTION_ID), "getStatus: " + value);
        return value;
    }

    @Override // com.garvivan.services.rcs.chat.IChatMessage
    public int getReasonCodeExt() {
        int value = mShannonRcsMessage.getReasonCodeExt().getInt();
        SLogger.dbg(TAG, Integer.valueOf(SubscriptionManager.INVALID_SUBSCRIPTION_ID), "getReasonCodeExt: " + value);
        return value;
    }
}
