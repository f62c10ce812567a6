/*
 * Per-subscription store of chat messages: messages are added, fetched and deleted by message id,
 * listed per conversation, and cleared per conversation or wholesale for group or one-to-one
 * chats, with IMDN records removed by a separate per-conversation call. getInstance creates one
 * MessageHelper for each subId under a lock on sMe and returns it on later calls.
 */
package com.bravelin.rcsservice.interfaces.chat;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.chat.MessageHelper;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;

import java.util.List;

public interface IMessageHelper {
    static public IMessageHelper getInstance(Context context, int subId)
    {
        synchronized (sMe) {
            if (sMe.indexOfKey(subId) < 0) {
                sMe.put(subId, new MessageHelper(context, subId));
            }
            return (IMessageHelper)sMe.get(subId);
        }
    }
    /**
     * Messages are added, looked up and deleted by messageId, but listed by conversationId.
     */
    void addNewChatMessage(String messageId, IRcsChatMessage chatMessage);

    void deleteChatMessage(String messageId);

    List<IRcsChatMessage> getMessageListForSession(String conversationId);

    IRcsChatMessage getRcsChatMessage(String messageId);

    void removeGroupChatMessages(String conversationId);

    /**
     * Keyed by conversationId, as removeGroupChatMessages is.
     */
    void removeSingleChatMessages(String conversationId);

    void removeImdnsFromDb(String conversationId);

    void removeAllGroupChats();

    void removeAllOneToOneChats();

    /**
     * Raw array, so getInstance casts what it reads; the check and the put both run while holding
     * its lock.
     */
    static final SparseArray sMe = new SparseArray();
}
