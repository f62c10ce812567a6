/*
 * Stores and reads the participants of each conversation in a content-provider table keyed by
 * conversation ID plus contact. Each subscription slot gets its own cached instance, created on
 * demand by getInstance. insertParticipantList turns each participant into a pair of key and value
 * rows and sends them together to the inherited upsertMultipleByKey. The read methods query the
 * content resolver and build each result from the cursor through constructParticipantInfo, which
 * reads its text columns via getStringFromCursor. Roles are stored as one string joined by
 * ROLES_DELIMITER and split back into a set on read.
 */
package com.bravelin.rcsservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.database.ColumnArray;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;
import com.bravelin.rcsservice.datamodels.database.RcsParticipantTableInfo;
import com.bravelin.rcsservice.datamodels.types.chat.participant.ParticipantStatus;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.log.SensitiveDataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RcsParticipantTable extends ImsDbTable {

    public static final String TABLE_NAME = "participant";
    public static final String CONVERSATION_ID = "CONVERSATION_ID";
    public static final String CONTACT = "CONTACT";
    public static final String PARTICIPANT_STATUS = "PARTICIPANT_STATUS";
    public static final String NICKNAME = "NICKNAME";
    public static final String ROLES = "ROLES";
    public static final String ENTITY_URI = "ENTITY_URI";

    /**
     * Composite key returned by getPrimaryKeys; it is wrapped as unmodifiable so callers cannot
     * change it.
     */
    private static final List PRIMARY_KEYS = Collections.unmodifiableList(Arrays.asList(
        CONVERSATION_ID, CONTACT
    ));

    /**
     * Used both to join roles on write and to split them on read, so roles a and b are stored as
     * "a;b".
     */
    public static final String ROLES_DELIMITER = ";";

    public static final Uri PARTICIPANT_CONTENT_URI = makeTableUri(
            "com.bravelin.rcsservice.database.contentprovider", TABLE_NAME);

    /**
     * Cache of table instances keyed by slot ID, filled only by getInstance.
     */
    public static final SparseArray sMe = new SparseArray<>();

    private RcsParticipantTable(Context context, int sub) {
        super(context, sub, TABLE_NAME);
    }

    /**
     * Synchronized so two threads cannot create two instances for one slot; only the context
     * passed on the first call for a slot is kept.
     */
    public static synchronized RcsParticipantTable getInstance(Context context, int sub) {
        if (sMe.indexOfKey(sub) < 0) {
            sMe.put(sub, new RcsParticipantTable(context, sub));
        }

        // The cast is needed because sMe is a raw SparseArray.
        return (RcsParticipantTable) sMe.get(sub);
    }

    @Override
    public String getPublicKey() {
        // Delegates so the instance and static forms always give the same column.
        return publicKey();
    }

    /*
    * Column used as the public key of this table; usable without an instance.
    * */
    public static String publicKey() {
        return CONVERSATION_ID;
    }

    @Override
    public ColumnArray getColumnNames() {
        ColumnArray columnArray = new ColumnArray();
        columnArray.addColumn(CONVERSATION_ID, "TEXT");
        columnArray.addColumn(CONTACT, "TEXT");
        columnArray.addColumn(PARTICIPANT_STATUS, "INTEGER");
        columnArray.addColumn(NICKNAME, "TEXT");
        columnArray.addColumn(ROLES, "TEXT");
        columnArray.addColumn(ENTITY_URI, "TEXT");
        return columnArray;
    }

    @Override
    public Uri getUri() {
        return PARTICIPANT_CONTENT_URI;
    }

    /**
     * Upserts participant records for the given conversation.
     */
    public void insertParticipantList(String conversationId,
            List<RcsParticipantTableInfo> participants) {
        SLogger.dbg("[DATB]", mSlotId, "insertParticipantList: " + conversationId);
        // Parallel lists: entry i of each belongs to the same participant, and the upsert relies
        // on that pairing.
        ArrayList<ContentValues> primaryKeyList = new ArrayList<>();
        ArrayList<ContentValues> valuesList = new ArrayList<>();

        // Each record is keyed by the conversation ID together with the contact.
        participants.forEach(participant -> {
            // Returning here leaves only this lambda call, so one participant with a null contact
            // is skipped and the rest are still written.
            if (participant.getContact() == null) {
                SLogger.dbg("[DATB]", mSlotId, "Got null contact in participant for " + conversationId);
                return;
            }

            SensitiveDataUtil.addSensitiveData(participant.getContact());

            ContentValues primaryKeys = new ContentValues();
            ContentValues values = new ContentValues();

            // Primary key = {ConversationId, Contact/Number}.
            primaryKeys.put(CONVERSATION_ID, conversationId);
            primaryKeys.put(CONTACT, participant.getContact());

            // The key columns are repeated in the values so the written row carries them too.
            values.put(CONVERSATION_ID, conversationId);
            values.put(CONTACT, participant.getContact());

            // A status of -1 is not written to the DB.
            if (participant.getParticipantStatusInt() != -1) {
                values.put(PARTICIPANT_STATUS, participant.getParticipantStatusInt());
            }

            values.put(NICKNAME, participant.getNickname());
            // An empty role collection is stored as "", which constructParticipantInfo reads back
            // as an empty set.
            values.put(ROLES, String.join(ROLES_DELIMITER, participant.getRoles()));
            values.put(ENTITY_URI, participant.getEntityUri());

            primaryKeyList.add(primaryKeys);
            valuesList.add(values);
        });

        ContentValues[] primaryKeys = primaryKeyList.toArray(new ContentValues[0]);
        ContentValues[] values = valuesList.toArray(new ContentValues[0]);

        long[] results = upsertMultipleByKey(primaryKeys, values, true);
        if (results == null) {
            SLogger.dbg("[DATB]", mSlotId, "Results are null");
        } else {
            int numSuccess = 0;
            for (long result : results) {
                // Only positive results count, so results {5, -1, 7} log "Upserted: 2".
                if (result > 0) {
                    numSuccess++;
                }
            }
            SLogger.dbg("[DATB]", mSlotId, "Upserted: " + numSuccess + " participants");
        }
    }

    /**
     * Constructs a RcsParticipantTableInfo from database record by cursor
     */
    private static RcsParticipantTableInfo constructParticipantInfo(Context context, int sub,
            Cursor cursor) {
        // Reads the row at the cursor's current position without moving it. A missing text column
        // gives null, except ENTITY_URI, whose lookup throws and ends the read inside the caller's
        // try.
        SLogger.dbg("[DATB]", sub, "constructParticipant");
        Set<String> roles = new HashSet<>();

        // Conversation ID.
        String conversationId = getStringFromCursor(cursor, CONVERSATION_ID);

        // Contact / Number.
        String contact = getStringFromCursor(cursor, CONTACT);

        // Nickname.
        String nickname = getStringFromCursor(cursor, NICKNAME);

        // Entity URI.
        String entityUri = cursor.getString(cursor.getColumnIndexOrThrow(ENTITY_URI));

        // Participant Status.
        int participantStatusInt;
        // A missing status column yields UNDEFINED instead of failing the whole row.
        try {
            participantStatusInt = cursor.getInt(cursor.getColumnIndexOrThrow(PARTICIPANT_STATUS));
        } catch (IllegalArgumentException e) {
            SLogger.err("[DATB]", -1, e);
            participantStatusInt = ParticipantStatus.UNDEFINED.getInt();
        }

        try {
            // When ROLES is absent or NULL, getStringFromCursor returns null and isEmpty throws. The
            // catch leaves roles as an empty set, as does an empty stored string.
            String rolesString = getStringFromCursor(cursor, ROLES);
            if (!rolesString.isEmpty()) {
                // split drops trailing empty strings and the set merges duplicates, so
                // "admin;member;admin;" becomes {admin, member}.
                roles = new HashSet<>(Arrays.asList(rolesString.split(ROLES_DELIMITER)));
            }
        } catch (Exception e) {
            SLogger.err("[DATB]", -1, e);
        }

        SLogger.dbg("[DATB]", sub, "conversationId: " + conversationId
                + ", contact: " + contact
                + ", participantStatusInt: " + participantStatusInt);

        // Format our return information.
        RcsParticipantTableInfo participantInfo = new RcsParticipantTableInfo();
        participantInfo.setConversationId(conversationId);
        participantInfo.setContact(contact);
        participantInfo.setNickName(nickname);
        participantInfo.setParticipantStatusInt(participantStatusInt);
        participantInfo.setRoles(roles);
        participantInfo.setEntityUri(entityUri);
        return participantInfo;
    }

    /**
     * Helper for retrieving a String object from the cursor
     *
     * @param cursor cursor to extract string from
     * @param column string column name
     * @return string value of that column
     */
    private static String getStringFromCursor(Cursor cursor, String column) {
        // A missing column is logged and gives null rather than throwing.
        String stringFromCursor = null;
        try {
            stringFromCursor = cursor.getString(cursor.getColumnIndexOrThrow(column));
        } catch (IllegalArgumentException ex) {
            SLogger.err("[DATB]", -1, ex);
        }
        return stringFromCursor;
    }

    /**
     * Returns all participants stored for the given conversation.
     */
    public List<RcsParticipantTableInfo> getParticipantsForConversation(String conversationId) {
        // Returns null rather than an empty list when the context check fails, so callers must
        // handle both.
        if (!checkContext()) {
            return null;
        }

        List<RcsParticipantTableInfo> participantInfos = new ArrayList<>();
        // The ID is bound as a selection argument instead of being joined into the SQL text.
        try (Cursor cursor = mContext.getContentResolver().query(getUri(), null,
                CONVERSATION_ID + "=?", new String[]{conversationId},
                null)) {
            // A null cursor skips the loop and gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                participantInfos.add(
                        RcsParticipantTable.constructParticipantInfo(mContext, mSlotId, cursor));
            }
        } catch (Exception e) {
            // Any failure, including one partway through the rows, still returns the participants
            // collected so far.
            e.printStackTrace();
        }
        return participantInfos;
    }

    public void updateConversationId(String oldId, String newId) {
        // CONVERSATION_ID is passed as both the match column and the changed column, so rows that
        // match oldId take newId.
        updateSingleStringFieldWithNonPK(CONVERSATION_ID, oldId, CONVERSATION_ID, newId);
    }

    public RcsParticipantTableInfo getParticipant(String conversationId, String participantNumber) {
        if (!checkContext()) {
            return null;
        }
        RcsParticipantTableInfo result = null;
        try (Cursor cursor = mContext.getContentResolver()
                .query(mTableUri, null, CONVERSATION_ID + "=? AND " + CONTACT + "=?",
                        new String[]{conversationId, participantNumber}, null)) {
            // With conversation ID plus contact as the key, only the first matching row is read;
            // no match leaves the result null.
            if (cursor != null && cursor.moveToNext()) {
                result = constructParticipantInfo(mContext, mSlotId, cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List getPrimaryKeys() {
        return PRIMARY_KEYS;
    }
}
