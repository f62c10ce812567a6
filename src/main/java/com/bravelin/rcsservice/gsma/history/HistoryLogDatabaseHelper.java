/*
 * Owns a database with an empty schema onto which history log members' database files are attached
 * and detached. Each member is looked up by provider id in
 * HistoryLogProvider.mHistoryMemberDatabases. A member's attached flag follows each ATTACH and
 * DETACH done here, and detachAll relies on that flag to pick the members to detach.
 */
package com.bravelin.rcsservice.gsma.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravelin.rcsservice.log.SLogger;

/**
 * The history log's own database, held in memory: it has no table of its own, the members'
 * databases are attached to it (see HistoryLogProvider.mHistoryMemberDatabases), each under the
 * name that QueryHelper's sub-queries read.
 */
public class HistoryLogDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "[GSMA][HIST]";
    private static final int DB_VERSION = 1;

    private final int mSlotId;

    public HistoryLogDatabaseHelper(Context context, int slotId) {
        // A null name makes SQLiteOpenHelper open an in-memory database, so the attachments do not
        // outlive the connection.
        super(context, null, null, DB_VERSION);
        mSlotId = slotId;
    }

    /**
     * Empty because there are no own tables to create, and at version 1 there is nothing to
     * upgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Attaches the database file of the member.
     */
    public void attach(int providerId) {
        HistoryMemberDatabase hmd =
                (HistoryMemberDatabase) HistoryLogProvider.mHistoryMemberDatabases.get(providerId);
        // A member without a database URI cannot be attached; the error is logged and its flag is
        // left as it was.
        if (hmd == null || hmd.getDatabaseUri() == null) {
            SLogger.err(TAG, mSlotId, "attach, no member database, providerId: " + providerId);
            return;
        }
        SLogger.dbg(TAG, mSlotId, "attach, providerId: " + providerId + ", " + hmd.getDatabaseUri());
        // The file path is bound as an argument, but the schema name cannot be bound, so it is
        // built from the provider id. It must match the name QueryHelper uses in its sub-queries.
        getWritableDatabase().execSQL("ATTACH DATABASE ? AS "
                + QueryHelper.getAttachedDatabaseName(providerId),
                new Object[] {hmd.getDatabaseUri().getPath()});
        // Set only after execSQL returns, so a failed ATTACH leaves the flag unchanged.
        hmd.setAttached(true);
    }

    public void detach(int providerId) {
        HistoryMemberDatabase hmd =
                (HistoryMemberDatabase) HistoryLogProvider.mHistoryMemberDatabases.get(providerId);
        SLogger.dbg(TAG, mSlotId, "detach, providerId: " + providerId);
        // Detaches by name even when the provider id has no member in the map; in that case there
        // is no flag to clear.
        getWritableDatabase().execSQL("DETACH DATABASE "
                + QueryHelper.getAttachedDatabaseName(providerId));
        if (hmd != null) {
            hmd.setAttached(false);
        }
    }

    public void detachAll() {
        // Walks the map by index and detaches only members flagged as attached, so a member that
        // was never attached causes no DETACH.
        for (int i = 0; i < HistoryLogProvider.mHistoryMemberDatabases.size(); i++) {
            HistoryMemberDatabase hmd =
                    (HistoryMemberDatabase) HistoryLogProvider.mHistoryMemberDatabases.valueAt(i);
            if (hmd != null && hmd.isAttached()) {
                detach(hmd.getProviderId());
            }
        }
    }
}
