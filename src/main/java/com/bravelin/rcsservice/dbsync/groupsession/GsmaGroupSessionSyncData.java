/*
 * Mirrors a GSMA group session into two places: the group chat table, keyed by its conversation
 * id, and the session table. Construction first syncs the session table through the base
 * constructor, then upserts a full group chat row built by prepareContentValue. updateGroupSession
 * rewrites that row and re-syncs the session table. updateGroupParticipantInfo changes only the
 * stored participants string.
 */
package com.bravelin.rcsservice.dbsync.groupsession;

import android.content.ContentValues;
import android.content.Context;

import com.bravelin.rcsservice.database.GroupChatTable;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.dbsync.groupsession.IGsmaGroupSessionSyncData;
import com.bravelin.rcsservice.interfaces.session.IGroupSession;
import com.bravelin.rcsservice.log.SLogger;

/**
 * Sync data to GroupChatTable and SessionTable
 *
 */
public class GsmaGroupSessionSyncData extends GroupSessionSyncData implements IGsmaGroupSessionSyncData {

    public GsmaGroupSessionSyncData(Context context, final int slotId, final IGroupSession groupSession) {
        super(context, slotId, groupSession);

        SLogger.dbg(TAG, mSlotId, "Constructor");

        syncNewGsmaGroupSessionData();
    }

    private void syncNewGsmaGroupSessionData() {
        SLogger.info(TAG, mSlotId, "syncNewGsmaGroupSessionData");

        ImsDbTable groupChatTable = GroupChatTable.getInstance(mContext, mSlotId);
        ContentValues contentValues = prepareContentValue();

        // The selection matches rows whose chat_id equals the conversation id, which is the same
        // value written into the chat_id column.
        String selection = "chat_id = ?";
        String[] selectionArgs = new String[]{mGroupSession.getConversationId()};
        groupChatTable.upsert(selection, selectionArgs, contentValues, true);
    }

    /**
     * Builds one row from the session's current state. Enum-like fields are stored through getInt
     * and the timestamp in milliseconds.
     */
    private ContentValues prepareContentValue() {
        SLogger.dbg(TAG, mSlotId, "prepareContentValue");

        ContentValues contentValues = new ContentValues();

        contentValues.put("chat_id", mGroupSession.getConversationId());
        // The contact column is set to the host only for incoming sessions; for any other
        // direction the key is absent from the values.
        if (mGroupSession.getDirection() == Direction.INCOMING) {
            contentValues.put("contact", mGroupSession.getHost());
        }
        contentValues.put("state", mGroupSession.getGsmaState().getInt());
        contentValues.put("subject", mGroupSession.getSubject());
        contentValues.put("direction", mGroupSession.getDirection().getInt());
        contentValues.put("timestamp", mGroupSession.getTimestamp().getTimeInMilliSeconds());
        contentValues.put("reason_code", mGroupSession.getGsmaReasonCode().getInt());
        contentValues.put("ext_reason_code", mGroupSession.getGsmaReasonCodeExt().getInt());
        contentValues.put("participants",
                mGroupSession.getParticipantList().participantNumEncoder());
        contentValues.put("icon", mGroupSession.getIcon().getUriString());

        return contentValues;
    }

    @Override
    public void updateGroupSession() {
        SLogger.info(TAG, mSlotId, "updateGroupSession: " + mGroupSession.getConversationId());

        GroupChatTable groupChatTable = GroupChatTable.getInstance(mContext, mSlotId);
        ContentValues contentValues = prepareContentValue();

        // The group chat row is written before the session table is synced below.
        groupChatTable.updateGroupSessionSyncData(mGroupSession.getConversationId(), contentValues);

        updateSessionTable();
    }

    @Override
    public void updateGroupParticipantInfo(IParticipantList participantList) {
        GroupChatTable groupChatTable = GroupChatTable.getInstance(mContext, mSlotId);
        // Only the participants column is written, from the list passed in rather than the
        // session's own list, and the session table is not re-synced here.
        groupChatTable.updateSingleStringFieldWithPK(mGroupSession.getConversationId(),
                "participants", participantList.participantNumEncoder());
        SLogger.dbg(TAG, mSlotId, "updateGroupParticipantInfo: " + participantList);
    }
}
