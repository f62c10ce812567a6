/*
 * Exposes a set of RCS tables through content URIs, with each table registered under its own
 * authority from GsmaTable. A single GsmaDbHelper backs all of them. The static block registers
 * four URI formats per table, and getQueryData maps a matched code back to its format. getType
 * depends on that fixed layout, dividing the match code by four to find the table's ordinal and
 * then choosing a MIME type. shutdown closes the helper, and afterwards getDatabaseHelper returns
 * null.
 */
package com.bravelin.rcsservice.database;

import android.content.Context;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.bravelin.rcsservice.datamodels.database.BaseContentProvider;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GSMAContentProvider extends BaseContentProvider {
    public static final String AUTHORITY_CAPABILITY = "com.garvivan.services.rcs.provider.capability";
    public static final String AUTHORITY_CHAT = "com.garvivan.services.rcs.provider.chat";
    public static final String AUTHORITY_CONFIGURATION = "com.garvivan.services.rcs.provider.configuration";
    public static final String AUTHORITY_FILE_TRANSFER = "com.garvivan.services.rcs.provider.filetransfer";
    public static final String AUTHORITY_GEOLOCATION = "com.garvivan.services.rcs.provider.geolocshare";
    public static final String AUTHORITY_GROUP_DELIVERY = "com.garvivan.services.rcs.provider.groupdeliveryinfo";
    public static final String AUTHORITY_MAAP = "com.garvivan.services.rcs.provider.maap";
    public static final String AUTHORITY_IMAGE_SHARING = "com.garvivan.services.rcs.provider.imageshare";
    public static final String AUTHORITY_VIDEO_SHARING = "com.garvivan.services.rcs.provider.videoshare";

    private static final String TAG = "[DATB]";
    private static final int DB_VERSION = 1;

    private static final UriMatcher sUriMatcher;
    /**
     * Holds the formats in registration order, so the position of an entry is also its matcher
     * code.
     */
    private static final List<UriFormat> sGsmaContentProviderUriFormats;
    private GsmaDbHelper mGsmaDatabase;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        final List<UriFormat> uriFormats = new ArrayList<UriFormat>();
        // The order of tables in GsmaTable and the four entries added per table set the codes.
        // getType relies on this, so adding a fifth format per table would break its division by
        // four.
        for (GsmaTable table : GsmaTable.values()) {
            uriFormats.add(new UriFormat(table, table.tableName(), null));
            uriFormats.add(new UriFormat(table, table.tableName() + "/DISTINCT", null));
            uriFormats.add(new UriFormat(table, table.tableName() + "/*",
                    table.publicKey() + " = ?"));
            uriFormats.add(new UriFormat(table, table.tableName() + "/DISTINCT/*",
                    table.publicKey() + " = ?"));
        }
        sGsmaContentProviderUriFormats = Collections.unmodifiableList(uriFormats);

        for (int i = 0; i < sGsmaContentProviderUriFormats.size(); i++) {
            final UriFormat uriFormat = sGsmaContentProviderUriFormats.get(i);
            // Each format uses its table's own authority, so one matcher recognises URIs from
            // several authorities.
            sUriMatcher.addURI(uriFormat.table().authority(), uriFormat.path(),
                    i);
        }
    }

    @Override
    public boolean onCreate() {
        SLogger.dbg(TAG, mSlotId, "onCreate " + getClass().getSimpleName());
        // Builds the helper with the base class slot id and the raw context, then reports success
        // without checking the result.
        mGsmaDatabase = createGsmaDbHelper(getContext(), mSlotId, null, DB_VERSION);
        return true;
    }
    public GsmaDbHelper createGsmaDbHelper(Context context, int slotId, SQLiteDatabase.CursorFactory factory, int version) {
        return new GsmaDbHelper(context, slotId, factory, version);
    }

    @Override
    public QueryData getQueryData(Uri uri) {
        QueryData rtn = null;
        int match = sUriMatcher.match(uri);
        if (match != UriMatcher.NO_MATCH) {
            UriFormat uriFormat = sGsmaContentProviderUriFormats.get(match);
            rtn = queryDataFrom(uriFormat, uri);
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return rtn;
    }

    /**
     * These three parts join into Android cursor MIME types, "vnd.android.cursor.item/..." or
     * "vnd.android.cursor.dir/...".
     */
    private static final String CONTENT_TYPE_PREFIX = "vnd.android.cursor.";
    private static final String CONTENT_ITEM_TYPE = "item";
    private static final String CONTENT_DIR_TYPE = "dir";

    private static final String GSMA_MIME_TYPE = "com.garvivan.services.rcs.";


    public GSMAContentProvider() {
        super();
    }

    @Override
    public SQLiteOpenHelper getDatabaseHelper() {
        return mGsmaDatabase;
    }

    @Override
    public String getType(Uri uri) {
        SLogger.dbg(TAG, mSlotId, "getType: " + getClass().getSimpleName() + ", URI: " + uri);
        int match = sUriMatcher.match(uri);

        // Every table registers four URI formats, so the match index divided by four is the table
        GsmaTable table = GsmaTable.values()[match / 4];
        switch (table.ordinal()) {
            case 7:
                return CONTENT_TYPE_PREFIX + CONTENT_ITEM_TYPE + '/' + GSMA_MIME_TYPE
                        + "image-share";
            case 10:
                return CONTENT_TYPE_PREFIX + CONTENT_ITEM_TYPE + '/' + GSMA_MIME_TYPE
                        + "video-share";
            case 3:
                return CONTENT_TYPE_PREFIX + CONTENT_ITEM_TYPE + '/' + GSMA_MIME_TYPE
                        + "file-transfer";
            case 4:
                return CONTENT_TYPE_PREFIX + CONTENT_ITEM_TYPE + '/' + GSMA_MIME_TYPE
                        + "geoloc-push";
            // Ordinals 1 and 5 share the chat directory type. Every other ordinal is rejected
            // below.
            case 1:
            case 5:
                return CONTENT_TYPE_PREFIX + CONTENT_DIR_TYPE + '/' + GSMA_MIME_TYPE
                        + "chat";
            default:
                SLogger.err(TAG, mSlotId, table + " was not found", LoggerTopic.MODULE);
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public void shutdown() {
        if (mGsmaDatabase != null) {
            mGsmaDatabase.close();
            // After shutdown, getDatabaseHelper returns null until onCreate runs again.
            mGsmaDatabase = null;
        }
    }
}
