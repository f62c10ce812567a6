/*
 * Inserts one row of ContentValues into a fixed table Uri through the Context's ContentResolver,
 * logging under the given slot id. The constructor stores the context, slot, table Uri and
 * primary-key field name, and insertMultiFields returns the Uri the provider gives for the new
 * row, or null when no context or resolver is available.
 */
package com.bravelin.rcsservice.datamodels.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

public class ImsDbInsertOperation {
    private static final String TAG = "[DATB]";
    Context mContext;
    Uri mTableUri;
    int mSlotId;
    String mPkField;


    public ImsDbInsertOperation(Context context, int slotId, Uri tableUri, String pkField) {
        mContext = context;
        mSlotId = slotId;
        mTableUri = tableUri;
        mPkField = pkField;
    }

    /**
    * Insert multifields into db
    *
    * @param contentValues  Values to insert
    * @return its content URI
    */
    public Uri insertMultiFields(ContentValues contentValues) {
        ContentResolver resolver;
        // This stays null unless the insert actually runs, which is how a missing context or
        // resolver reaches the caller.
        Uri contentUri = null;

        SLogger.dbg(TAG, mSlotId, mTableUri + " values: " + contentValues.toString());

        if (mContext == null || mContext.getContentResolver() == null) {
            SLogger.dbg(TAG, mSlotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
            return contentUri;
        } else {
            resolver = mContext.getContentResolver();

            if (resolver != null) {
                // The provider's returned Uri is passed back as is and may itself be null.
                contentUri = resolver.insert(mTableUri, contentValues);
            } else {
                SLogger.warn(TAG, mSlotId, "insertMultiFields, ContentResolver is NULL"
                        , LoggerTopic.ABNORMAL_EVENT);
            }
        }
        return contentUri;
    }
}
