/*
 * Stores chat messages for a slot, with one cached instance per slot handed out by getInstance.
 * Writers either insert under a given message id or choose between insert and update by whether
 * the chat already has rows. Two readers query through the content resolver: one returns a chat's
 * unread, incoming, received messages, and the other returns every queued message grouped by chat.
 * Both readers check the context first and close their cursor in finally. They print and swallow
 * query errors, returning whatever they read before the error.
 */
package com.bravelin.rcsservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.util.Pair;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.database.ColumnArray;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.MessageReadStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;
import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat message history table, one instance per slot. Rows are identified by msg_id, which is the
 * public key.
 */
public class ChatMessageTable extends ImsDbTable {
    public static final String TABLE_NAME = "chatmessage";
    public static final String BASE_COLUMN_ID = "_id";
    public static final String MSG_ID = "msg_id";
    public static final String CHAT_ID = "chat_id";
    public static final String CONTACT = "contact";
    public static final String CONTENT = "content";
    public static final String MIME_TYPE = "mime_type";
    public static final String DIRECTION = "direction";
    public static final String TIMESTAMP = "timestamp";
    public static final String TIMESTAMP_SENT = "timestamp_sent";
    public static final String TIMESTAMP_DELIVERED = "timestamp_delivered";
    public static final String TIMESTAMP_DISPLAYED = "timestamp_displayed";
    public static final String EXPIRED_DELIVERY = "expired_delivery";
    public static final String STATUS = "status";
    public static final String REASON_CODE = "reason_code";
    public static final String EXT_REASON_CODE = "ext_reason_code";
    public static final String READ_STATUS = "read_status";
    public static final String EXT_PROTOCOL = "ext_protocol";

    /**
     * Message Content Uri
     */
    public static final Uri MESSAGE_CONTENT_URI =
            makeTableUri(GSMAContentProvider.AUTHORITY_CHAT, TABLE_NAME);

    /**
     * Provider id of this table in the history log; group chat is 0, file transfer 2 and chatbot
     * messages 3.
     */
    public static int HISTORYLOG_MEMBER_ID = 1;

    /**
     * This is the per-slot cache that getInstance fills, reading and writing it under the class
     * lock. SparseArray keys it by the int slot id without boxing.
     */
    public static final SparseArray<ChatMessageTable> sMe = new SparseArray<>();

    protected ChatMessageTable(Context context, int slotId) {
        super(context, slotId, TABLE_NAME);
    }

    /**
     * The first call for a slot fixes its context. Later calls return that cached instance.
     */
    public static synchronized ChatMessageTable getInstance(Context context, int slotId) {
        // indexOfKey is negative when the slot has no entry, so each slot's instance is built
        // once. For example, slots 0 and 1 give two separate instances.
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new ChatMessageTable(context, slotId));
        }
        return sMe.get(slotId);
    }

    @Override
    public ColumnArray getColumnNames() {
        ColumnArray columnArray = new ColumnArray();
        // _id autoincrements, so its order follows insertion order; getQueuedMessages sorts on it
        // for that reason.
        columnArray.addColumn(BASE_COLUMN_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        columnArray.addColumn(MSG_ID, "TEXT");
        columnArray.addColumn(CHAT_ID, "TEXT");
        columnArray.addColumn(CONTACT, "TEXT");
        columnArray.addColumn(CONTENT, "TEXT");
        columnArray.addColumn(MIME_TYPE, "TEXT");
        columnArray.addColumn(DIRECTION, "INTEGER");
        columnArray.addColumn(TIMESTAMP, "LONG");
        columnArray.addColumn(TIMESTAMP_SENT, "LONG");
        columnArray.addColumn(TIMESTAMP_DELIVERED, "LONG");
        columnArray.addColumn(TIMESTAMP_DISPLAYED, "LONG");
        columnArray.addColumn(EXPIRED_DELIVERY, "INTEGER");
        columnArray.addColumn(STATUS, "INTEGER");
        columnArray.addColumn(REASON_CODE, "INTEGER");
        columnArray.addColumn(EXT_REASON_CODE, "INTEGER");
        columnArray.addColumn(READ_STATUS, "INTEGER");
        columnArray.addColumn(EXT_PROTOCOL, "TEXT");
        return columnArray;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri getUri() {
        return MESSAGE_CONTENT_URI;
    }

    @Override
    public String getPublicKey() {
        return publicKey();
    }

    public static String publicKey() {
        return MSG_ID;
    }

    /**
     * Writes msgId into the caller's values, replacing any msg_id already there, before inserting.
     */
    public void insertMessageSyncData(String msgId, ContentValues values) {
        SLogger.dbg("[DATB]", mSlotId, "insertMessageSyncData");
        // The caller's own ContentValues is changed, so msg_id stays in it after this call
        // returns.
        values.put(MSG_ID, msgId);
        insertMultiFields(values);
    }

    /**
     * A chat that already has rows gets the row of the values' msg_id updated; a chat with none
     * gets the values inserted as a new row.
     */
    public void updateTable(String chatId, ContentValues values) {
        // The branch depends only on chat_id. A chat with any row at all takes the update path,
        // which then finds its row by the msg_id carried in values.
        boolean ifValueExist = checkIfValueExist(CHAT_ID, chatId);

        if (ifValueExist) {
            SLogger.dbg("[DATB]", mSlotId, "updateTable, update");
            // getAsString returns null when values has no MSG_ID, so values must carry msg_id on
            // this path. For example, chat c1 with existing rows and values holding msg_id m2
            // targets the row m2.
            updateMultiFieldsWithPK(values.getAsString(MSG_ID), values);
        } else {
            SLogger.dbg("[DATB]", mSlotId, "updateTable, insert");
            // A chat with no rows yet gets values inserted whole, and the row's msg_id is whatever
            // values holds.
            insertMultiFields(values);
        }
    }

    /**
     * Like FileTransferTable.getUnreadIncomingFtIdsWithTimestamps: the incoming, unread messages
     * of one chat in the RECEIVED status, each paired with its timestamp.
     */
    public List<Pair<String, Long>> getUnreadIncomingMessageIdsWithTimestamps(String chatId) {
        Cursor cursor = null;
        SLogger.dbg("[DATB]", mSlotId, "getUnreadIncomingMessageIdsWithTimestamps, chatId: " + chatId);
        List<Pair<String, Long>> unreadIncomingMessageIds = new ArrayList<>();
        String[] projection = {MSG_ID, TIMESTAMP};
        String selection = DatabaseUtils.concatenateWhere("chat_id = ?", "read_status = ?");
        // concatenateWhere wraps each side in parentheses and joins them with AND, so the final
        // text is "(((chat_id = ?) AND (read_status = ?)) AND (direction = ?)) AND (status = ?)".
        String fullSelection = DatabaseUtils.concatenateWhere(DatabaseUtils.concatenateWhere(selection, "direction = ?"), "status = ?");
        // Arguments follow placeholder order: chat id, read status, direction, status.
        String[] selectionArgs = {chatId, String.valueOf(MessageReadStatus.UNREAD.getInt()),
                String.valueOf(Direction.INCOMING.getInt()),
                String.valueOf(ChatLog.Message.Content.Status.RECEIVED.getInt())};
        // Without a usable context this returns null, whereas getQueuedMessages returns an empty
        // map in the same case, so callers here must handle null.
        if (!checkContext()) {
            return null;
        }
        try {
            // No sort order is passed, so the pairs come back in whatever order the provider
            // returns.
            cursor = mContext.getContentResolver().query(mTableUri, projection, fullSelection, selectionArgs, null);
            if (cursor == null) {
                SLogger.warn("[DATB]", mSlotId, "cursor is null");
            } else {
                while (cursor.moveToNext()) {
                    // The timestamp is read as a string and parsed. A null or non-numeric value
                    // throws; the catch prints it, and the list returned then holds only the rows
                    // read before that one.
                    unreadIncomingMessageIds.add(Pair.create(cursor.getString(0), Long.parseLong(cursor.getString(1))));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after a caught exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return unreadIncomingMessageIds;
    }

    /**
     * The ids of the messages in the QUEUED status, by chat id, in the order they were stored.
     */
    public Map<String, List<String>> getQueuedMessages() {
        Cursor cursor = null;
        SLogger.dbg("[DATB]", mSlotId, "getQueuedMessages");
        Map<String, List<String>> queuedMessages = new HashMap<>();
        String[] projection = {CHAT_ID, MSG_ID};
        String[] selectionArgs = {String.valueOf(ChatLog.Message.Content.Status.QUEUED.getInt())};
        if (!checkContext()) {
            return queuedMessages;
        }
        try {
            // Sorting on _id, ascending by default, keeps each chat's list in the order its
            // messages were stored.
            cursor = mContext.getContentResolver().query(mTableUri, projection, "status = ?", selectionArgs, BASE_COLUMN_ID);
            if (cursor == null) {
                SLogger.warn("[DATB]", mSlotId, "cursor is null");
            } else {
                while (cursor.moveToNext()) {
                    // computeIfAbsent creates a chat's list on its first queued message and
                    // appends to it afterwards. For example, rows (c1,m1), (c2,m2), (c1,m3) in _id
                    // order give c1→[m1,m3] and c2→[m2]; the HashMap keeps no order among chats.
                    queuedMessages.computeIfAbsent(cursor.getString(0), chatId -> new ArrayList<>())
                            .add(cursor.getString(1));
                }
            }
        } catch (Exception e) {
            // An error is printed, and the map built up to that point is returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return queuedMessages;
    }
}
