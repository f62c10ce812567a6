/*
 * Keeps one session's data mirrored in the session table for its context and slot: the constructor
 * looks that table up and syncs once, and updateSessionTable resyncs the same session on later
 * calls.
 */
package com.bravelin.rcsservice.dbsync.singlesession;

import android.content.Context;

import com.bravelin.rcsservice.database.RcsSessionTable;
import com.bravelin.rcsservice.interfaces.database.IRcsSessionTable;
import com.bravelin.rcsservice.interfaces.dbsync.singlesession.ISingleSessionSyncData;
import com.bravelin.rcsservice.interfaces.session.ISingleSession;

abstract class SingleSessionSyncData implements ISingleSessionSyncData {
    protected Context mContext;
    protected int mSlotId;
    protected final ISingleSession mSingleSession;
    private final IRcsSessionTable mSessionTable;

    SingleSessionSyncData(Context context, int slotId, ISingleSession singleSession) {
        this.mContext = context;
        this.mSlotId = slotId;
        this.mSingleSession = singleSession;
        this.mSessionTable = RcsSessionTable.getInstance(this.mContext, this.mSlotId);
        // A subclass override runs here before that subclass's own fields are assigned.
        updateSessionTable();
    }

    @Override // com.bravelin.rcsservice.interfaces.dbsync.singlesession.ISingleSessionSyncData
    public void updateSessionTable() {
        // The table decides which of the session's data it writes.
        this.mSessionTable.syncSessionData(this.mSingleSession);
    }
}
