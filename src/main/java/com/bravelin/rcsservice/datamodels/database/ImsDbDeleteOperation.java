package com.bravelin.rcsservice.datamodels.database;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Arrays;
import java.util.List;

/**
 * Deletes rows of one table through the ContentResolver, keyed by the URI and primary key column
 * given at construction.
 */
public class ImsDbDeleteOperation {
    private static final String TAG = "[DATB]";

    int mSlotId;
    Context mContext;
    Uri mTableUri;
    String mPkField;

    public ImsDbDeleteOperation(Context context, int slotId, Uri tableUri, String pkField) {
        mContext = context;
        mSlotId = slotId;
        mTableUri = tableUri;
        mPkField = pkField;
    }

    /**
     * Delete one row based on The primary key of the table
     *
     * @param pk The parameter of primary key
     * @return the count of deleted row
     */
    public int deleteSingleRowWithPK(String pk) {
        int ret = -1;
        // A null key deletes every row in the table, not none.
        if (pk == null) {
            SLogger.warn(TAG, mSlotId, "primaryKey is null so delete all");
            ret = deleteRows(null, null);
        } else {
            ret = deleteRows(mPkField + "=?", new String[] {pk});
        }
        return ret;
    }

    /**
     * Delete all rows
     *
     * @return the count of deleted rows
     */
    public int deleteAllRows() {
        SLogger.dbg(TAG, mSlotId, "" + mTableUri.toString());
        return deleteRows(null, null);
    }

    public void deleteSingleRowWithNonPK(String fieldName, String valueStr) {
        deleteRows(fieldName + "=?", new String[] {valueStr});
    }

    /**
     * Used for delete the Row with a non "Primary Key"
     *
     * @param fieldName the name of a field which is matched with the fieldValue list
     * @param fieldValue field value list
     */
    public void deleteRowsWithNonPk(String fieldName, List fieldValue) {
        StringBuilder strBuilder = new StringBuilder();

        strBuilder.append(fieldName);
        strBuilder.append(" IN (");
        // Builds one placeholder per value. Three values give "field IN (? ,? ,?)".
        for (int index = 0; index < (fieldValue.size() - 1); index++) {
            strBuilder.append("? ,");
        }
        strBuilder.append("?)");
        String[] valuesList = (String[])fieldValue.toArray(new String[0]);
        deleteRows(strBuilder.toString(), valuesList);
    }

    /**
     * Returns 0 when there is no Context or resolver, so 0 does not always mean no rows matched.
     */
    private int deleteRows(String where, String[] whereArgs) {
        ContentResolver resolver;
        int ret = 0;
        if (mContext == null || mContext.getContentResolver() == null) {
            SLogger.dbg(TAG, mSlotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
            return ret;
        }

        resolver = mContext.getContentResolver();
        if (resolver != null) {
            ret = resolver.delete(mTableUri, where, whereArgs);
            if (ret > 0) {
                SLogger.dbg(TAG, mSlotId,
                        "Delete successfully and number of row deleted is " + ret,
                        LoggerTopic.MODULE);
            }
        } else {
            SLogger.warn(TAG, mSlotId, "Resolver is NULL", LoggerTopic.ABNORMAL_EVENT);
        }

        // Logs the URI and selection whenever nothing was deleted.
        if (ret == 0) {
            SLogger.dbg(TAG, mSlotId, mTableUri + " selection: " + where + " selectionArgs: "
                    + Arrays.toString(whereArgs));
        }
        return ret;
    }
}
