/*
 * Describes the "parts" table: its column schema, its provider Uri and the column used as its key.
 * It keeps one instance per slot id. Its base class ImsDbTable gets TABLE_NAME at construction and
 * reads the schema, Uri and key through the overridden getters.
 */
package com.bravelin.rcsservice.database;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.database.ColumnArray;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;

/**
 * BotMessagePartsTable table
 */
public class BotMessagePartsTable extends ImsDbTable {

    /**
     * The name of the table in data base
     */
    public static final String TABLE_NAME = "parts";

    /**
     * Table columns
     */
    public static final String COLUMN_ID = "_id";
    public static final String BOT_MESSAGE_ID = "bot_msg_id";
    public static final String MIME_TYPE = "mime_type";
    public static final String FILE_SERVER_URL = "fileserver_url";
    public static final String CONTENT = "content";
    public static final String THUMBNAIL_URL = "thumbnail_url";
    public static final String PART_MESSAGE_ID = "parts_msg_id";
    public static final String THUMBNAIL_LOCATION = "thumbnail_location";

    /**
     * Message Content Uri
     */
    public static final Uri MESSAGE_CONTENT_URI = makeTableUri("com.garvivan.services.rcs.provider.maap",TABLE_NAME);

    public static int HISTORYLOG_MEMBER_ID = 1;

    /**
     * Cache of instances keyed by slot id, filled lazily by getInstance.
     */
    public static final SparseArray<BotMessagePartsTable> sMe = new SparseArray<BotMessagePartsTable>();

    /**
     * the public key for TABLE_NAME
     */
    @Override
    public String getPublicKey() {
        return publicKey();
    }

    /**
     * The key column is parts_msg_id, not the auto-increment _id; it is static so it can be read
     * without an instance.
     */
    public static String publicKey() {
        return PART_MESSAGE_ID;
    }

    /**
     * The Constructor of BotMessagePartsTable
     */
    private BotMessagePartsTable(Context context, int slotId) {
        super(context, slotId, TABLE_NAME);

    }

    /**
     * the singleton
     */
    public static synchronized BotMessagePartsTable getInstance(Context context, int slotId) {
        // Synchronized so that concurrent first calls for one slot create a single instance; on
        // later calls for that slot the context argument is ignored.
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new BotMessagePartsTable(context, slotId));
        }
        return sMe.get(slotId);
    }

    /**
     * Define the SQL columns for the database creation
     */
    @Override
    public ColumnArray getColumnNames() {
        ColumnArray columnNames = new ColumnArray();
        // _id is the auto-increment row id; every other column is declared TEXT.
        columnNames.addColumn(COLUMN_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        columnNames.addColumn(BOT_MESSAGE_ID, "TEXT");
        columnNames.addColumn(MIME_TYPE, "TEXT");
        columnNames.addColumn(FILE_SERVER_URL, "TEXT");
        columnNames.addColumn(CONTENT, "TEXT");
        columnNames.addColumn(THUMBNAIL_URL, "TEXT");
        columnNames.addColumn(PART_MESSAGE_ID, "TEXT");
        columnNames.addColumn(THUMBNAIL_LOCATION, "TEXT");
        return columnNames;
    }

    /**
     * return the URI of the provider.
     */
    @Override
    public Uri getUri() {
        return MESSAGE_CONTENT_URI;
    }
}
