/*
 * Keeps a GSMA chat log row in step with an RCS chat message, on top of the generic RCS message
 * row kept by its superclass. Construction first runs the superclass constructor, which inserts
 * the RCS row, then inserts a second row into the chat message table under the same message id.
 * Each updateGsma method writes its value to the chat table. The status, timestamp, read status
 * and reason code updates then forward the value to a superclass method that updates the RCS row
 * as well. The ext reason code and ext protocol updates write only to the chat table.
 */
package com.bravelin.rcsservice.dbsync.message;

import android.content.ContentValues;
import android.content.Context;

import com.bravelin.rcsservice.database.ChatMessageTable;
import com.bravelin.rcsservice.datamodels.types.chat.MessageReadStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.ReasonCode;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.Status;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.ExtReasonCode;
import com.bravelin.rcsservice.datamodels.types.gsma.history.ext.ExtProtocol;
import com.bravelin.rcsservice.datamodels.types.session.MimeType;
import com.bravelin.rcsservice.geolocation.GeolocInfoDecoder;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.dbsync.message.IGsmaMessageSyncData;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;

public class GsmaMessageSyncData extends RcsMessageSyncData implements IGsmaMessageSyncData {

    private static final String TAG = "[GSMA][CHAT]";
    /**
     * Assigned only after super() returns, so nothing run from the superclass constructor can use
     * it.
     */
    private final ChatMessageTable mChatMessageTable;

    public GsmaMessageSyncData(Context context, int slotId,
                               IRcsChatMessage message) {
        super(context, slotId, message);

        SLogger.info(TAG, mSlotId, "Constructor");
        mChatMessageTable = ChatMessageTable.getInstance(context, slotId);
        // Runs after the superclass insert, so the RCS row already exists when the chat log row is
        // written.
        syncGSMANewMessageData();
    }

    private void syncGSMANewMessageData() {
        SLogger.dbg(TAG, mSlotId, "syncGSMANewMessageData");
        ContentValues contentValues = prepareGSMAContentValue();
        mChatMessageTable.insertMessageSyncData(mMessageId, contentValues);
    }

    private ContentValues prepareGSMAContentValue() {
        SLogger.dbg(TAG, mSlotId, "prepareGSMAContentValue");

        ContentValues contentValues = new ContentValues();

        contentValues.put("chat_id", mChatMessage.getConversationId());
        // The contact is chosen in order: first the single contact of the participant list, then
        // the sender. When neither exists, the contact key is omitted from the row.
        if (mChatMessage.getParticipantList() != null && mChatMessage.getParticipantList().getSingleContactId() != null) {
            contentValues.put("contact", mChatMessage.getParticipantList().getSingleContactId().toString());
        } else if(mChatMessage.getSender() != null){
            contentValues.put("contact", mChatMessage.getSender().toString());
        }

        // Geolocation messages store the decoded geo string as their content
        if (MimeType.GEOLOC_MESSAGE.equals(mChatMessage.getMimeType())) {
            GeolocInfoDecoder geolocInfoDecoder =
                    new GeolocInfoDecoder(mChatMessage.getMessageContent().getGeoData().getBytes());
            contentValues.put("content", geolocInfoDecoder.getGeolocInfo().getGeoString());
        } else {
            // Every non-geolocation MIME type stores the message content text unchanged.
            contentValues.put("content", mChatMessage.getMessageContent().getContent());
        }


        contentValues.put("timestamp", mChatMessage.getTimestamp().getTimeInMilliSeconds());
        contentValues.put("timestamp_sent", mChatMessage.getTimestampSent().getTimeInMilliSeconds());
        contentValues.put("timestamp_displayed", mChatMessage.getTimestampDisplayed().getTimeInMilliSeconds());
        contentValues.put("timestamp_delivered", mChatMessage.getTimestampDelivered().getTimeInMilliSeconds());
        contentValues.put("expired_delivery", mChatMessage.isExpiredDelivery());
        // This row takes the MIME type from the message itself, whereas the RCS row takes it from
        // the message content.
        contentValues.put("mime_type", mChatMessage.getMimeType().getMimeTypeString());
        contentValues.put("status", mChatMessage.getGsmaMessageStatus().getInt());
        contentValues.put("reason_code", mChatMessage.getReasonCode().getInt());
        // The extended reason code lives only in this table; the RCS row has no such column.
        contentValues.put("ext_reason_code", mChatMessage.getReasonCodeExt().getInt());
        contentValues.put("read_status", (mChatMessage.isRead() ? 1 : 0));
        contentValues.put("direction", mChatMessage.getDirection().getInt());
        contentValues.put("ext_protocol", mChatMessage.getChatMode().getExtProtocol().toString());

        return contentValues;
    }

    /**
     * This table's column is status, while the superclass writes the same value to
     * gsma_message_status in the RCS row.
     */
    @Override
    public void updateGsmaMessageStatus(ChatLog.Message.Content.Status status) {
        mChatMessageTable.updateSingleIntegerFieldWithPK(mMessageId, "status", status.getInt());
        updateMessageStatus(status);
    }

    @Override
    public void updateGsmaTimestampSent(RcsDateTime timestampSent) {
        SLogger.dbg(TAG, mSlotId, "updateGsmaTimestampSent, time: " + timestampSent.toString());
        mChatMessageTable.updateSingleLongFieldWithPK(mMessageId, "timestamp_sent", timestampSent.getTimeInMilliSeconds());
        // The same column name is valid in both tables, so it can be forwarded unchanged.
        updateTimestamp("timestamp_sent", timestampSent);
    }

    @Override
    public void updateGsmaTimestampDelivered(RcsDateTime timestampDelivered) {
        SLogger.dbg(TAG, mSlotId, "updateGsmaTimestampDelivered, time: " + timestampDelivered.toString());
        mChatMessageTable.updateSingleLongFieldWithPK(mMessageId, "timestamp_delivered", timestampDelivered.getTimeInMilliSeconds());
        // Column names differ between the tables: the chat table uses timestamp_delivered, the RCS
        // row uses timestamp_delivery. The forwarded name must stay timestamp_delivery for the
        // superclass update to reach the right column.
        updateTimestamp("timestamp_delivery", timestampDelivered);
    }

    @Override
    public void updateGsmaTimestampDisplayed(RcsDateTime timestampDisplayed) {
        SLogger.dbg(TAG, mSlotId, "updateGsmaTimestampDisplayed, time: " + timestampDisplayed.toString());
        mChatMessageTable.updateSingleLongFieldWithPK(mMessageId, "timestamp_displayed", timestampDisplayed.getTimeInMilliSeconds());
        updateTimestamp("timestamp_displayed", timestampDisplayed);
    }

    @Override
    public void updateGsmaReadStatus(MessageReadStatus readStatus) {
        SLogger.dbg(TAG, mSlotId, "updateGsmaReadStatus");
        // The int returned by getInt widens to long for the long-field update.
        mChatMessageTable.updateSingleLongFieldWithPK(mMessageId, "read_status", readStatus.getInt());
        updateReadStatus(readStatus);
    }

    @Override
    public void updateGsmaReasonCode(ChatLog.Message.Content.ReasonCode reasonCode) {
        SLogger.dbg(TAG, mSlotId, "updateGsmaReasonCode");
        mChatMessageTable.updateSingleLongFieldWithPK(mMessageId, "reason_code", reasonCode.getInt());
        updateReasonCode(reasonCode);
    }

    @Override
    public void updateGsmaExtReasonCode(ChatLog.Message.ExtReasonCode extReasonCode) {
        SLogger.dbg(TAG, mSlotId, "updateGsmaExtReasonCode");
        // Not forwarded to the superclass, since only this table holds the ext reason code.
        mChatMessageTable.updateSingleLongFieldWithPK(mMessageId, "ext_reason_code", extReasonCode.getInt());
    }

    @Override
    public void updateGsmaExtProtocol() {
        // The protocol is read from the message's chat mode at call time. The message's chat mode
        // must be changed before this call for a new value to be stored.
        ExtProtocol extProtocol = mChatMessage.getChatMode().getExtProtocol();
        SLogger.dbg(TAG, mSlotId, "updateGsmaExtProtocol");
        mChatMessageTable.updateSingleStringFieldWithPK(mMessageId, "ext_protocol", extProtocol.toString());
    }
}
