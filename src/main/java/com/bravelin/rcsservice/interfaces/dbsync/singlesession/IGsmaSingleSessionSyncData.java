/*
 * Factory for the single-session sync: create wraps an ISingleSession in
 * GsmaSingleSessionSyncData, which callers then use through the inherited updateSessionTable
 * method.
 */
package com.bravelin.rcsservice.interfaces.dbsync.singlesession;

import android.content.Context;

import com.bravelin.rcsservice.dbsync.singlesession.GsmaSingleSessionSyncData;
import com.bravelin.rcsservice.interfaces.session.ISingleSession;

public interface IGsmaSingleSessionSyncData extends ISingleSessionSyncData {

    static IGsmaSingleSessionSyncData create(final Context context, final int phoneId,
                                             ISingleSession chatSession) {

        return new GsmaSingleSessionSyncData(context, phoneId, chatSession);
    }
}
