/*
 * Adds group-specific writes on top of the session-table update. create wraps an IGroupSession in
 * GsmaGroupSessionSyncData, whose instance can then also store participant info from an
 * IParticipantList and refresh the group session data.
 */
package com.bravelin.rcsservice.interfaces.dbsync.groupsession;

import android.content.Context;

import com.bravelin.rcsservice.dbsync.groupsession.GsmaGroupSessionSyncData;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.session.IGroupSession;

public interface IGsmaGroupSessionSyncData extends IGroupSessionSyncData {

    static IGsmaGroupSessionSyncData create(Context context, int phoneId, IGroupSession
                                                                              groupSession) {
        return new GsmaGroupSessionSyncData(context, phoneId, groupSession);
    }

    void updateGroupParticipantInfo(IParticipantList participants);

    void updateGroupSession();
}
