/*
 * Declares a per-slot table for video sharing sessions. Each row holds a sharing id, the contact,
 * direction, timestamp, state with a reason code, duration, encoding, frame width and height, and
 * a thumbnail path. getInstance caches one object per slot in sMe, and getColumnNames supplies the
 * column types for the schema. getUri and getPublicKey tell the inherited table code which content
 * URI and key column to use.
 */
package com.bravelin.rcsservice.database;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.database.ColumnArray;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;

/**
 * Provides access to a database of video share entries.
 */
public class VideoShareTable extends ImsDbTable {
    // Table Name
    public static final String TABLE_NAME = "videoshare";

    /**
     * Reuses the platform's standard _id name instead of declaring its own column name.
     */
    public static final String BASE_COLUMN_ID = BaseColumns._ID; // Column name is defined in BaseColumns class. For compatibility, keep it by using them directly.

    // Uri
    public static final Uri VIDEO_CONTENT_CONTENT_URI = makeTableUri("com.garvivan.services.rcs.provider.videoshare",
            TABLE_NAME);

    // columns
    public static final String SHARING_ID = "sharing_id";
    public static final String CONTACT = "contact";
    public static final String DIRECTION = "direction";
    public static final String TIMESTAMP = "timestamp";
    public static final String STATE = "state";
    public static final String REASON_CODE = "reason_code";
    public static final String DURATION = "duration";
    public static final String VIDEO_ENCODING = "video_encoding";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String THUMBNAIL_PATH = "thumbnail_path";

    public static final SparseArray<VideoShareTable> sMe = new SparseArray<>();

    private VideoShareTable(Context context, int slotId) {
        super(context, slotId, TABLE_NAME);
    }

    /**
     * Synchronized lookup-or-create: the first call for a slot builds the object, and later calls
     * return that same object and ignore their Context.
     */
    public static synchronized VideoShareTable getInstance(Context context, int slotId) {
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new VideoShareTable(context, slotId));
        }
        return sMe.get(slotId);
    }

    @Override
    public ColumnArray getColumnNames() {
        ColumnArray columnNames = new ColumnArray();
        // Rows get an auto-incremented _ID, but the key reported by getPublicKey is sharing_id,
        // not this column.
        columnNames.addColumn(BASE_COLUMN_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        columnNames.addColumn(SHARING_ID, "TEXT");
        columnNames.addColumn(CONTACT, "TEXT");
        columnNames.addColumn(DIRECTION, "INTEGER");
        // LONG is not an SQLite type name, so TIMESTAMP and DURATION get NUMERIC affinity, which
        // still stores whole numbers such as millisecond values as integers.
        columnNames.addColumn(TIMESTAMP, "LONG");
        columnNames.addColumn(STATE, "INTEGER");
        columnNames.addColumn(REASON_CODE, "INTEGER");
        columnNames.addColumn(DURATION, "LONG");
        columnNames.addColumn(VIDEO_ENCODING, "TEXT");
        columnNames.addColumn(WIDTH, "INTEGER");
        columnNames.addColumn(HEIGHT, "INTEGER");
        columnNames.addColumn(THUMBNAIL_PATH, "TEXT");
        return columnNames;
    }

    @Override
    public Uri getUri() {
        return VIDEO_CONTENT_CONTENT_URI;
    }

    public static String publicKey() {
        return SHARING_ID;
    }

    @Override
    public String getPublicKey() {
        return publicKey();
    }
}
