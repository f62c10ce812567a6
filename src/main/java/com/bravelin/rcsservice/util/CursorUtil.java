package com.bravelin.rcsservice.util;

import android.database.Cursor;

import com.bravelin.rcsservice.log.SLogger;

/**
 * Provide utility method for cursor.
 */
public class CursorUtil {

    private static final String TAG = "[UTIL]";

    /**
     * Compare the int value with cursor data.
     */
    public static boolean isColumnValueEqual(int value, Cursor cursor, String column) {
        boolean ret = false;
        // Any failure, including a missing column, is logged and reported as false, the same as a
        // mismatch.
        try {
            if (value == cursor.getInt(cursor.getColumnIndexOrThrow(column))) {
                ret = true;
            }
        } catch (Exception e) {
            SLogger.dbg(TAG, -1, e);
        }
        return ret;
    }
}
