/*
 * Keeps group chat sessions, with one table object per slot ID, cached by getInstance. The
 * overrides give the base ImsDbTable the schema, the content URI and chat_id as the key column.
 * Two helpers write sync data through the base class. The insert helper first stamps the session
 * ID into chat_id and then calls insertMultiFields. The update helper passes the chat ID as the
 * key to updateMultiFieldsWithPK.
 */
package com.bravelin.rcsservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.database.ColumnArray;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;
import com.bravelin.rcsservice.log.SLogger;

public class GroupChatTable extends ImsDbTable {

    private static final String TAG = "[DATB]";
    public static final String TABLE_NAME = "groupchat";
    public static final String BASE_COLUMN_ID = "_id";
    public static final Uri GROUPCHAT_CONTENT_URI =
            makeTableUri(GSMAContentProvider.AUTHORITY_CHAT, TABLE_NAME);
    public static final String CHAT_ID = "chat_id";
    public static int HISTORYLOG_MEMBER_ID = 0;
    public static final String CONTACT = "contact";
    public static final String SUBJECT = "subject";
    public static final String DIRECTION = "direction";
    public static final String TIMESTAMP = "timestamp";
    public static final String REASON_CODE = "reason_code";
    public static final String EXT_REASON_CODE = "ext_reason_code";

    // Current group chat state
    public static final String STATE = "state";
    // List of the participants to the group chat
    public static final String PARTICIPANTS = "participants";
    public static final String ICON = "icon";
    public static final SparseArray<GroupChatTable> sMe = new SparseArray<>();

    private GroupChatTable(Context context, int slotId) {
        super(context, slotId, TABLE_NAME);
    }

    /**
     * Creates the instance for a slot only when none is cached, so later calls for that slot
     * ignore their Context. The method is synchronized so concurrent first calls share one object.
     */
    public static synchronized GroupChatTable getInstance(Context context, int slotId) {
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new GroupChatTable(context, slotId));
        }

        return sMe.get(slotId);
    }

    @Override
    public ColumnArray getColumnNames() {
        ColumnArray columnArray = new ColumnArray();
        columnArray.addColumn(BASE_COLUMN_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        columnArray.addColumn(CHAT_ID, "TEXT"); // Conversation ID
        columnArray.addColumn(CONTACT, "TEXT");
        columnArray.addColumn(STATE, "INTEGER");
        columnArray.addColumn(SUBJECT, "TEXT"); // Group subject
        columnArray.addColumn(DIRECTION, "INTEGER");
        columnArray.addColumn(TIMESTAMP, "LONG");
        columnArray.addColumn(REASON_CODE, "INTEGER");
        columnArray.addColumn(EXT_REASON_CODE, "INTEGER");
        columnArray.addColumn(PARTICIPANTS, "TEXT"); // List of participants in the group chat
        columnArray.addColumn(ICON, "TEXT");
        return columnArray;
    }

    /**
     * The group session's URI for Database operation.
     *
     * @return group session's URI.
     */
    @Override
    public Uri getUri() {
        // The URI is built once from the chat authority, so every slot returns the same one.
        return GROUPCHAT_CONTENT_URI;
    }

    @Override
    public String getPublicKey() {
        return publicKey();
    }

    /**
     * Names chat_id, not the auto-increment _id, as the key column, and it is static so it can be
     * read without an instance.
     */
    public static String publicKey() {
        return CHAT_ID;
    }

    /**
     * Writes sessionId into cv under chat_id before inserting. The caller's ContentValues is
     * therefore changed, and any chat_id it already held is replaced. For example, cv
     * {subject="Team"} with sessionId "abc" is inserted as {subject="Team", chat_id="abc"}.
     */
    public void insertGroupSessionSyncData(
            String sessionId, ContentValues cv) {
        SLogger.dbg(TAG, mSlotId, "insertGroupSessionSyncData");
        cv.put(CHAT_ID, sessionId);
        insertMultiFields(cv);
    }

    /**
     * Unlike the insert, this leaves cv untouched. It hands chatId separately to
     * updateMultiFieldsWithPK as the value of the key column.
     */
    public void updateGroupSessionSyncData(
            String chatId, ContentValues cv) {
        SLogger.dbg(TAG, mSlotId, "updateGroupSessionSyncData");
        updateMultiFieldsWithPK(chatId, cv);
    }
}
