/*
 * Mirrors one chatbot message into the bot message table for one SIM slot. Constructing an
 * instance captures the message and its id, then at once builds a ContentValues row from the
 * message's fields and inserts it under that id. Message parts are written separately: each
 * syncPartsTable call turns one part into a row of the parts table. The two table handles are
 * fetched once per instance and shared by every write it makes.
 */
package com.bravelin.rcsservice.dbsync.maap;

import android.content.ContentValues;
import android.content.Context;

import com.bravelin.rcsservice.database.BotMessagePartsTable;
import com.bravelin.rcsservice.database.BotMessageTable;
import com.bravelin.rcsservice.datamodels.types.chat.MessageReadStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.ReasonCode;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.Status;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.ExtReasonCode;
import com.bravelin.rcsservice.interfaces.dbsync.maap.IBotMessageSyncData;
import com.bravelin.rcsservice.interfaces.maap.IChatbotMessagePart;
import com.bravelin.rcsservice.interfaces.maap.IRcsChatbotMessage;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;

/**
 * Each instance is bound to one message and one slot for its whole life. All writes go through the
 * table singletons returned for that slot.
 */
public class BotMessageSyncData implements IBotMessageSyncData {
    private static final String TAG = "[MAAP]";

    /**
     * Both table handles come from getInstance for the slot passed to the constructor. They are
     * reused by every insert this instance makes.
     */
    private final BotMessageTable mBotMessageTable;
    private final BotMessagePartsTable mBotMessagePartsTable;
    private final int mSlotId;
    /**
     * Copied from the message at construction. The message row is inserted under this key.
     */
    private final String mMessageId;
    private final IRcsChatbotMessage mChatbotMessage;


    /**
     * Building an instance writes to the database: the message row is inserted before the
     * constructor returns. Creating a second instance for the same message therefore calls the
     * insert again.
     */
    public BotMessageSyncData(Context context, int slotId, IRcsChatbotMessage rcsChatbotMessage) {
        SLogger.dbg(TAG, slotId, "ChatBotSyncData constructor");
        mSlotId = slotId;
        mBotMessageTable = BotMessageTable.getInstance(context, slotId);
        mBotMessagePartsTable = BotMessagePartsTable.getInstance(context, slotId);
        mMessageId = rcsChatbotMessage.getMessageId();
        mChatbotMessage = rcsChatbotMessage;
        // Called last, after the tables, id and message it reads have all been assigned.
        syncNewChatbotMessageData();
    }

    @Override
    public void syncNewChatbotMessageData() {
        SLogger.dbg(TAG, mSlotId, "syncNewChatbotMessageData");
        // The row reflects the message's state at the moment of this call. Later changes to the
        // message are not captured by it.
        ContentValues contentValues = prepareMessageContentValue();
        mBotMessageTable.insertChatbotMessageSyncData(mMessageId, contentValues);
    }

    /**
     * Turns one part into a row keyed by both the bot message id and the part's own id, so the
     * parts of one message stay distinguishable. Nothing is written to the database here;
     * syncPartsTable inserts the returned row.
     */
    @Override
    public ContentValues prepareMessagePartContentValues(IChatbotMessagePart rcsChatbotMessagePart) {
        SLogger.dbg(TAG, mSlotId, "prepareMessagePartContentValues");

        ContentValues multiPartInfoValue = new ContentValues();
        multiPartInfoValue.put("bot_msg_id",
                rcsChatbotMessagePart.getBotMessageId());
        multiPartInfoValue.put("parts_msg_id",
                rcsChatbotMessagePart.getPartMessageId());
        multiPartInfoValue.put("mime_type",
                rcsChatbotMessagePart.getMimeType());
        multiPartInfoValue.put("fileserver_url",
                rcsChatbotMessagePart.getFileServerUrl());
        multiPartInfoValue.put("content",
                rcsChatbotMessagePart.getContent());
        multiPartInfoValue.put("thumbnail_url",
                rcsChatbotMessagePart.getThumbnailUrl());
        multiPartInfoValue.put("thumbnail_location",
                rcsChatbotMessagePart.getThumbnailLocation());
        return multiPartInfoValue;
    }

    @Override
    public ContentValues prepareMessageContentValue() {
        SLogger.dbg(TAG, mSlotId, "prepareMessageContentValue");

        ContentValues contentValues = new ContentValues();

        contentValues.put("chat_id", mChatbotMessage.getConversationId());
        // The contact column is set only when the participant list yields a single contact id.
        // Otherwise the key is left out of the row entirely rather than stored as null.
        if(mChatbotMessage.getParticipantList().getSingleContactId()!=null)
            contentValues.put("contact", mChatbotMessage
                .getParticipantList().getSingleContactId().toString());
        contentValues.put("content", mChatbotMessage.getMessageContent()
                .getContent());
        // Each timestamp column holds the millisecond value that RcsDateTime reports.
        contentValues.put("timestamp", mChatbotMessage.getTimestamp()
                .getTimeInMilliSeconds());
        contentValues.put("timestamp_sent", mChatbotMessage.getTimestampSent()
                .getTimeInMilliSeconds());
        contentValues.put("timestamp_displayed",
                mChatbotMessage.getTimestampDisplayed().getTimeInMilliSeconds());
        contentValues.put("timestamp_delivered",
                mChatbotMessage.getTimestampDelivered().getTimeInMilliSeconds());
        contentValues.put("expired_delivery", mChatbotMessage.isExpiredDelivery());
        contentValues
                .put("mime_type", mChatbotMessage.getMimeType().getMimeTypeString());
        contentValues.put("status", mChatbotMessage.getGsmaMessageStatus()
                .getInt());
        contentValues.put("reason_code", mChatbotMessage.getReasonCode().getInt());
        contentValues.put("ext_reason_code", mChatbotMessage.getReasonCodeExt()
                .getInt());
        // The boolean read flag is stored as an integer: 1 for read, 0 otherwise.
        contentValues.put("read_status",
                (mChatbotMessage.isRead() ? 1 : 0));
        contentValues.put("direction", mChatbotMessage.getDirection().getInt());
        // The protocol is stored as its toString text, not as a numeric code.
        contentValues.put("ext_protocol", mChatbotMessage.getChatMode()
                .getExtProtocol().toString());

        return contentValues;
    }

    @Override
    public void syncPartsTable(IChatbotMessagePart rcsChatbotMessagePart){
        // Part rows go to the parts table only. The message row itself is inserted solely by
        // syncNewChatbotMessageData.
        ContentValues multiPartInfoValue = prepareMessagePartContentValues(rcsChatbotMessagePart);
        mBotMessagePartsTable.insertMultiFields(multiPartInfoValue);
    }

    @Override
    public void updateGsmaMessageStatus(ChatLog.Message.Content.Status status) {
        SLogger.dbg(TAG, mSlotId, "updateGsmaMessageStatus, status: " + status);
    }

    @Override
    public void updateTimestampSent(RcsDateTime timestampSent) {
        SLogger.dbg(TAG, mSlotId, "updateGsmaTimestampSent, time: " + timestampSent.toString());
    }

    @Override
    public void updateTimestampDelivered(RcsDateTime timestampDelivered) {
        SLogger.dbg(TAG, mSlotId, "updateGsmaTimestampDelivered, time: " + timestampDelivered.toString());
    }

    @Override
    public void updateTimestampDisplayed(RcsDateTime timestampDisplayed) {
        SLogger.dbg(TAG, mSlotId, "updateGsmaTimestampDisplayed, time: " + timestampDisplayed.toString());
    }

    @Override
    public void updateReadStatus(MessageReadStatus readStatus) {
        SLogger.dbg(TAG, mSlotId, "updateGsmaReadStatus");
    }

    @Override
    public void updateReasonCode(ChatLog.Message.Content.ReasonCode reasonCode) {
        SLogger.dbg(TAG, mSlotId, "updateGsmaReasonCode");
    }

    @Override
    public void updateExtReasonCode(ChatLog.Message.ExtReasonCode extReasonCode) {
        SLogger.dbg(TAG, mSlotId, "updateGsmaExtReasonCode");
    }

    @Override
    public void updateExtProtocol() {
        mChatbotMessage.getChatMode().getExtProtocol();
        SLogger.dbg(TAG, mSlotId, "updateGsmaExtProtocol");
    }

}
