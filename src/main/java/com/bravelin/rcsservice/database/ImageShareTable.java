/*
 * Describes the table of image shares, with one table object per slot ID, created once by
 * getInstance and cached. The overrides give the base ImsDbTable the column schema, the content
 * URI built from the image-sharing authority, and sharing_id as the key column. The shared file's
 * name, size and transferred amount are held as columns next to the share's state, direction and
 * timestamp.
 */
package com.bravelin.rcsservice.database;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.database.ColumnArray;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;

public class ImageShareTable extends ImsDbTable {

    public static final String TABLE_NAME = "imageshare";
    public static final String BASE_COLUMN_ID = "_id";
    public static final Uri IMAGE_CONTENT_CONTENT_URI =
            makeTableUri(GSMAContentProvider.AUTHORITY_IMAGE_SHARING, TABLE_NAME);
    public static final String SHARING_ID = "sharing_id";
    public static final String CONTACT = "contact";
    public static final String FILE = "file";
    public static final String FILESIZE = "filesize";
    public static final String FILENAME = "filename";
    public static final String MIME_TYPE = "mime_type";
    public static final String DIRECTION = "direction";
    public static final String TIMESTAMP = "timestamp";
    public static final String TRANSFERRED = "transferred";
    public static final String STATE = "state";
    public static final String REASON_CODE = "reason_code";
    public static final String SAVE_ALLOWED = "save_allowed";
    /**
     * Cache of table objects keyed by slot ID, filled by getInstance under the class lock.
     */
    public static final SparseArray<ImageShareTable> sMe = new SparseArray<>();

    private ImageShareTable(Context context, int slotId) {
        super(context, slotId, TABLE_NAME);
    }

    /**
     * Returns the cached table for slotId and constructs it only on the first request. A Context
     * given on later calls for the same slot is never used.
     */
    public static synchronized ImageShareTable getInstance(Context context, int slotId) {
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new ImageShareTable(context, slotId));
        }

        return sMe.get(slotId);
    }

    @Override
    public ColumnArray getColumnNames() {
        ColumnArray columnArray = new ColumnArray();
        columnArray.addColumn(BASE_COLUMN_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        columnArray.addColumn(SHARING_ID, "TEXT");
        columnArray.addColumn(CONTACT, "TEXT");
        columnArray.addColumn(FILE, "TEXT");
        columnArray.addColumn(FILENAME, "TEXT");
        columnArray.addColumn(MIME_TYPE, "TEXT");
        columnArray.addColumn(DIRECTION, "INTEGER");
        columnArray.addColumn(FILESIZE, "LONG");
        columnArray.addColumn(TRANSFERRED, "LONG");
        columnArray.addColumn(TIMESTAMP, "LONG");
        columnArray.addColumn(STATE, "INTEGER");
        columnArray.addColumn(REASON_CODE, "INTEGER");
        columnArray.addColumn(SAVE_ALLOWED, "INTEGER");
        return columnArray;
    }

    @Override
    public Uri getUri() {
        // The same URI is returned for every slot, because it is a static field built once.
        return IMAGE_CONTENT_CONTENT_URI;
    }

    @Override
    public String getPublicKey() {
        return publicKey();
    }

    /**
     * The key column is sharing_id, a text column, and not the auto-increment _id.
     */
    public static String publicKey() {
        return SHARING_ID;
    }

}
