/*
 * Stores and looks up the participants of RCS conversations for one SIM slot, and finds
 * conversation ids through the session table. Reads turn participant table rows into Participant
 * objects through getParticipantFromTableInfo. Writes turn an IParticipantList into rows through
 * getParticipantListTableInfo. Before a one-participant list is stored, addParticipantList checks
 * the session table for that contact's one-to-one conversation id. It can move existing rows to
 * the new id before inserting. Each table is fetched through getInstance with the same context and
 * slot id, so every query is scoped to this manager's slot.
 */
package com.bravelin.rcsservice.chat.participant;

import android.content.Context;

import com.bravelin.rcsservice.database.RcsParticipantTable;
import com.bravelin.rcsservice.database.RcsSessionTable;
import com.bravelin.rcsservice.datamodels.database.RcsParticipantTableInfo;
import com.bravelin.rcsservice.datamodels.types.chat.participant.ParticipantStatus;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipant;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantManager;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no cached data, only the context and slot id. It obtains RcsParticipantTable or
 * RcsSessionTable through getInstance on every call.
 */
public final class ParticipantManager implements IParticipantManager {
    private static final String TAG = "[CHAT][PART]";

    private final Context mContext;
    private final int mSlotId;

    public ParticipantManager(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
    }

    @Override
    public String getConversationId(IParticipantList participantList, String conversationSubject) {
        // Asks the session table for the latest group conversation that matches both the list's
        // encoded participant numbers and the subject. Two groups with the same members need
        // different subjects to resolve to different ids.
        return RcsSessionTable.getInstance(mContext, mSlotId).getLatestGroupConversation(
                participantList.participantNumEncoder(), conversationSubject);
    }

    @Override
    public String getConversationId(IShannonContactId contact) {
        // A null contact returns null before contact.toString() is reached. The session table is
        // queried by that string form.
        if (contact == null) return null;

        return
                RcsSessionTable.getInstance(mContext, mSlotId).
                        getLatestSingleConversation(contact.toString());
    }

    @Override
    public IParticipantList getParticipantList(String conversationId) {
        SLogger.dbg(TAG, mSlotId, "getParticipantList, conversationId: " + conversationId);

        // A null or empty id returns null, not an empty list, so callers must check for null.
        if (conversationId == null || conversationId.isEmpty()) return null;

        List<RcsParticipantTableInfo> dbInfo =
                RcsParticipantTable.getInstance(mContext, mSlotId)
                        .getParticipantsForConversation(conversationId);

        // Rows are added one by one, in the order the table returns them, each converted through
        // getParticipantFromTableInfo.
        IParticipantList participantList =
                IParticipantList.createEmpty(mContext, mSlotId);

        for (RcsParticipantTableInfo r : dbInfo) {
            participantList.addParticipant(getParticipantFromTableInfo(r));
        }

        return participantList;
    }

    @Override
    public IParticipantList getParticipantList(IShannonContactId contact, String conversationId) {
        // With a known id, the database list is returned and the contact argument is ignored.
        if (conversationId != null) {
            return getParticipantList(conversationId);
        }

        // No conversation id: build a list holding only the given contact
        Participant fakeParticipant =
                new Participant(mContext, mSlotId, contact);

        // The one-entry list exists only in memory; nothing is written to the participant table
        // here.
        return IParticipantList.withParticipant(mContext, mSlotId, fakeParticipant);
    }

    @Override
    public void addParticipantList(String conversationId, IParticipantList participantList) {
        SLogger.dbg(TAG, mSlotId, "addParticipantList, conversationId: " + conversationId, LoggerTopic.MODULE);

        RcsParticipantTable participantTable =
                RcsParticipantTable.getInstance(mContext, mSlotId);

        // Only one-participant lists are matched against the session table, because a one-to-one
        // conversation id is looked up by its single contact.
        if (participantList.getNumberOfParticipants() == 1) {
            // Check if we can fix the conversation id!
            final String sessionConvId = getConversationId(participantList.getSingleContactId());
            if (sessionConvId != null) {
                // If the session table holds a different id for this contact, rows are updated on
                // the CONVERSATION_ID column between the two ids before the insert. The log
                // records this as a move from the session's id to the given one.
                if (!conversationId.equals(sessionConvId)) {
                    SLogger.dbg(TAG, mSlotId,
                            "Updating single session participants from conversation id " + sessionConvId
                                    + " to " + conversationId,
                            LoggerTopic.MODULE);
                    participantTable.updateSingleStringFieldWithNonPK(
                            "CONVERSATION_ID", sessionConvId,
                            "CONVERSATION_ID", conversationId
                    );
                }
            } else {
                // A missing one-to-one session is only logged; the list is still inserted under
                // the given id.
                SLogger.err(TAG, mSlotId,
                        "Single session with conversation id " + conversationId
                                + " does not exist",
                        LoggerTopic.ABNORMAL_EVENT);
            }
        }

        // The rows come from getParticipantListTableInfo, which drops participants that have no
        // contact.
        participantTable.insertParticipantList(conversationId,
                getParticipantListTableInfo(conversationId, participantList));
    }

    @Override
    public String getConversationIdForMaap(IShannonContactId contact) {
        if (contact == null) return null;

        return RcsSessionTable.getInstance(mContext, mSlotId)
                .getMaapSessionConversationId(contact.toString());
    }

    @Override
    public IParticipant getParticipantWithUri(String conversationId, String uri) {
        SLogger.dbg(TAG, mSlotId,
                "getParticipantWithUri, conversationId: " + conversationId + ", sipUri: " + uri);

        if (uri == null || uri.isEmpty()) return null;
        // The SIP URI is reduced to a number and then to a contact id. The lookup then uses the
        // same contact.toString() key the rows were stored with.
        String number = new PhoneNumberUtil(mContext, mSlotId, uri).convertUriToNumber();
        IShannonContactId contact = IShannonContactId.fromString(mContext, mSlotId, number);

        return getParticipant(conversationId, contact);
    }

    @Override
    public IParticipant getParticipant(String conversationId, IShannonContactId contact) {
        SLogger.dbg(TAG, mSlotId,
                "getParticipant, conversationId: " + conversationId + ", contact: " + contact, LoggerTopic.MODULE);

        if (contact == null) return null;

        RcsParticipantTableInfo result =
                RcsParticipantTable.getInstance(mContext, mSlotId)
                        .getParticipant(conversationId, contact.toString());

        return getParticipantFromTableInfo(result);
    }

    private IParticipant getParticipantFromTableInfo(RcsParticipantTableInfo info) {
        // A null row, meaning no match, maps to a null participant.
        if (info == null) return null;

        IShannonContactId contact =
                IShannonContactId.fromString(mContext, mSlotId, info.getContact());
        // Status is stored as an int and turned back into an enum here. The write path leaves it
        // unset for UNDEFINED, so such rows yield whatever fromInt gives for the column's stored
        // value.
        ParticipantStatus status =
                ParticipantStatus.fromInt(info.getParticipantStatusInt());

        return new Participant(
                mContext,
                mSlotId,
                contact,
                status,
                info.getNickname(),
                info.getEntityUri(),
                info.getRoles());
    }

    @Override
    public void removeParticipantsByConversationId(String conversationId) {
        SLogger.dbg(TAG, mSlotId,
                "removeParticipantsByConversationId, conversationId: " + conversationId);

        // Removes rows by the CONVERSATION_ID column, not by primary key.
        RcsParticipantTable.getInstance(mContext, mSlotId)
                .deleteSingleRowWithNonPK(
                        "CONVERSATION_ID", conversationId);
    }

    private List<RcsParticipantTableInfo> getParticipantListTableInfo(
            String conversationId, IParticipantList participantList) {

        List<RcsParticipantTableInfo> dbInfoList = new ArrayList<>();

        participantList.foreach(
                participant -> {
                    // A participant with no contact is logged with a stack trace from a new
                    // Exception and skipped. Returning from the lambda only skips that entry.
                    if (participant.getContact() == null) {
                        SLogger.dbg(TAG, mSlotId,
                                "Got null contact in participant for " + conversationId,
                                new Exception());
                        return;
                    }

                    RcsParticipantTableInfo dbInfo = new RcsParticipantTableInfo();
                    dbInfo.setConversationId(conversationId);
                    dbInfo.setContact(participant.getContact().toString());
                    // An UNDEFINED status is not copied, so the row keeps no explicit status for
                    // that participant.
                    if (ParticipantStatus.UNDEFINED != participant.getStatus()) {
                        dbInfo.setParticipantStatusInt(participant.getStatusInt());
                    }

                    dbInfo.setNickName(participant.getNickName());
                    dbInfo.setRoles(participant.getRoles());
                    dbInfo.setEntityUri(participant.getEntityUri());
                    dbInfoList.add(dbInfo);
                }
        );

        return dbInfoList;
    }
}
