/*
 * Declares lookups between conversation ids, contact ids and participant lists. getInstance hands
 * out one shared ParticipantManager per subscription id, kept in a static map keyed by that id.
 */
package com.bravelin.rcsservice.interfaces.chat.participant;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.chat.participant.ParticipantManager;

public interface IParticipantManager {
    IParticipantList getParticipantList(String conversationId);

    IParticipantList getParticipantList(IShannonContactId contactId, String conversationId);

    String getConversationIdForMaap(IShannonContactId contactId);

    String getConversationId(IParticipantList participantList, String conversationSubject);

    void addParticipantList(String conversationId, IParticipantList participantList);

    String getConversationId(IShannonContactId contactId);

    IParticipant getParticipant(String conversationId, IShannonContactId contactId);

    IParticipant getParticipantWithUri(String conversationId, String uri);

    void removeParticipantsByConversationId(String conversationId);

    // One lazily created manager per subscription
    static IParticipantManager getInstance(Context context, int subId) {
        // The check and the insert happen under the map's lock, so concurrent first calls for a
        // subId create only one manager; the context of later calls is not used.
        synchronized(sMe) {
            if (sMe.indexOfKey(subId) < 0) {
                sMe.put(subId, new ParticipantManager(context, subId));
            }

            return sMe.get(subId);
        }
    }

    /**
     * Separate from the registry in IContactManager, so each subscription gets one of each
     * manager, created independently.
     */
    SparseArray<IParticipantManager> sMe = new SparseArray();
}
