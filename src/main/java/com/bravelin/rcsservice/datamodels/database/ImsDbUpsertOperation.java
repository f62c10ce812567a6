/*
 * Sends insert-or-update requests for one content-provider table through ContentResolver.call
 * instead of insert or update, so matching and merging happen in the provider. Both methods pack
 * their arguments into a Bundle under fixed string keys and read the reply under "COUNT". Failures
 * are caught and printed and leave a sentinel result: -1 for a single upsert and null for the
 * batch.
 */
package com.bravelin.rcsservice.datamodels.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Arrays;

public class ImsDbUpsertOperation {

    private final static String TAG = "[DATB]";

    Context mContext;
    int mSlotId;
    String mPkField;
    Uri mTableUri;

    public ImsDbUpsertOperation(Context context, int slotId, Uri tableUri, String pkField) {
        mContext = context;
        mSlotId = slotId;
        mTableUri = tableUri;
        mPkField = pkField;
    }

    /**
     * Logs the whole request first, so cv must be non-null even when the context is missing.
     * Returns the provider's COUNT, 0 if the reply lacks that key, or -1 when there is no context,
     * the call throws, or no Bundle comes back.
     */
    public long upsert(String selection, String[] whereParam, ContentValues cv, boolean ignoreNullFields) {

        SLogger.dbg(TAG, mSlotId, mTableUri + ", " + selection +
                " ," + Arrays.toString(whereParam) + ", " + cv.toString() + ", " + ignoreNullFields);
        long count = -1;
        if (mContext != null && mContext.getContentResolver() != null) {
            try {
                ContentResolver resolver = mContext.getContentResolver();

                Bundle bundle = new Bundle();
                bundle.putString("SELECTION", selection);
                bundle.putStringArray("SELECTION_ARGS", whereParam);
                bundle.putParcelable("CONTENT_VALUES", cv);
                bundle.putBoolean("IGNORE_NULL_FIELDS", ignoreNullFields);

                // With the Uri overload of call, the second argument is the method name and the
                // third its argument, so the provider receives the table Uri string as method and
                // "upsert" as arg.
                Bundle result = resolver.call(mTableUri, mTableUri.toString(), "upsert", bundle);
                if (result != null) {
                    count = result.getLong("COUNT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
        }

        return count;
    }

    /**
     * Both arrays must be non-null because their lengths are logged first, and no check here makes
     * them the same length. Returns the COUNT long array, or null if that key is absent, the
     * context is missing, the call throws, or no reply arrives.
     */
    public long[] upsertMultipleByKey(ContentValues[] queryValues, ContentValues[] cvs,
                                      boolean ignoreNullFields) {

        SLogger.dbg(TAG, mSlotId,
                mTableUri + "," + queryValues.length + ", " + cvs.length + ", " + ignoreNullFields + " )");
        long[] counts = null;
        if (mContext != null && mContext.getContentResolver() != null) {
            try {
                ContentResolver resolver = mContext.getContentResolver();
                Bundle bundle = new Bundle();
                bundle.putParcelableArray("SELECTION_CONTENT_VALUES", queryValues);
                bundle.putParcelableArray("CONTENT_VALUES", cvs);
                bundle.putBoolean("IGNORE_NULL_FIELDS", ignoreNullFields);

                Bundle result = resolver.call(mTableUri, mTableUri.toString(), "upsertMultipleByKey",
                        bundle);
                if (result != null) {
                    counts = result.getLongArray("COUNT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
        }

        return counts;
    }
}
