/*
 * Extends the chat-mode update with chat-log updates for one chat message. create wraps an
 * IRcsChatMessage in GsmaMessageSyncData. Each update method changes a single aspect: read status,
 * the sent, displayed or delivered timestamp, the message status, or a reason code.
 */
package com.bravelin.rcsservice.interfaces.dbsync.message;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.chat.MessageReadStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;
import com.bravelin.rcsservice.dbsync.message.GsmaMessageSyncData;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.time.RcsDateTime;

public interface IGsmaMessageSyncData extends IRcsMessageSyncData {

    static IGsmaMessageSyncData create(Context context, final int phoneId,
                                       IRcsChatMessage messageObject) {
        return new GsmaMessageSyncData(context, phoneId, messageObject);
    }

    void updateGsmaReadStatus(MessageReadStatus readStatus);

    void updateGsmaExtProtocol();

    void updateGsmaTimestampSent(RcsDateTime timeStamp);

    void updateGsmaTimestampDisplayed(RcsDateTime timeStamp);

    void updateGsmaTimestampDelivered(RcsDateTime timeStamp);

    /**
     * The extended reason code is a separate type from the content reason code set by
     * updateGsmaReasonCode.
     */
    void updateGsmaExtReasonCode(ChatLog.Message.ExtReasonCode extReasonCode);

    void updateGsmaMessageStatus(ChatLog.Message.Content.Status gsmaMessageStatus);

    void updateGsmaReasonCode(ChatLog.Message.Content.ReasonCode reasonCode);
}
