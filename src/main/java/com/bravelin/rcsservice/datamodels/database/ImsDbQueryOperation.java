/*
 * Reads column values from the content provider table at mTableUri through the context's
 * ContentResolver, with mSlotId used only to tag log lines. Primary-key lookups go through
 * queryCursorSingleFieldWithPK, which filters rows on the column named by mPkField; typed getters
 * read the first row, close the cursor and return a sentinel (null, MIN_VALUE or false) when the
 * context, row or column is missing. Non-PK lookups build their own "field = ?" selection on any
 * column. List queries can append a "DISTINCT" path segment to the URI, leaving the provider to
 * interpret it.
 */
package com.bravelin.rcsservice.datamodels.database;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.List;

public class ImsDbQueryOperation {
    private static final String TAG = "[DATB]";

    /**
     * Set once by the constructor; each query checks it and its ContentResolver before use.
     */
    Context mContext;
    int mSlotId;
    Uri mTableUri;
    /**
     * Column name used as the selection column in every primary-key query and echoed in log
     * messages.
     */
    String mPkField;

    public ImsDbQueryOperation(Context context, int slotId, Uri tableUri, String pkField) {
        this.mContext = context;
        this.mSlotId = slotId;
        this.mTableUri = tableUri;
        this.mPkField = pkField;
    }

    /**
     * @param nonPkeyFieldName  Key
     * @param nonPrimaryKey     Key value
     * @param targetFieldName   Value
     * @return
     */
    public List queryStringListByNonPrimaryKey(String nonPkeyFieldName, String nonPrimaryKey,
            String targetFieldName) {
        // Passes false, so the plain table URI is queried and duplicate values are kept.
        return queryStringListByNonPrimaryKey(nonPkeyFieldName, nonPrimaryKey, targetFieldName,
                false);
    }

    public List queryStringListByNonPrimaryKey(String nonPkeyFieldName, String nonPrimaryKey,
            String targetFieldName, boolean isDistinct) {
        Uri uri = mTableUri;
        if (isDistinct) {
            // Appends a "/DISTINCT" path segment; whether duplicates are actually removed depends
            // on the provider handling that path.
            uri = Uri.withAppendedPath(uri, "DISTINCT");
        }

        List values = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (mContext == null || mContext.getContentResolver() == null) {
                SLogger.dbg(TAG, mSlotId, "Context is not ready");
                // Returns null rather than an empty list, so callers can tell "context not ready"
                // from "no matching rows".
                return null;
            }

            // The projection holds only the target column, which is why the loop below can read it
            // with getString(0); the key value is bound through the ? argument while the field
            // name is concatenated into the selection.
            cursor = mContext.getContentResolver().query(uri,
                    new String[] {targetFieldName}, nonPkeyFieldName + " = ?",
                    new String[] {nonPrimaryKey}, null);
            if (cursor != null) {
                // On an empty cursor moveToFirst returns false but getCount is 0, so the loop
                // never runs; with 3 rows it reads positions 0, 1 and 2.
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    values.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                // A null cursor is turned into an exception so the catch below prints its trace;
                // the method then returns the empty list.
                throw new Exception("Failed to query multiple row of " + mTableUri);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Closing after the try block means the cursor is released even when reading a row threw.
        if (cursor != null) {
            cursor.close();
        }

        if (values.size() < 1) {
            SLogger.dbg(TAG, mSlotId, mTableUri + ", Key field name: " + nonPkeyFieldName
                    + ", key: " + nonPrimaryKey + ", target_fieldName: " + targetFieldName);
        }

        return values;
    }

    /**
     * @param nonPkeyFieldName  Key
     * @param nonPrimaryKey     Key value
     * @param targetFieldName   Value
     * @return
     */
    public String queryStringSingleFieldWithNonPK(String nonPkeyFieldName, String nonPrimaryKey,
            String targetFieldName) {
        String value = null;
        Cursor cursor = null;
        try {
            if (mContext == null || mContext.getContentResolver() == null) {
                SLogger.dbg(TAG, mSlotId, "Context is not ready");
                return value;
            }

            // A null projection returns all columns, so the target column is located by name
            // below; only the first matching row is read.
            cursor = mContext.getContentResolver().query(mTableUri, null,
                    nonPkeyFieldName + " = ?", new String[] {nonPrimaryKey}, null);
            if (cursor == null) {
                SLogger.warn(TAG, mSlotId, "cursor is null");

            } else if (!cursor.moveToFirst()) {
                SLogger.dbg(TAG, mSlotId, mPkField + " is not configured for " + nonPkeyFieldName
                        + ": " + nonPrimaryKey);

            } else {
                // If targetFieldName is not a column, getColumnIndexOrThrow throws
                // IllegalArgumentException, which the generic catch absorbs, leaving value null.
                value = cursor.getString(cursor.getColumnIndexOrThrow(targetFieldName));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (cursor != null) {
            cursor.close();
        }

        if (value == null) {
            SLogger.dbg(TAG, mSlotId,
                    mTableUri + ", pk field: " + mPkField + ", primary key: " + nonPrimaryKey
                            + ", field name: " + nonPkeyFieldName);
        }

        return value;
    }

    /**
     *
     * @param nonPkeyFieldName Key
     * @param nonPrimaryKey key value
     * @param targetFieldName Value
     * @return
     */
    public int queryIntegerSingleFieldWithNonPK(String nonPkeyFieldName, String nonPrimaryKey,
            String targetFieldName) {
        // Integer.MIN_VALUE marks "not found"; a stored value equal to it cannot be told apart and
        // is logged the same way.
        int value = Integer.MIN_VALUE;
        Cursor cursor = null;
        try {
            if (mContext == null || mContext.getContentResolver() == null) {
                SLogger.dbg(TAG, mSlotId, "Context is not ready");
                return value;
            }

            cursor = mContext.getContentResolver().query(mTableUri, null,
                    nonPkeyFieldName + " = ?", new String[] {nonPrimaryKey}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    value = cursor.getInt(cursor.getColumnIndexOrThrow(targetFieldName));
                } else {
                    SLogger.dbg(TAG, mSlotId, mPkField + " is not configured for "
                            + nonPkeyFieldName + ": " + nonPrimaryKey);
                }
            } else {
                SLogger.dbg(TAG, mSlotId,
                        "failed to retrieve the info from tableUri: " + mTableUri);
                // Thrown only to reach the catch and print a trace; value remains
                // Integer.MIN_VALUE.
                throw new Exception();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (cursor != null) {
            cursor.close();
        }

        if (value == Integer.MIN_VALUE) {
            SLogger.dbg(TAG, mSlotId,
                    mTableUri + ", primary key: " + nonPrimaryKey + ", field name: " +
                            nonPkeyFieldName + ", target_fieldName: " + targetFieldName);
        }

        return value;
    }

    /**
     *
     * @param primaryKey Primary key value
     * @param fieldName Value
     * @return
     */
    public String queryStringSingleFieldWithPK(String primaryKey, String fieldName) {
        String value = null;
        // The helper returns an open cursor (or null); this method owns it and closes it after
        // reading.
        Cursor cursor = queryCursorSingleFieldWithPK(primaryKey);
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                SLogger.dbg(TAG, mSlotId, mPkField + " is not configured for " + primaryKey);
            } else {
                try {
                    // Only a missing column is caught here; it is logged and value stays null.
                    value = cursor.getString(cursor.getColumnIndexOrThrow(fieldName));
                } catch (IllegalArgumentException e) {
                    SLogger.err(TAG, mSlotId, e);
                }
            }
            cursor.close();
        } else {
            SLogger.dbg(TAG, mSlotId, "cursor is null, returning null");
        }

        if (value == null) {
            SLogger.dbg(TAG, mSlotId,
                    mTableUri + ", pk field: " + mPkField + ", primary key: " + primaryKey
                            + ", field name: " + fieldName);
        }
        return value;
    }

    /**
     *
     * @param primaryKey Primary key value
     * @param fieldName Value
     * @return
     */
    public long queryLongSingleFieldWithPK(String primaryKey, String fieldName) {
        // Long.MIN_VALUE is the "not found" sentinel returned when the context, row or column is
        // missing.
        long value = Long.MIN_VALUE;
        Cursor cursor = queryCursorSingleFieldWithPK(primaryKey);
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                SLogger.dbg(TAG, mSlotId, mPkField + " is not configured for " + primaryKey);
            } else {
                try {
                    value = cursor.getLong(cursor.getColumnIndexOrThrow(fieldName));
                } catch (IllegalArgumentException e) {
                    SLogger.err(TAG, mSlotId, e);
                }
            }
            cursor.close();
        } else {
            SLogger.dbg(TAG, mSlotId, "queryLongSingleFieldWithPK, cursor is null, "
                    + "returning Long.MIN_VALUE");
        }

        // Logged only for the sentinel, so a genuinely stored Long.MIN_VALUE also produces this
        // line.
        if (value == Long.MIN_VALUE) {
            SLogger.dbg(TAG, mSlotId, "The value of " + fieldName + " for " + primaryKey + ": "
                + value);
        }
        return value;
    }

    /**
     *
     * @param primaryKey Primary key value
     * @param fieldName Value
     * @return
     */
    public int queryIntegerSingleFieldWithPK(String primaryKey, String fieldName) {
        int value = Integer.MIN_VALUE;
        // Same flow as the string and long variants, differing only in the getter and the
        // Integer.MIN_VALUE sentinel.
        Cursor cursor = queryCursorSingleFieldWithPK(primaryKey);
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                SLogger.dbg(TAG, mSlotId, mPkField + " is not configured for " + primaryKey);
            } else {
                try {
                    value = cursor.getInt(cursor.getColumnIndexOrThrow(fieldName));
                } catch (IllegalArgumentException e) {
                    SLogger.err(TAG, mSlotId, e);
                }
            }
            cursor.close();
        } else {
            SLogger.dbg(TAG, mSlotId, "cursor is null, returning Integer.MIN_VALUE");
        }

        if (value == Integer.MIN_VALUE) {
            SLogger.dbg(TAG, mSlotId,
                    mTableUri + ", pk field: " + mPkField + ", primary key: " + primaryKey +
                            ", field name: " + fieldName);
        }
        return value;
    }

    /**
     *
     * @param primaryKey Primary key value
     * @param fieldName Value
     * @return
     */
    public boolean queryBooleanSingleFieldWithPK(String primaryKey, String fieldName) {
        boolean value = false;
        Cursor cursor = queryCursorSingleFieldWithPK(primaryKey);
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                SLogger.dbg(TAG, mSlotId, mPkField + " is not configured for " + primaryKey);
            } else {
                try {
                    // Only an exact 1 maps to true; 0, 2 or -1 all leave value false.
                    int fieldValue = cursor.getInt(cursor.getColumnIndexOrThrow(fieldName));
                    if (fieldValue == 1) {
                        value = true;
                    }

                } catch (IllegalArgumentException e) {
                    SLogger.err(TAG, mSlotId, e);
                }
            }
            cursor.close();
        } else {
            SLogger.dbg(TAG, mSlotId, "cursor is null, returning false");
        }

        // False is logged whether it was read from the row or came from a failure, since the two
        // cannot be distinguished.
        if (!value) {
            SLogger.dbg(TAG, mSlotId,
                    mTableUri + ", pk field: " + mPkField + ", primary key: " + primaryKey +
                            ", field name: " + fieldName);
        }
        return value;
    }

    /**
     *
     * @param primaryKey Primary key value
     * @param fieldName Value
     * @return
     */
    public boolean queryBooleanSingleFieldNullCheckWithPK(String primaryKey, String fieldName) {
        boolean value = false;
        Cursor cursor = queryCursorSingleFieldWithPK(primaryKey);
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                SLogger.dbg(TAG, mSlotId, mPkField + " is not configured for " + primaryKey);
            } else {
                try {
                    // True means the column holds SQL NULL; false means it holds a value, or the
                    // row or column was not found.
                    value = cursor.isNull(cursor.getColumnIndexOrThrow(fieldName));

                } catch (IllegalArgumentException e) {
                    SLogger.err(TAG, mSlotId, e);
                }
            }
            cursor.close();
        } else {
            SLogger.dbg(TAG, mSlotId, "queryBooleanSingleFieldNullCheckWithPK cursor is null, "
                    + "returning false");
        }

        // This fires for every non-null field too, not only for failures.
        if (!value) {
            SLogger.dbg(TAG, mSlotId, mTableUri + ", pk field: " + mPkField + ", primary key: "
                    + primaryKey + ", field name: " + fieldName);
        }
        return value;
    }

    /**
     * Returns a cursor that points to the single row. The caller is responsible to close the cursor
     *
     * @param primaryKey the primary key value.
     * @return the cursor that points to the single row.
     */
    public Cursor queryCursorSingleFieldWithPK(String primaryKey) {
        // Logs the key on every call, including those from the typed getters.
        SLogger.dbg(TAG, mSlotId, primaryKey);

        Cursor cursor = null;
        if (mContext == null || mContext.getContentResolver() == null) {
            SLogger.dbg(TAG, mSlotId, "Context is not ready");
            // Returning null here sends each typed getter into its "cursor is null" branch.
            return cursor;
        }

        try {
            // Matches every row whose mPkField equals the key; if the column is not unique, the
            // getters still read only the first row.
            cursor = mContext.getContentResolver().query(mTableUri, null, mPkField + " = ?",
                    new String[] {primaryKey}, null);
        } catch (Exception ex) {
            // A provider exception is printed and swallowed, leaving cursor null.
            ex.printStackTrace();
        }

        if (cursor == null) {
            SLogger.dbg(TAG, mSlotId, "queryCursorSingleFieldWithPK, cursor is null");
        }

        // The caller must close this cursor; each typed getter in this class does so after
        // moveToFirst.
        return cursor;
    }

    public List queryStringListAtALL(String targetFieldName) {
        // Passes false, so every row's value is returned, duplicates included.
        return queryStringListAtALL(targetFieldName, false);
    }

    public List queryStringListAtALL(String targetFieldName, boolean isDistinct) {
        List values = new ArrayList<>();

        if (mContext == null || mContext.getContentResolver() == null) {
            SLogger.dbg(TAG, mSlotId, "Context is not ready");
            // Checked before the URI is built; returns null instead of the empty list used for "no
            // rows".
            return null;
        }

        Cursor cursor = null;
        Uri uri = mTableUri;
        if (isDistinct) {
            uri = Uri.withAppendedPath(uri, "DISTINCT");
        }
        try {
            // No selection or arguments, so every row of the table (or of the DISTINCT path) is
            // read.
            cursor = mContext.getContentResolver().query(uri,
                    new String[] {targetFieldName}, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    // The column index is looked up on each row; a missing column throws
                    // IllegalArgumentException on the first row, is caught, and leaves the list
                    // empty.
                    String value = cursor.getString(cursor.getColumnIndexOrThrow(targetFieldName));
                    values.add(value);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (cursor != null) {
            cursor.close();
        }

        // An empty result is logged with the table URI and field name so the failed query can be
        // traced.
        if (values.size() < 1) {
            SLogger.dbg(TAG, mSlotId, mTableUri + ", field name: " + targetFieldName);
        }

        return values;
    }
}
