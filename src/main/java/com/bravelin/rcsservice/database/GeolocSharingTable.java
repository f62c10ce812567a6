/*
 * Describes the table of geolocation shares, with one table object per slot ID. getInstance
 * creates each object once and caches it. The base ImsDbTable gets the column schema, the content
 * URI and the key column through the three overrides. The text column sharing_id is returned as
 * the key, not the auto-increment _id.
 */
package com.bravelin.rcsservice.database;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.database.ColumnArray;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;

public class GeolocSharingTable extends ImsDbTable {
    public static final String TABLE_NAME = "geolocshare";
    private static final String BASE_COLUMN_ID = "_id";
    private static final Uri GEOLOCATION_CONTENT_URI =
            makeTableUri(GSMAContentProvider.AUTHORITY_GEOLOCATION, TABLE_NAME);
    public static final SparseArray<GeolocSharingTable> sMe = new SparseArray<>();

    private static final String SHARING_ID = "sharing_id";
    private static final String CONTACT = "contact";
    private static final String CONTENT = "content";
    private static final String MIME_TYPE = "mime_type";
    private static final String DIRECTION = "direction";
    private static final String TIMESTAMP = "timestamp";
    private static final String STATE = "state";
    private static final String REASON_CODE = "reason_code";

    private GeolocSharingTable(Context context, int slotId) {
        super(context, slotId, TABLE_NAME);
    }

    /**
     * Builds the instance for a slot on its first request and returns the cached one after that,
     * so a Context passed on later calls for that slot is ignored. The method is synchronized so
     * two threads asking for a new slot cannot both construct one.
     */
    public static synchronized GeolocSharingTable getInstance(Context context, int slotId) {
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new GeolocSharingTable(context, slotId));
        }

        return sMe.get(slotId);
    }

    @Override
    public ColumnArray getColumnNames() {
        ColumnArray columnArray = new ColumnArray();
        columnArray.addColumn(BASE_COLUMN_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        columnArray.addColumn(SHARING_ID, "TEXT");
        columnArray.addColumn(CONTACT, "TEXT");
        columnArray.addColumn(CONTENT, "TEXT");
        columnArray.addColumn(MIME_TYPE, "TEXT");
        columnArray.addColumn(DIRECTION, "INTEGER");
        columnArray.addColumn(TIMESTAMP, "LONG");
        columnArray.addColumn(STATE, "INTEGER");
        columnArray.addColumn(REASON_CODE, "INTEGER");
        return columnArray;
    }

    /**
     * The geolocation share item's URI for Database operation.
     * @return uri
     */
    @Override
    public Uri getUri() {
        // Every slot gets this same URI, built once from the geolocation authority and the table
        // name.
        return GEOLOCATION_CONTENT_URI;
    }

    @Override
    public String getPublicKey() {
        return publicKey();
    }

    /**
     * Static, so callers can name the key column without holding an instance.
     */
    public static String publicKey() {
        return SHARING_ID;
    }
}
