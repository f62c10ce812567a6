/*
 * Defines the per-slot table of chatbots blacklisted on the device, with columns for a bot id, bot
 * type, subscribed contact and display name, plus an autoincrement row id. Callers get the single
 * instance for a slot through getInstance. The overrides give ImsDbTable the column list, the key
 * column and the content URI for this table.
 */
package com.bravelin.rcsservice.database;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.database.ColumnArray;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;

public class LocalBlacklistedChatbotTable extends ImsDbTable {

    public static final String TABLE_NAME = "localblacklistedchatbot";
    public static final Uri MESSAGE_CONTENT_URI = ImsDbTable.makeTableUri("com.bravelin.rcsservice.database.contentprovider", TABLE_NAME);
    /**
     * Holds one instance per slot id and is filled lazily by getInstance.
     */
    public static final SparseArray<LocalBlacklistedChatbotTable> sMe = new SparseArray<>();

    public static final String COLUMN_ID = "_id";
    public static final String BOT_ID = "bot_id";
    public static final String BOT_TYPE = "bot_type";
    public static final String SUBSCRIBED_CONTACT = "subscribed_contact";
    public static final String DISPLAY_NAME = "display_name";
    public static int HISTORYLOG_MEMBER_ID = 1;

    private LocalBlacklistedChatbotTable(Context context, int slotId){
        super(context, slotId, TABLE_NAME);
    }

    /**
     * Synchronized so that two threads asking for the same slot cannot both create an instance.
     * The context from the first call for a slot is the one kept, and contexts passed in later
     * calls are ignored.
     */
    public synchronized static LocalBlacklistedChatbotTable getInstance(Context context, int slotId){
        if(sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new LocalBlacklistedChatbotTable(context, slotId));
        }
        return sMe.get(slotId);
    }

    @Override
    public String getPublicKey() {
        return publicKey();
    }

    /**
     * Static so that the key column name, bot_id, is available without an instance.
     */
    public static String publicKey() {
        return BOT_ID;
    }

    @Override
    public ColumnArray getColumnNames() {
        ColumnArray ca = new ColumnArray();
        ca.addColumn(COLUMN_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        ca.addColumn(BOT_ID, "TEXT");
        ca.addColumn(BOT_TYPE, "TEXT");
        ca.addColumn(SUBSCRIBED_CONTACT, "TEXT");
        ca.addColumn(DISPLAY_NAME, "TEXT");
        return ca;
    }

    @Override
    public Uri getUri(){
        return MESSAGE_CONTENT_URI;
    }
}
