/*
 * Syncs one chatbot message and its parts to the chat database. create wraps an IRcsChatbotMessage
 * in BotMessageSyncData. The prepare methods build Android ContentValues rows for the message and
 * for a single part. The other methods write the new message or a part's row, or change one column
 * such as read status, a timestamp, message status or a reason code.
 */
package com.bravelin.rcsservice.interfaces.dbsync.maap;

import android.content.ContentValues;
import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.chat.MessageReadStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;
import com.bravelin.rcsservice.dbsync.maap.BotMessageSyncData;
import com.bravelin.rcsservice.interfaces.maap.IChatbotMessagePart;
import com.bravelin.rcsservice.interfaces.maap.IRcsChatbotMessage;
import com.bravelin.rcsservice.time.RcsDateTime;

public interface IBotMessageSyncData {

    static IBotMessageSyncData create(Context context, final int phoneId,
                                      IRcsChatbotMessage message) {
        return new BotMessageSyncData(context, phoneId, message);
    }

    ContentValues prepareMessageContentValue();

    ContentValues prepareMessagePartContentValues(IChatbotMessagePart part);

    void syncNewChatbotMessageData();

    void updateReadStatus(MessageReadStatus readStatus);

    /**
     * Takes no argument, so the protocol value comes from state the instance already holds rather
     * than from the caller.
     */
    void updateExtProtocol();

    void updateTimestampSent(RcsDateTime timeStamp);

    void updateTimestampDisplayed(RcsDateTime timeStamp);

    void updateTimestampDelivered(RcsDateTime timeStamp);

    void updateExtReasonCode(ChatLog.Message.ExtReasonCode extReasonCode);

    void updateGsmaMessageStatus(ChatLog.Message.Content.Status gsmaMessageStatus);

    void updateReasonCode(ChatLog.Message.Content.ReasonCode reasonCode);

    void syncPartsTable(IChatbotMessagePart part);
}
