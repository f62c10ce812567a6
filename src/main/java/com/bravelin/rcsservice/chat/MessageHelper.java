/*
 * Keeps a per-slot in-memory cache of RCS chat messages keyed by message id, backed by the chat,
 * RCS message, session, group and IMDN tables. Lookups check the cache first and otherwise rebuild
 * the message from the RCS message table, while new messages enter the cache only through
 * addNewChatMessage. The removal methods delete database rows for a message or a conversation and
 * then evict the matching cached entries, doing both while holding the cache map's monitor so that
 * readers do not see a half-removed conversation.
 */
package com.bravelin.rcsservice.chat;

import android.content.Context;
import android.database.Cursor;

import com.bravelin.rcsservice.database.ChatMessageTable;
import com.bravelin.rcsservice.database.GroupChatTable;
import com.bravelin.rcsservice.database.GroupDeliveryInfoTable;
import com.bravelin.rcsservice.database.RcsMessageTable;
import com.bravelin.rcsservice.database.RcsSessionTable;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;
import com.bravelin.rcsservice.interfaces.chat.IMessageHelper;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.database.IMsrpImdnTable;
import com.bravelin.rcsservice.interfaces.database.IRcsSessionTable;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageHelper implements IMessageHelper {

    private static final String TAG = "[CHAT]";

    private final Context mContext;
    private final int mSlotId;
    /**
     * Insertion-ordered cache that is also the lock object for every cache access and the deletes
     * around it; in this class, entries leave only through deleteChatMessage and the conversation
     * removal methods.
     */
    private final Map<String, IRcsChatMessage> mMessageCacheMap = new LinkedHashMap<>();

    public MessageHelper(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
    }

    @Override
    public IRcsChatMessage getRcsChatMessage(String messageId) {
        // A message rebuilt from the database is returned but not put into the cache, so every
        // miss for that id queries the database again.
        IRcsChatMessage message;
        synchronized (mMessageCacheMap) {
            SLogger.dbg(TAG, mSlotId, "getRcsChatMessage");
            if ((message = mMessageCacheMap.get(messageId)) != null) {
                SLogger.dbg(TAG, mSlotId, "RcsChatMessage found in mMessageCacheMap.");
            } else if ((message = reconstructRcsMessage(messageId)) == null) {
                SLogger.err(TAG, mSlotId,
                        "RcsChatMessage does not exist with messageId: " + messageId,
                        LoggerTopic.ABNORMAL_EVENT);
            }
        }
        return message;
    }

    /**
     * Called while the caller already holds the map's monitor; Java monitors are re-entrant, so
     * the nested synchronized block does not deadlock.
     */
    private IRcsChatMessage reconstructRcsMessage(String messageId) {
        RcsMessageTable rcsMessageTable = RcsMessageTable.getInstance(mContext, mSlotId);
        IRcsChatMessage rcsMessage;
        synchronized (mMessageCacheMap) {
            SLogger.dbg(TAG, mSlotId, "reconstructRcsMessage, messageId: " + messageId);
            // Only whether the cursor is null is tested, and the message itself is loaded by a
            // separate getRcsChatMessageFromDb query after the cursor is closed.
            try (Cursor cursor = rcsMessageTable.getCursorSingleRowByPrimaryKey(messageId)) {
                if (cursor != null) {
                    cursor.close();
                    rcsMessage = rcsMessageTable.getRcsChatMessageFromDb(messageId);
                } else {
                    SLogger.dbg(TAG, mSlotId, "Returned cursor empty for messageTable",
                            LoggerTopic.ABNORMAL_EVENT);
                    rcsMessage = null;
                }
            }
        }
        return rcsMessage;
    }

    @Override
    public void addNewChatMessage(String messageId, IRcsChatMessage chatMessage) {
        synchronized (mMessageCacheMap) {
            SLogger.dbg(TAG, mSlotId, "addNewChatMessage, messageId: " + messageId,
                    LoggerTopic.MODULE);
            // Putting an id that is already cached replaces its message but keeps its original
            // place in the LinkedHashMap's insertion order.
            mMessageCacheMap.put(messageId, chatMessage);
        }
    }

    @Override
    public void deleteChatMessage(String messageId) {
        ImsDbTable chatMessageTable = ChatMessageTable.getInstance(mContext, mSlotId);
        ImsDbTable rcsMessageTable = RcsMessageTable.getInstance(mContext, mSlotId);
        synchronized (mMessageCacheMap) {
            SLogger.dbg(TAG, mSlotId, "deleteChatMessage, messageId: " + messageId,
                    LoggerTopic.MODULE);
            // The two tables name the message id column differently, msg_id and message_id, so
            // each delete must use its own column.
            chatMessageTable.deleteSingleRowWithNonPK("msg_id", messageId);
            rcsMessageTable.deleteSingleRowWithNonPK("message_id", messageId);
            mMessageCacheMap.remove(messageId);
        }
    }

    @Override
    public void removeSingleChatMessages(String conversationId) {
        ImsDbTable chatMessageTable = ChatMessageTable.getInstance(mContext, mSlotId);
        ImsDbTable rcsMessageTable = RcsMessageTable.getInstance(mContext, mSlotId);
        synchronized (mMessageCacheMap) {
            SLogger.dbg(TAG, mSlotId,
                    "removeSingleChatMessages, conversationId: " + conversationId,
                    LoggerTopic.MODULE);
            // IMDN rows must be removed before the RCS message rows, because removeImdnsFromDb
            // finds the message ids by querying the RCS message table by conversation_id; after
            // that delete it would find none.
            this.removeImdnsFromDb(conversationId);
            chatMessageTable.deleteSingleRowWithNonPK("chat_id", conversationId);
            rcsMessageTable.deleteSingleRowWithNonPK("conversation_id", conversationId);
            // Evicts every cached message of the conversation, calling getConversationId on each
            // cached value and comparing it with the given id.
            mMessageCacheMap.entrySet().removeIf(
                    entry -> entry.getValue()
                            .getConversationId().equals(conversationId));
        }
    }

    @Override
    public void removeAllOneToOneChats() {
        SLogger.dbg(TAG, mSlotId, "removeAllOneToOneChats", LoggerTopic.MODULE);
        ImsDbTable chatMessageTable = ChatMessageTable.getInstance(mContext, mSlotId);
        IRcsSessionTable rcsSessionTable = RcsSessionTable.getInstance(mContext, mSlotId);
        ImsDbTable rcsMessageTable = RcsMessageTable.getInstance(mContext, mSlotId);
        // The participant list is read before taking the lock, so sessions added during the loop
        // are not removed.
        List<String> participants = rcsSessionTable.queryParticipantList();
        synchronized (mMessageCacheMap) {
            for (String participant : participants) {
                // Only participants without a ";" are handled here, so a participant such as "a;b"
                // is skipped and its data kept.
                if (!participant.contains(";")) {
                    String conversationId = rcsSessionTable.getConversationId(participant);
                    this.removeImdnsFromDb(conversationId);
                    chatMessageTable.deleteSingleRowWithNonPK("chat_id", conversationId);
                    rcsMessageTable.deleteSingleRowWithNonPK("conversation_id",
                            conversationId);
                    // Unlike removeSingleChatMessages, this also drops the session row for the
                    // conversation.
                    rcsSessionTable.deleteByConversationId(conversationId);
                    mMessageCacheMap.entrySet().removeIf(
                            entry -> entry.getValue()
                                    .getConversationId().equals(conversationId));
                }
            }
        }
    }

    @Override
    public void removeGroupChatMessages(String conversationId) {
        ImsDbTable chatMessageTable = ChatMessageTable.getInstance(mContext, mSlotId);
        ImsDbTable rcsMessageTable = RcsMessageTable.getInstance(mContext, mSlotId);
        ImsDbTable groupDeliveryInfoTable =
                GroupDeliveryInfoTable.getInstance(mContext, mSlotId);
        synchronized (mMessageCacheMap) {
            SLogger.dbg(TAG, mSlotId,
                    "removeGroupChatMessages, conversationId: " + conversationId,
                    LoggerTopic.MODULE);
            // Same order as for single chats: IMDNs first, while the RCS message rows that list
            // the message ids still exist.
            this.removeImdnsFromDb(conversationId);
            chatMessageTable.deleteSingleRowWithNonPK("chat_id", conversationId);
            rcsMessageTable.deleteSingleRowWithNonPK("conversation_id", conversationId);
            // Group chats also keep delivery info rows keyed by chat_id, which the one-to-one
            // paths never touch.
            groupDeliveryInfoTable.deleteSingleRowWithNonPK("chat_id", conversationId);
            mMessageCacheMap.entrySet().removeIf(
                    entry -> entry.getValue()
                            .getConversationId().equals(conversationId));
        }
    }

    @Override
    public void removeAllGroupChats() {
        SLogger.dbg(TAG, mSlotId, "removeAllGroupChats", LoggerTopic.MODULE);
        ImsDbTable chatMessageTable = ChatMessageTable.getInstance(mContext, mSlotId);
        IRcsSessionTable rcsSessionTable = RcsSessionTable.getInstance(mContext, mSlotId);
        ImsDbTable rcsMessageTable = RcsMessageTable.getInstance(mContext, mSlotId);
        ImsDbTable groupChatTable = GroupChatTable.getInstance(mContext, mSlotId);
        ImsDbTable groupDeliveryInfoTable =
                GroupDeliveryInfoTable.getInstance(mContext, mSlotId);
        // Conversation ids are the chat_id values of every row in the group chat table, read
        // before the lock; an empty table makes the loop do nothing.
        List<String> conversationIds =
                groupChatTable.queryStringListAtALL("chat_id");
        synchronized (mMessageCacheMap) {
            for (String conversationId : conversationIds) {
                this.removeImdnsFromDb(conversationId);
                chatMessageTable.deleteSingleRowWithNonPK("chat_id", conversationId);
                rcsMessageTable.deleteSingleRowWithNonPK("conversation_id", conversationId);
                rcsSessionTable.deleteByConversationId(conversationId);
                groupDeliveryInfoTable.deleteSingleRowWithNonPK("chat_id", conversationId);
                // The group chat row goes after the rows that depend on its chat_id have been
                // deleted.
                groupChatTable.deleteSingleRowWithNonPK("chat_id", conversationId);
                mMessageCacheMap.entrySet().removeIf(
                        entry -> entry.getValue()
                                .getConversationId().equals(conversationId));
            }
        }
    }

    @Override
    public void removeImdnsFromDb(String conversationId) {
        SLogger.dbg(TAG, mSlotId, "removeImdnsFromDb, conversationId: " + conversationId,
                LoggerTopic.MODULE);
        ImsDbTable rcsMessageTable = RcsMessageTable.getInstance(mContext, mSlotId);
        IMsrpImdnTable imdnTable = IMsrpImdnTable.getInstance(mContext, mSlotId);
        // Collects the message ids stored for the conversation and hands them to the IMDN table;
        // this method takes no lock itself, but the removal methods call it under the cache lock.
        List<String> messageIds =
                rcsMessageTable.queryStringListByNonPrimaryKey("conversation_id",
                        conversationId, "message_id");
        imdnTable.removeImdnList(messageIds);
    }

    @Override
    public List getMessageListForSession(String conversationId) {
        SLogger.dbg(TAG, mSlotId, "getMessageListForSession, conversationId: " + conversationId);
        RcsMessageTable rcsMessageTable = RcsMessageTable.getInstance(mContext, mSlotId);
        return rcsMessageTable.queryStringListByNonPrimaryKey("conversation_id", conversationId,
                "message_id");
    }
}
