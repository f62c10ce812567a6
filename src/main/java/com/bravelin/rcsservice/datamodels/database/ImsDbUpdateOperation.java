/*
 * Updates rows of one content-provider table through the Context's ContentResolver, matching rows
 * where a single column equals a given value. Each typed single-field method packs one column into
 * ContentValues. It then passes them either to updateMultiFieldsWithPK, which supplies the
 * configured key column, or directly to updateMultiFieldsWithNonPK, which makes the one
 * resolver.update call they all reach. The table Uri, key column and slot id used for logging are
 * fixed at construction and shared by every call. The result is the row count the resolver
 * reports, or 0 when no update could be attempted.
 */
package com.bravelin.rcsservice.datamodels.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

public class ImsDbUpdateOperation {

    private final static String TAG = "[DATB]";

    /**
     * Set once by the constructor; when mContext is null every update returns 0 and only logs that
     * the context is not ready.
     */
    Context mContext;
    int mSlotId;
    String mPkField;
    Uri mTableUri;

    public ImsDbUpdateOperation(Context context, int slotId, Uri tableUri, String pkField) {
        mContext = context;
        mSlotId = slotId;
        mTableUri = tableUri;
        mPkField = pkField;
    }

    public int updateSingleStringFieldWithPK(String pkValue, String columnName, String value) {
        ContentValues cv = new ContentValues();
        cv.put(columnName, value);
        return updateMultiFieldsWithPK(pkValue, cv);
    }

    public int updateSingleStringFieldWithNonPK(String keyName, String keyValue, String columnName,
            String value) {
        ContentValues cv = new ContentValues();
        cv.put(columnName, value);
        return updateMultiFieldsWithNonPK(keyName, keyValue, cv);
    }

    public int updateMultiFieldsWithPK(String pkValue, ContentValues cv) {
        return updateMultiFieldsWithNonPK(mPkField, pkValue, cv);
    }

    /**
     * Builds the where clause as keyField + " = ?" and binds keyValue as its single argument, so
     * the value is not placed in the SQL text, while keyField is concatenated as given. A missing
     * context or resolver also yields 0, the same result as a match on no rows.
     */
    public int updateMultiFieldsWithNonPK(String keyField, String keyValue, ContentValues cv) {
        int update = 0;
        if (mContext != null && mContext.getContentResolver() != null) {
            ContentResolver resolver = mContext.getContentResolver();
            if (resolver != null) {
                update =
                        resolver.update(mTableUri, cv, keyField + " = ?", new String[] { keyValue });
                // A count of 0 or less is only logged, never thrown; for exactly 0 the attempted
                // values are logged again below.
                if (update <= 0) {
                    SLogger.dbg(TAG,
                            mSlotId,
                            "updateMultiFieldsWithNonPK, Failed to update DB and number of row changed is " + update,
                            LoggerTopic.MODULE);
                }
            } else {
                SLogger.warn(TAG, mSlotId, "updateMultiFieldsWithNonPK, Resolver is NULL",
                        LoggerTopic.ABNORMAL_EVENT);
            }

            // Also reached when the resolver was null, because update is still 0 then, so the
            // table Uri and values are logged in both cases.
            if (update == 0) {
                SLogger.dbg(TAG, mSlotId, mTableUri + " values: " + cv.toString());
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
        }

        return update;
    }

    public int updateSingleBooleanFieldWithPK(String pkValue, String columnName, boolean value) {
        ContentValues cv = new ContentValues();
        cv.put(columnName, value);
        return updateMultiFieldsWithPK(pkValue, cv);
    }

    public int updateSingleIntegerFieldWithPK(String pkValue, String columnName, int value) {
        ContentValues cv = new ContentValues();
        cv.put(columnName, value);
        return updateMultiFieldsWithPK(pkValue, cv);
    }

    public int updateSingleLongFieldWithPK(String pkValue, String columnName, long value) {
        ContentValues cv = new ContentValues();
        cv.put(columnName, value);
        return updateMultiFieldsWithPK(pkValue, cv);
    }

    /**
     * Here pkValue is matched against keyField, not against the configured mPkField.
     */
    public int updateSingleLongFieldWithNonPK(String keyField, String pkValue, String columnName,
            long value) {
        ContentValues cv = new ContentValues();
        cv.put(columnName, value);
        return updateMultiFieldsWithNonPK(keyField, pkValue, cv);
    }
}
