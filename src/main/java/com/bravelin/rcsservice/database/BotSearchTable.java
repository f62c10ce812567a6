/*
 * Defines the "botsearchtable" schema, which stores bot search entries together with the query and
 * counters that came with them. It keeps one instance per slot id and exposes the provider Uri and
 * key column to ImsDbTable. insertBotSearchSyncData passes a caller-built row straight to
 * insertMultiFields.
 */
package com.bravelin.rcsservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.database.ColumnArray;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;
import com.bravelin.rcsservice.log.SLogger;

/**
 * Bot search table
 */

public class BotSearchTable extends ImsDbTable {

    /**
     * The name of the table in data base
     */
    public static final String TABLE_NAME = "botsearchtable";

    /**
     * Table columns
     */
    public static final String COLUMN_ID = "_id";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String ICON = "icon";
    public static final String ICON_LOCATION = "icon_location";
    /**
     * The three counter columns below are stored as INTEGER in getColumnNames.
     */
    public static final String ITEMS_RETURNED = "itemsReturned";
    public static final String START_INDEX = "startIndex";
    public static final String TOTAL_ITEMS = "totalItems";
    public static final String QUERY = "query";
    public static final String VALIDITY_TIME = "validity_time";
    public static final String BOT_TYPE = "bot_type";

    /**
     * Cache of instances keyed by slot id, filled lazily by getInstance.
     */
    public static final SparseArray<BotSearchTable> sMe = new SparseArray<BotSearchTable>();

    /**
     * BotSearch Content Uri
     */
    public static final Uri BOT_SEARCH_CONTENT_URI = makeTableUri(
            "com.bravelin.rcsservice.database.contentprovider", TABLE_NAME);

    /**
     * the public key for TABLE_NAME
     */
    @Override
    public String getPublicKey() {
        return publicKey();
    }

    /**
     * The key column is "id", not the auto-increment _id.
     */
    public static String publicKey() {
        return ID;
    }

    /**
     * The Constructor of BotSearch Model
     */
    private BotSearchTable(Context context, int slotId) {
        super(context, slotId, TABLE_NAME);
    }

    /**
     * the singleton
     */
    public static synchronized BotSearchTable getInstance(Context context, int slotId) {
        // Synchronized lazy creation gives one instance per slot id; later calls ignore the
        // context argument.
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new BotSearchTable(context, slotId));
        }
        return sMe.get(slotId);
    }

    /**
     * Define the SQL columns for the database creation
     */
    @Override
    public ColumnArray getColumnNames() {
        ColumnArray columnNames = new ColumnArray();
        // Column order here sets the schema. The counter and validity_time columns are INTEGER,
        // and the rest are TEXT apart from the _id primary key.
        columnNames.addColumn(COLUMN_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        columnNames.addColumn(ID, "TEXT");
        columnNames.addColumn(NAME, "TEXT");
        columnNames.addColumn(ICON, "TEXT");
        columnNames.addColumn(ICON_LOCATION, "TEXT");
        columnNames.addColumn(ITEMS_RETURNED, "INTEGER");
        columnNames.addColumn(START_INDEX, "INTEGER");
        columnNames.addColumn(TOTAL_ITEMS, "INTEGER");
        columnNames.addColumn(QUERY, "TEXT");
        columnNames.addColumn(VALIDITY_TIME, "INTEGER");
        columnNames.addColumn(BOT_TYPE, "TEXT");
        return columnNames;
    }

    /**
     * return the URI of the provider.
     */
    @Override
    public Uri getUri() {
        return BOT_SEARCH_CONTENT_URI;
    }

    /**
     * Values are inserted as given, so their keys must match the column names above.
     */
    public void insertBotSearchSyncData(ContentValues values) {
        SLogger.dbg("[DATB]", mSlotId, "insertBotSearchSyncData");
        insertMultiFields(values);
    }
}
