/*
 * Presents one internal chat message as a read-only GSMA chatbot message over binder. Each getter
 * reads a field from the wrapped IRcsChatMessage on every call, with no caching. Wrapper types are
 * converted to plain values: contacts to GSMA ContactId, enums to ints via getInt, and timestamps
 * to epoch milliseconds. Each getter logs the value it returns under the slot ID. The log labels
 * of getIntDirection and getIntReasonCode omit the Int prefix.
 */
package com.bravelin.rcsservice.gsma.maap;

import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.maap.IChatbotMessage;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.log.SLogger;

public class ChatbotMessage extends IChatbotMessage.Stub {

    private static final String TAG = "[GSMA][MAAP]";

    private final int mSlotId;
    /**
     * Wrapped message, fixed at construction; every getter reads through it.
     */
    private final IRcsChatMessage mChatbotMessage;

    public ChatbotMessage(int slotId, IRcsChatMessage chatbotMessage) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
        mChatbotMessage = chatbotMessage;
    }

    @Override
    public ContactId getRemoteContact() {
        // The remote contact is the participant list's single contact ID; a null result becomes a
        // null ContactId for the caller.
        IShannonContactId contactId =
                mChatbotMessage.getParticipantList().getSingleContactId();
        SLogger.dbg(TAG, mSlotId, "getRemoteContact: " + contactId);
        return (contactId != null) ? contactId.getGsmaContactId() : null;
    }

    @Override
    public String getId() {
        String messageId = mChatbotMessage.getMessageId();
        SLogger.dbg(TAG, mSlotId, "getId: " + messageId);
        return messageId;
    }

    @Override
    public String getContent() {
        String messageContent = mChatbotMessage.getMessageContent().getContent();
        SLogger.dbg(TAG, mSlotId, "getContent: " + messageContent);
        return messageContent;
    }

    @Override
    public int getIntDirection() {
        // The direction enum is sent as its int code, because the binder method returns a
        // primitive.
        int direction = mChatbotMessage.getDirection().getInt();
        SLogger.dbg(TAG, mSlotId, "getDirection: " + direction);
        return direction;
    }

    @Override
    public String getMimeType() {
        String mimeType = mChatbotMessage.getMimeType().getMimeTypeString();
        SLogger.dbg(TAG, mSlotId, "getMimeType: " + mimeType);
        return mimeType;
    }

    @Override
    public long getTimestamp() {
        // Each timestamp getter reads its own wrapper and converts it with getTimeInMilliSeconds,
        // so this one and the delivered, displayed and sent times can differ.
        long timestamp = mChatbotMessage.getTimestamp().getTimeInMilliSeconds();
        SLogger.dbg(TAG, mSlotId, "getTimestamp: " + timestamp);
        return timestamp;
    }

    @Override
    public long getTimestampDelivered() {
        long timestamp = mChatbotMessage.getTimestampDelivered().getTimeInMilliSeconds();
        SLogger.dbg(TAG, mSlotId, "getTimestampDelivered: " + timestamp);
        return timestamp;
    }

    @Override
    public long getTimestampDisplayed() {
        long timestamp = mChatbotMessage.getTimestampDisplayed().getTimeInMilliSeconds();
        SLogger.dbg(TAG, mSlotId, "getTimestampDisplayed: " + timestamp);
        return timestamp;
    }

    @Override
    public long getTimestampSent() {
        long timestamp = mChatbotMessage.getTimestampSent().getTimeInMilliSeconds();
        SLogger.dbg(TAG, mSlotId, "getTimestampSent: " + timestamp);
        return timestamp;
    }

    @Override
    public boolean isExpiredDelivery() {
        boolean expired = mChatbotMessage.isExpiredDelivery();
        SLogger.dbg(TAG, mSlotId, "isExpiredDelivery: " + expired);
        return expired;
    }

    @Override
    public int getIntReasonCode() {
        // The base reason code and the extended one from getReasonCodeExt are separate values,
        // each converted to an int by getInt.
        int reasonCode = mChatbotMessage.getReasonCode().getInt();
        SLogger.dbg(TAG, mSlotId, "getReasonCode: " + reasonCode);
        return reasonCode;
    }

    @Override
    public String getChatId() {
        // The GSMA chat ID is taken from the message's conversation ID.
        String conversationId = mChatbotMessage.getConversationId();
        SLogger.dbg(TAG, mSlotId, "getChatId: " + conversationId);
        return conversationId;
    }

    @Override
    public boolean isRead() {
        boolean read = mChatbotMessage.isRead();
        SLogger.dbg(TAG, mSlotId, "isRead: " + read);
        return read;
    }

    @Override
    public int getStatus() {
        // The status comes from the message's GSMA-specific status, converted to an int, rather
        // than from any other internal state.
        int status = mChatbotMessage.getGsmaMessageStatus().getInt();
        SLogger.dbg(TAG, mSlotId, "getStatus: " + status);
        return status;
    }

    @Override
    public int getReasonCodeExt() {
        int reasonCodeExt = mChatbotMessage.getReasonCodeExt().getInt();
        SLogger.dbg(TAG, mSlotId, "getReasonCodeExt: " + reasonCodeExt);
        return reasonCodeExt;
    }
}
