/*
 * Keeps a per-slot table of blocked URIs, each stored with the time it was blocked. getInstance
 * hands out the single instance for a slot. The overrides give ImsDbTable the columns, the key
 * column and the content URI. insertBlocked adds one row through the inherited insertMultiFields.
 */
package com.bravelin.rcsservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.database.ColumnArray;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;

import java.util.Calendar;

public class RcsBlockedTable extends ImsDbTable {

    public static final String TABLE_NAME = "blocked";
    /**
     * Content URI of the table
     */
    public final static Uri BLOCKED_CONTENT_URI = ImsDbTable.makeTableUri("com.bravelin.rcsservice.database.contentprovider", TABLE_NAME);
    public static final SparseArray<RcsBlockedTable> sMe = new SparseArray<>();

    public static final String COLUMN_ID = "_id";
    public static final String URI = "uri";
    public static final String TIMESTAMP = "timestamp";

    private RcsBlockedTable(Context context, int slotId) {
        super(context, slotId, TABLE_NAME);
    }

    /**
     * Get the table instance for the given slot
     *
     * @param ctx Application context
     * @return RcsBlockedTable object
     */
    public synchronized static RcsBlockedTable getInstance(Context ctx, int slotId) {
        // indexOfKey is negative only when the slot has no entry yet, so each slot gets exactly
        // one instance.
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new RcsBlockedTable(ctx, slotId));
        }
        return sMe.get(slotId);
    }

    @Override
    public String getPublicKey() {
        return publicKey();
    }

    /**
     * The blocked URI itself, not the _id, is reported as the key column.
     */
    public static String publicKey() {
        return URI;
    }

    @Override
    public ColumnArray getColumnNames() {
        ColumnArray ca = new ColumnArray();
        ca.addColumn(COLUMN_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        ca.addColumn(URI, "TEXT");
        ca.addColumn(TIMESTAMP, "LONG");

        return ca;
    }

    @Override
    public Uri getUri() {
        return BLOCKED_CONTENT_URI;
    }

    public void insertBlocked(String uri){
        ContentValues cv = new ContentValues();
        cv.put(URI, uri);
        // getTimeInMillis gives milliseconds since the epoch for the current moment. That value
        // does not depend on the default time zone that Calendar.getInstance uses.
        Calendar calendar = Calendar.getInstance();
        long time = calendar.getTimeInMillis();
        cv.put(TIMESTAMP, time);

        // The result of insertMultiFields is discarded, so the caller is not told whether the row
        // was written. Nothing here checks whether the same URI was inserted before.
        insertMultiFields(cv);
    }
}
