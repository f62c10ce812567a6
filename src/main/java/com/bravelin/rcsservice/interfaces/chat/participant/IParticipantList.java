/*
 * Defines a collection of chat participants tied to a context and SIM card, with status changes,
 * merging and subtraction of lists, capability checks, and conversion to contacts, strings and
 * bytes. The static factories at the end each construct a ParticipantList from the same context
 * and simCard plus an initial content: nothing, one participant, a list of contact ids, or
 * serialized bytes with a conversation id and starting status.
 */
package com.bravelin.rcsservice.interfaces.chat.participant;

import android.content.Context;

import com.bravelin.rcsservice.chat.participant.ParticipantCapability.CapabilityType;
import com.bravelin.rcsservice.chat.participant.ParticipantCapability.SupportType;
import com.bravelin.rcsservice.chat.participant.ParticipantList;
import com.bravelin.rcsservice.datamodels.types.chat.participant.ParticipantStatus;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Consumer;

public interface IParticipantList extends Cloneable {
    void foreach(Consumer<IParticipant> action);

    void changeStatusAndCall(ParticipantStatus fromStatus, ParticipantStatus toStatus, Consumer callback);

    boolean isEmpty();

    int getNumberOfParticipants();

    List getParticipantStates();

    List getContacts();

    LinkedList<IParticipant> getParticipantList();

    void addParticipant(IParticipant participant);

    void removeParticipant(IParticipant participant);

    byte[] getParticipantsByteArray();

    boolean includesShortCode();

    void resetParticipantList();

    void changeParticipantStatus(ParticipantStatus fromStatus, ParticipantStatus toStatus);

    IParticipantList getParticipantsWithoutSelf();

    void mergeParticipantList(IParticipantList participantList);

    /**
     * Returns an IParticipantList rather than void, unlike mergeParticipantList, so callers must
     * use the returned list; whether this list is altered as well is up to the implementation.
     */
    IParticipantList removeParticipantList(IParticipantList participantList);

    IParticipantList getConnectedParticipants(Context context);

    IParticipant getSelfParticipant();

    /**
     * Declares the unchecked NoSuchElementException to signal that a contact not in the list may
     * be reported by throwing.
     */
    IParticipant getParticipant(IShannonContactId contactId) throws NoSuchElementException;

    int countWithStatus(Collection<ParticipantStatus> statuses);

    boolean isEmergencyContact(IParticipantList participantList);

    boolean isMatchingContactIdList(IParticipantList participantList);

    String participantNumEncoder();

    IShannonContactId getSingleContactId();

    LinkedList<String> getParticipantStringList();

    SupportType getParticipantListCapability(CapabilityType capabilityType);

    static IParticipantList createEmpty(Context context, int simCard) {
        return new ParticipantList(context, simCard);
    }

    static IParticipantList withParticipant(Context context, int simCard, IParticipant participant) {
        return new ParticipantList(context, simCard, participant);
    }

    static IParticipantList fromContacts(Context context, int simCard, List<IShannonContactId> contacts) {
        return new ParticipantList(context, simCard, contacts);
    }

    /**
     * Takes the participants as bytes, the same type getParticipantsByteArray returns, and passes
     * conversationId and initialStatus straight through to the constructor.
     */
    static IParticipantList fromData(Context context, int simCard, String conversationId, byte[] participants, ParticipantStatus initialStatus) {
        return new ParticipantList(context, simCard, conversationId, participants, initialStatus);
    }

    /**
     * Redeclared public because Object.clone is protected, so callers holding only the interface
     * can copy a list.
     */
    Object clone() throws CloneNotSupportedException;
}
