/*
 * Maintains one row per chat message in the slot's RCS message table. Construction captures the
 * message and its id, then at once inserts a row built from the message's fields. The message id
 * is added to that row as the key every later update targets. Each update method rewrites a single
 * column of the row through a primary-key update. Subclasses such as the GSMA variant call these
 * methods to mirror their own table changes here.
 */
package com.bravelin.rcsservice.dbsync.message;

import android.content.ContentValues;
import android.content.Context;

import com.bravelin.rcsservice.database.RcsMessageTable;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask.ChatBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.chat.MessageReadStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.ReasonCode;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.Status;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.dbsync.message.IRcsMessageSyncData;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;

public class RcsMessageSyncData implements IRcsMessageSyncData {
    private static final String TAG = "[CHAT][MESG]";

    protected final IRcsChatMessage mChatMessage;

    protected final String mMessageId;
    /**
     * Protected so subclasses can read it, for example in their logging. It is assigned once, in
     * the constructor.
     */
    protected int mSlotId;
    /**
     * Kept so that each write can look up the slot's table via getInstance, instead of holding a
     * table reference.
     */
    private final Context mContext;

    public RcsMessageSyncData(Context context, int slotId, IRcsChatMessage rcsChatMessage) {
        SLogger.dbg(TAG, slotId, "Constructor, chatMessage: " + rcsChatMessage, LoggerTopic.MODULE);
        mContext = context;
        mSlotId = slotId;
        mChatMessage = rcsChatMessage;
        mMessageId = rcsChatMessage.getMessageId();
        // This insert runs inside the constructor, before any subclass constructor body, so a
        // subclass's own fields are still unset at this point.
        syncNewMessageData();
    }

    private void syncNewMessageData() {
        SLogger.dbg(TAG, mSlotId, "syncNewMessageData");
        RcsMessageTable rcsMessageTable = RcsMessageTable.getInstance(mContext, mSlotId);
        ContentValues contentValues = prepareMessageContentValue();
        // message_id is added here, not in prepareMessageContentValue. It is the same value every
        // update method passes as the primary key.
        contentValues.put("message_id", mMessageId);
        rcsMessageTable.insertMessageSyncData(contentValues);
    }

    private ContentValues prepareMessageContentValue() {
        SLogger.dbg(TAG, mSlotId, "prepareMessageContentValue");

        ContentValues contentValues = new ContentValues();

        contentValues.put("conversation_id", mChatMessage.getConversationId());
        contentValues.put("contribution_id", mChatMessage.getContributionId());
        // participant_list is omitted when the message has no participant list. Otherwise it holds
        // the list's encoded number form.
        if(mChatMessage.getParticipantList() != null) {
            contentValues.put("participant_list",
                    mChatMessage.getParticipantList().participantNumEncoder());
        }
        // Each notification flag is read from the chat bitmask into its own column. The full mask
        // is also stored as an integer in the bitmask column below.
        contentValues.put("imdn_display_req", mChatMessage.getChatBitMask()
                .getChatBitMaskField(ChatBitMask.ChatBitMaskFlag.DISPLAY_NOTIFICATION_REQD));
        contentValues.put("imdn_delivery_req", mChatMessage.getChatBitMask()
                .getChatBitMaskField(ChatBitMask.ChatBitMaskFlag.DELIVERY_NOTIFICATION_REQD));
        contentValues.put("burn_after_read", mChatMessage.getChatBitMask()
                .getChatBitMaskField(ChatBitMask.ChatBitMaskFlag.BURNT_NOTIFICATION_REQD));
        contentValues.put("expired_delivery", mChatMessage.isExpiredDelivery());
        contentValues.put("timestamp", mChatMessage.getTimestamp().getTimeInMilliSeconds());
        contentValues.put("timestamp_sent", mChatMessage.getTimestampSent().getTimeInMilliSeconds());
        contentValues.put("timestamp_displayed", mChatMessage.getTimestampDisplayed()
                .getTimeInMilliSeconds());
        // The delivered time is stored under timestamp_delivery, the name that callers of
        // updateTimestamp must use for it.
        contentValues.put("timestamp_delivery", mChatMessage.getTimestampDelivered()
                .getTimeInMilliSeconds());
        contentValues.put("direction", mChatMessage.getDirection().getInt());
        contentValues.put("read_status", (mChatMessage.isRead() ? 1 : 0));
        contentValues.put("reason_code", mChatMessage.getReasonCode().getInt());
        contentValues.put("one_to_many", mChatMessage.getChatBitMask()
                .getChatBitMaskField(ChatBitMask.ChatBitMaskFlag.ONE_TO_MANY));
        contentValues.put("chat_mode", mChatMessage.getChatMode().getInt());
        contentValues.put("offline_message", mChatMessage.getChatBitMask()
                .getChatBitMaskField(ChatBitMask.ChatBitMaskFlag.OFFLINE_MSG));
        contentValues.put("content", mChatMessage.getMessageContent().getContent());
        contentValues.put("content_type", mChatMessage.getMessageContent()
                .getContentType().getInt());
        contentValues.put("content_encoding_type", mChatMessage.getMessageContent()
                .getEncodingType().getInt());
        contentValues.put("mime_type", mChatMessage.getMessageContent().getMimeType()
                .getMimeTypeString());
        contentValues.put("gsma_message_status", mChatMessage.getGsmaMessageStatus()
                .getInt());
        // Rows written by this class are always marked as not being group messages.
        contentValues.put("is_group_message", 0);
        contentValues.put("bitmask", mChatMessage.getChatBitMask().getIntTypeBitMask());

        return contentValues;
    }

    public void updateMessageStatus(ChatLog.Message.Content.Status status) {
        SLogger.dbg(TAG, mSlotId, "updateMessageStatus, status: " + status);
        RcsMessageTable.getInstance(mContext, mSlotId).updateSingleIntegerFieldWithPK(mMessageId,
                "gsma_message_status", status.getInt());
    }

    /**
     * timestampType is used directly as the column name. It must match an RCS table column, such
     * as timestamp_sent, timestamp_delivery or timestamp_displayed.
     */
    public void updateTimestamp(String timestampType, RcsDateTime timestamp) {
        SLogger.dbg(TAG, mSlotId, "updateTimestamp, timeStampType: " + timestampType + ", time: " + timestamp);
        RcsMessageTable.getInstance(mContext, mSlotId).updateSingleLongFieldWithPK(mMessageId,
                timestampType, timestamp.getTimeInMilliSeconds());
    }

    /**
     * Replaces the read_status written at insert (1 or 0 from isRead) with readStatus's integer
     * code.
     */
    public void updateReadStatus(MessageReadStatus readStatus) {
        SLogger.dbg(TAG, mSlotId, "updateReadStatus, time: " + readStatus);
        RcsMessageTable.getInstance(mContext, mSlotId).updateSingleLongFieldWithPK(mMessageId,
                "read_status", readStatus.getInt());
    }

    public void updateReasonCode(ChatLog.Message.Content.ReasonCode reasonCode) {
        SLogger.dbg(TAG, mSlotId, "updateReasonCode, reasonCode: " + reasonCode);
        RcsMessageTable.getInstance(mContext, mSlotId).updateSingleLongFieldWithPK(mMessageId,
                "reason_code", reasonCode.getInt());
    }

    /**
     * Reads the chat mode from the message again, so it stores whatever mode the message holds at
     * call time.
     */
    @Override
    public void updateChatMode(){
        ChatMode extChatMode = mChatMessage.getChatMode();
        SLogger.dbg(TAG, mSlotId, "updateChatMode, chatMode: " + extChatMode.getInt());
        RcsMessageTable.getInstance(mContext, mSlotId).updateSingleIntegerFieldWithPK(mMessageId,
                "chat_mode", extChatMode.getInt());
    }
}
