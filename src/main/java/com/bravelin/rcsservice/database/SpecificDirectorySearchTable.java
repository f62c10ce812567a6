/*
 * Defines a per-slot table for specific directory search data kept per bot, with text columns for
 * the bot id, bot type, an etag and a cache value. getInstance hands out one shared object per key
 * from sMe. getColumnNames supplies the schema, and getUri and getPublicKey give the inherited
 * table code its content URI and key column. insertSpecificBotSearchSyncData passes caller-built
 * ContentValues straight to the inherited multi-field insert.
 */
package com.bravelin.rcsservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.database.ColumnArray;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;
import com.bravelin.rcsservice.log.SLogger;

public class SpecificDirectorySearchTable extends ImsDbTable {

    // Table Name
    public static final String TABLE_NAME = "specificDirectorySearchTable";

    // Uri
    public static final Uri MESSAGE_CONTENT_URI = makeTableUri("com.bravelin.rcsservice.database.contentprovider",
            TABLE_NAME);

    public static final String BOT_ID = "bot_id";
    public static final String BOT_TYPE = "bot_type";
    public static final String ETAG = "etag";
    public static final String CACHE = "cache";

    public static final SparseArray<SpecificDirectorySearchTable> sMe = new SparseArray<>();

    public static int HISTORYLOG_MEMBER_ID = 1;

    private SpecificDirectorySearchTable(Context context, int slotId) {
        super(context, slotId, TABLE_NAME);
    }

    /**
     * The subId argument is both the cache key and the slot id given to the constructor, so both
     * use the same numbering. A repeated subId returns the existing object, and that call's
     * Context is ignored.
     */
    public static synchronized SpecificDirectorySearchTable getInstance(Context context, int subId) {
        if (sMe.indexOfKey(subId) < 0) {
            sMe.put(subId, new SpecificDirectorySearchTable(context, subId));
        }
        return sMe.get(subId);
    }

    @Override
    public ColumnArray getColumnNames() {
        // No _ID column is declared here. Every column is TEXT, and bot_id is the key that
        // publicKey reports.
        ColumnArray columnNames = new ColumnArray();
        columnNames.addColumn(SpecificDirectorySearchTable.BOT_TYPE, "TEXT");
        columnNames.addColumn(SpecificDirectorySearchTable.BOT_ID, "TEXT");
        columnNames.addColumn(SpecificDirectorySearchTable.ETAG, "TEXT");
        columnNames.addColumn(SpecificDirectorySearchTable.CACHE, "TEXT");
        return columnNames;
    }

    @Override
    public Uri getUri() {
        return MESSAGE_CONTENT_URI;
    }

    public static String publicKey() {
        return BOT_ID;
    }

    @Override
    public String getPublicKey() {
        return publicKey();
    }

    public void insertSpecificBotSearchSyncData(ContentValues value) {
        // Only logs, then hands the given ContentValues to insertMultiFields as they are, without
        // checking or changing their keys here.
        SLogger.dbg("[DATB]", mSlotId, "insertSpecificBotSearchSyncData");
        insertMultiFields(value);
    }

}
