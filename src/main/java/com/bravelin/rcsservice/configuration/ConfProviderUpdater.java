/*
 * Turns a configuration document, or a request to invalidate one, into a batch of content provider
 * operations and applies it in one applyBatch call on the authority of the stored Uri. Subclasses
 * build the operations, using insert, update and delete builders bound to that Uri, an existence
 * query that decides between insert and update, and a set of configuration paths marked as private
 * data. A batch is applied only when it is not empty and the Uri and its authority are set. update
 * logs any exception, while invalidate logs only remote, operation and security exceptions.
 */
package com.bravelin.rcsservice.configuration;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base class that writes configuration documents into a content provider
 * through batches of database operations built by the subclasses.
 */
public abstract class ConfProviderUpdater implements IConfPersistManageable {

    /**
     * Used as the log tag here and returned by the subclasses' toString.
     */
    protected static final String TAG = "[CONF]";

    protected Context mContext;
    /**
     * Every operation builder and isDataExist target this Uri, and applyBatch uses its authority,
     * so a null Uri or authority makes update and invalidate skip writing.
     */
    private Uri mUri;
    protected int mSlotId;

    /**
     * Holds the paths that subclasses store encrypted until resetPrivateDataPathSet clears it;
     * repeated paths collapse according to ConfPath's equals and hashCode.
     */
    private final Set<ConfPath> mPrivateDataSet = new HashSet<>();

    public ConfProviderUpdater(Context context, int slotId, Uri uri) {
        mContext = context;
        mSlotId = slotId;
        mUri = uri;
    }

    public Context getContext() {
        return mContext;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * Method to update the database with the input ConfDocument.
     * @param conf the ConfDocument to be updated.
     */
    @Override
    public void update(ConfDocument conf) {
        // A fresh ArrayList is passed in for the subclass to append to; an unchanged empty result
        // means nothing is written.
        List<ContentProviderOperation> opsList = buildUpdateOpsList(conf, new ArrayList<>());
        if (!opsList.isEmpty()) {
            try {
                if (mUri != null && mUri.getAuthority() != null) {
                    // applyBatch needs an ArrayList, so this cast depends on the subclass
                    // returning one; a ClassCastException would be caught and logged below.
                    getContext().getContentResolver().applyBatch(mUri.getAuthority(), (ArrayList)opsList);
                } else {
                    SLogger.dbg(TAG, mSlotId,"mUri or mUri.getAuthority() is null. mUri: " + mUri, LoggerTopic.MODULE);
                }
            } catch (Exception e) {
                SLogger.dbg(TAG, mSlotId,"update," +  e.getMessage(), LoggerTopic.MODULE);
            }
        }
    }

    /**
     * Method to invalidate(delete) provisioned configurations.
     */
    @Override
    public void invalidate() {
        ArrayList<ContentProviderOperation> opsList = new ArrayList<>();
        buildInvalidateOpsList(opsList);
        if (!opsList.isEmpty()) {
            try {
                if (mUri != null && mUri.getAuthority() != null) {
                    getContext().getContentResolver().applyBatch(mUri.getAuthority(), opsList);
                } else {
                    SLogger.dbg(TAG, mSlotId,"mUri or mUri.getAuthority() is null. mUri: " + mUri, LoggerTopic.MODULE);
                }
            } catch (RemoteException | OperationApplicationException | SecurityException e) {
                // Other runtime exceptions are not caught here and reach the caller.
                SLogger.dbg(TAG, mSlotId,"invalidate," + e.getMessage(), LoggerTopic.ABNORMAL_EVENT);
            }
        }
    }

    /**
     * Builds database operations list to update data.
     * In case of RCS, calling with the same subId and configuration path will result in an update operation.
     * @return the operations list
     */
    protected abstract List buildUpdateOpsList(ConfDocument conf, List opsList);

    protected abstract void buildInvalidateOpsList(ArrayList opsList);

    protected ContentProviderOperation.Builder getInsertOp() {
        return ContentProviderOperation.newInsert(mUri);
    }

    protected ContentProviderOperation.Builder getUpdateOp() {
        return ContentProviderOperation.newUpdate(mUri);
    }

    protected ContentProviderOperation.Builder getDeleteOp() {
        return ContentProviderOperation.newDelete(mUri);
    }

    /**
     * Reports whether the query returns at least one row; a null cursor or any query failure
     * counts as no match, which leads callers to build an insert.
     */
    protected boolean isDataExist(String selection, String[] selectionArgs) {
        boolean isExist = false;

        // try-with-resources closes the cursor on both the success path and the exception path.
        try (Cursor cursor = getContext().getContentResolver().query(mUri, ConfProviderHelper.PROJECTION, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                isExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isExist;
    }

    /**
     * No-op in this class.
     */
    @Override
    public void updateByConfType(ConfPath.Root type, ConfDocument conf) {}

    @Override
    public void addPrivateDataPath(ConfPath path) {
        mPrivateDataSet.add(path);
    }

    @Override
    public void addAllPrivateDataPaths(Collection<ConfPath> paths) {
        mPrivateDataSet.addAll(paths);
    }

    @Override
    public Set<ConfPath> getPrivateDataPathSet() {
        // Returns the live set, not a copy, so changes made by callers affect later builds.
        return mPrivateDataSet;
    }

    @Override
    public void resetPrivateDataPathSet() {
        mPrivateDataSet.clear();
    }
}
