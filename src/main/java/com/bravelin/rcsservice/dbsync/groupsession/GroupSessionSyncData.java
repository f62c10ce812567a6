/*
 * Base for group-session syncers that holds a context, slot id and group session. Its constructor
 * stores these and immediately syncs the session into the per-slot session table, so that sync
 * happens before any subclass constructor body runs.
 */
package com.bravelin.rcsservice.dbsync.groupsession;

import android.content.Context;

import com.bravelin.rcsservice.database.RcsSessionTable;
import com.bravelin.rcsservice.interfaces.database.IRcsSessionTable;
import com.bravelin.rcsservice.interfaces.dbsync.groupsession.IGroupSessionSyncData;
import com.bravelin.rcsservice.interfaces.session.IGroupSession;
import com.bravelin.rcsservice.log.SLogger;

/**
 * Abstract class: sync the related group session data to the session table.
 *
 */
abstract class GroupSessionSyncData implements IGroupSessionSyncData {

    protected static final String TAG = "[SESS]";
    protected int mSlotId;
    protected Context mContext;
    protected final IGroupSession mGroupSession;

    GroupSessionSyncData(Context context, final int slotId, final IGroupSession groupSession) {
        SLogger.dbg(TAG, slotId, "Constructor");

        this.mContext = context;
        this.mSlotId = slotId;
        this.mGroupSession = groupSession;

        updateSessionTable();
    }

    @Override
    public void updateSessionTable() {
        SLogger.dbg(TAG, mSlotId, "updateSessionTable, conversationId: " + mGroupSession.getConversationId());
        IRcsSessionTable sessionTable = RcsSessionTable.getInstance(mContext, mSlotId);
        // The table lookup may yield null for this context and slot; in that case the sync is
        // skipped without error.
        if (sessionTable != null) {
            sessionTable.syncSessionData(mGroupSession);
        }
    }
}
