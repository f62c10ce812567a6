/*
 * Holds IMS configuration rows in an in-memory SQLite table that the helper creates on first
 * access, so the rows are lost with the provider. Query, insert, update and delete throw
 * IllegalArgumentException unless the URI's last segment is sim_database, and hand selection and
 * arguments straight to SQLite.
 */
package stubs.ims;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stands for the IMS service app's provider content://com.bravelin.imsservice.provider/sim_database,
 * the per-SIM IMS configuration that the RCS configuration store reads and writes (rows of
 * slot_id, subscription_id, conf_type, conf_path and the plain or encrypted value). The rows live
 * in an in-memory SQLite table for as long as the provider does.
 */
public class ImsSimDatabaseProvider extends ContentProvider {
    public static final String AUTHORITY = "com.bravelin.imsservice.provider";
    private static final String TABLE = "sim_database";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "slot_id INTEGER, "
                        + "subscription_id INTEGER, "
                        + "conf_type INTEGER, "
                        + "conf_path TEXT, "
                        + "conf_value_plaintext TEXT, "
                        + "conf_value_ciphertext BLOB, "
                        + "conf_value_encryption_iv BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static void checkTable(Uri uri) {
        if (!TABLE.equals(uri.getLastPathSegment())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        checkTable(uri);
        return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkTable(uri);
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkTable(uri);
        return mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkTable(uri);
        return mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
