/*
 * Serves one SQLite table through an Android ContentProvider, routing query, insert, update and
 * delete on a single matched URI to that table. Each data method reaches the database through
 * getHelper, which builds the helper lazily; onCreate calls it first, and after shutdown clears it
 * the next data call rebuilds it. The database sits in device-protected storage, so it can be
 * reached before the user unlocks the device. Writes notify observers of the caller's URI, and
 * query cursors register for that URI, so open cursors see those changes.
 */
package com.bravelin.rcsservice.configuration;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

public class ConfProvider extends ContentProvider {
    protected static final String TAG = "[CONF]";
    /**
     * Only the one registered pattern maps to code 0; any other URI yields NO_MATCH (-1), which
     * each data method turns into an IllegalArgumentException.
     */
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private ConfDatabaseOpenHelper mOpenHelper;

    static {
        // The path has no wildcard, so a URI with an appended id such as .../configuration/5 does
        // not match.
        sMatcher.addURI("com.bravelin.rcsservice.configuration", "configuration", 0);
    }


    @Override
    public boolean onCreate() {
        SLogger.dbg(TAG, -1, "onCreate");

        try {
            if (getContext() != null) {
                mOpenHelper = getHelper();

            } else {
                SLogger.err(TAG, -1, "onCreate, Context is null", LoggerTopic.ABNORMAL_EVENT);
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            SLogger.err(TAG, -1, "onCreate, SQLiteCantOpenDatabaseException",
                    LoggerTopic.ABNORMAL_EVENT);
        } catch (Exception e) {
            SLogger.err(TAG, -1, "onCreate, undefined exception", LoggerTopic.ABNORMAL_EVENT);
        }
        // Returns false when there is no context or helper creation threw, since those exceptions
        // are logged here rather than propagated.
        return mOpenHelper != null;
    }

    /**
     * helper method for easily accessing database
     */
    ConfDatabaseOpenHelper getHelper() {
        // The helper is built only while the field is null, so after shutdown clears it the next
        // caller gets a fresh one.
        if (mOpenHelper == null) {
            SLogger.dbg(TAG, -1, "database helper is not ready. re-initializing..",
                    LoggerTopic.MODULE);
            if (getContext() != null) {
                mOpenHelper =
                        new ConfDatabaseOpenHelper(
                                getContext().createDeviceProtectedStorageContext(), "configuration",
                                1);
            } else {
                SLogger.err(TAG, -1, "onCreate, Context is null", LoggerTopic.ABNORMAL_EVENT);
            }
        }

        // Returns null when no helper exists and there is no context.
        return mOpenHelper;
    }

    @Override
    public String getType(Uri uri) {
        SLogger.silent(TAG, -1, "getType:" + uri, LoggerTopic.ABNORMAL_EVENT);
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = sMatcher.match(uri);

        if (match == 0) {
            SQLiteQueryBuilder builder = newQueryBuilder();
            builder.setTables("configuration");

            // groupBy and having are passed as null, while selection, its arguments and sortOrder
            // go through unchanged.
            Cursor ret = builder.query(getHelper().getReadableDatabase(),
                    projection, selection, selectionArgs,
                    null, null, sortOrder);

            if (ret == null || getContext() == null) {
                SLogger.silent(TAG, -1, "ret or context is null" + uri, LoggerTopic.ABNORMAL_EVENT);
            } else {
                // Registering the caller's URI lets this cursor observe the notifyChange calls
                // that writes make on the same URI.
                ret.setNotificationUri(getContext().getContentResolver(), uri);
            }

            return ret;

        } else {
            SLogger.silent(TAG, -1, "query, invalid uri:" + uri, LoggerTopic.ABNORMAL_EVENT);
            throw new IllegalArgumentException("Invalid Uri:" + uri);
        }
    }

    /**
     * query obtains its builder only through this factory.
     */
    SQLiteQueryBuilder newQueryBuilder() {
        return new SQLiteQueryBuilder();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The database is opened before the URI is checked, so an invalid URI still opens it
        // before the exception.
        SQLiteDatabase db = getHelper().getWritableDatabase();

        long id = 0;
        if (sMatcher.match(uri) == 0) {
            if (values != null) {
                // SQLiteDatabase.insert returns -1 on failure, giving a result ending in /-1; with
                // null values id stays 0 and the result ends in /0.
                id = db.insert("configuration", null, values);
                notifyChange(uri);
            } else {
                SLogger.silent(TAG, -1, "values are null:" + uri, LoggerTopic.ABNORMAL_EVENT);
            }
        } else {
            SLogger.silent(TAG, -1, "insert, invalid uri:" + uri, LoggerTopic.ABNORMAL_EVENT);
            throw new IllegalArgumentException("Invalid Uri:" + uri);
        }

        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getHelper().getWritableDatabase();

        int ret = 0;
        if (sMatcher.match(uri) == 0) {
            if (values != null) {
                // Returns the number of rows changed; a null selection updates every row.
                ret = db.update("configuration", values, selection, selectionArgs);
                notifyChange(uri);
            } else {
                SLogger.silent(TAG, -1, "values are null:" + uri, LoggerTopic.ABNORMAL_EVENT);
            }
        } else {
            SLogger.silent(TAG, -1, "update, invalid uri:" + uri, LoggerTopic.ABNORMAL_EVENT);
            throw new IllegalArgumentException("Invalid Uri:" + uri);
        }

        return ret;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SLogger.dbg(TAG, -1, "delete uri: " + uri);

        SQLiteDatabase db = getHelper().getWritableDatabase();

        int ret = 0;
        if (sMatcher.match(uri) == 0) {
            // A null selection deletes every row, and the count of removed rows is returned.
            ret = db.delete("configuration", selection, selectionArgs);
            notifyChange(uri);
        } else {
            SLogger.silent(TAG, -1, "delete, invalid uri:" + uri, LoggerTopic.ABNORMAL_EVENT);
            throw new IllegalArgumentException("Invalid Uri:" + uri);
        }

        return ret;
    }

    /**
     * Without a context no observers are notified.
     */
    private void notifyChange(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null); //notifyObserver
        }
    }

    @Override
    public void shutdown() {
        SLogger.dbg(TAG, -1, "shutdown");
        if (mOpenHelper != null) {
            mOpenHelper.close();
            mOpenHelper = null; //Set null
        }
    }
}
