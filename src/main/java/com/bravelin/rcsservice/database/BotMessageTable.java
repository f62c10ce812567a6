/*
 * Reuses ChatMessageTable's behaviour for bot message rows but swaps in its own table name and
 * provider Uri, keeping one instance per slot id. Updates first run checkIfValueExist on chat_id,
 * and sync inserts stamp the message id into the row.
 */
package com.bravelin.rcsservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.database.ImsDbTable;
import com.bravelin.rcsservice.log.SLogger;

/**
 * BotMessageTable table
 */
public class BotMessageTable extends ChatMessageTable {

    /**
     * The name of the table in data base
     */
    public static final String TABLE_NAME = "botmessage";

    /**
     * Message Content Uri
     */
    public static final Uri MESSAGE_CONTENT_URI =
            ImsDbTable.makeTableUri("com.garvivan.services.rcs.provider.maap",
            TABLE_NAME);

    public static int HISTORYLOG_MEMBER_ID = 3;

    public static final SparseArray<BotMessageTable> sMe = new SparseArray<>();

    /**
     * The Constructor of BotMessageTable
     */
    private BotMessageTable(Context context, int slotId) {
        super(context, slotId);
    }

    /**
     * the singleton
     */
    public static synchronized BotMessageTable getInstance(Context context, int slotId) {
        // Creates the table object once per slot id; later calls return the cached one.
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new BotMessageTable(context, slotId));
        }
        return sMe.get(slotId);
    }

    /**
     * Return the name of the table
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * return the URI of the provider.
     */
    @Override
    public Uri getUri() {
        return MESSAGE_CONTENT_URI;
    }

    @Override
    public void updateTable(String chatId, ContentValues entries) {
        // Before ChatMessageTable's update runs, checkIfValueExist is called with the chat_id
        // column and the given chat id.
        checkIfValueExist("chat_id", chatId);
        super.updateTable(chatId, entries);
    }

    public void insertChatbotMessageSyncData(String msgId, ContentValues values) {
        SLogger.dbg("[DATB]", mSlotId, "insertChatbotMessageSyncData");
        // Writes msg_id into the caller's own ContentValues, replacing any msg_id already there,
        // before the whole set is inserted.
        values.put("msg_id", msgId);
        insertMultiFields(values);
    }
}
