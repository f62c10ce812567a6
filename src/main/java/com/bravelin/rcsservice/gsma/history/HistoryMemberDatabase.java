package com.bravelin.rcsservice.gsma.history;

import android.net.Uri;

import java.util.Map;

/**
 * One member of the history log: the table of a database, served by a content provider, with the
 * mapping of the history log columns to the table's columns.
 */
public class HistoryMemberDatabase {
    private final int mSlotId;
    private final int mProviderId;
    private final Uri mContentProviderUri;
    private final String mDatabaseName;
    private Uri mDatabaseUri;
    private final String mTableName;
    private final Map<String, String> mColumnMapping;
    private boolean mAttached = false;
    private long mMaxId = 0;

    public HistoryMemberDatabase(int slotId, int providerId, Uri contentProviderUri,
            String databaseName, Uri databaseUri, String tableName, Map<String, String> columnMapping) {
        mSlotId = slotId;
        mProviderId = providerId;
        mContentProviderUri = contentProviderUri;
        mDatabaseName = databaseName;
        mDatabaseUri = databaseUri;
        mTableName = tableName;
        mColumnMapping = columnMapping;
    }

    public boolean isAttached() {
        return mAttached;
    }

    public void setAttached(boolean attached) {
        mAttached = attached;
    }

    public Uri getContentProviderUri() {
        return mContentProviderUri;
    }

    public long getMaxId() {
        return mMaxId;
    }

    public void setMaxId(long maxId) {
        mMaxId = maxId;
    }

    /**
     * Null for an external member, which is known by its database URI only.
     */
    public String getDatabaseName() {
        return mDatabaseName;
    }

    public Uri getDatabaseUri() {
        return mDatabaseUri;
    }

    public void setDatabaseUri(Uri databaseUri) {
        mDatabaseUri = databaseUri;
    }

    public int getProviderId() {
        return mProviderId;
    }

    public Map<String, String> getColumnMapping() {
        return mColumnMapping;
    }

    public String getTableName() {
        return mTableName;
    }
}
