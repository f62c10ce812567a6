/*
 * Keeps an ordered, mutable list of chat participants for one SIM slot, and answers queries,
 * filters and status changes over it. Lists are built from one participant, from a list of contact
 * ids, from a length-prefixed byte array, or by decodeFromCp from a string of ";"-separated
 * entries with an optional "=" state. They are read back as contact lists, sorted joined strings,
 * byte arrays or filtered lists. Most methods lock on the instance. mergeParticipantList copies
 * the other list under that list's lock and then locks this one, while removeParticipantList holds
 * this lock and then the other's.
 */
package com.bravelin.rcsservice.chat.participant;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.chat.ParticipantStatusType;
import com.bravelin.rcsservice.datamodels.types.chat.participant.ParticipantStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.GroupChat;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipant;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.function.Consumer;

/**
 * Backs IParticipantList with a LinkedList kept in insertion order, where re-adding an equal
 * participant moves it to the end.
 */
public class ParticipantList implements IParticipantList {

    private static final String TAG = "[CHAT][PART]";

    /**
     * Not final because resetParticipantList and clone replace it, and getParticipantList hands
     * out this live instance.
     */
    private LinkedList<IParticipant> mParticipantList;
    private final Context mContext;
    /**
     * Passed to every log call and to each Participant, PhoneNumberUtil and contact id created
     * here.
     */
    private final int mSlotId;
    /**
     * Separates a contact from its numeric CP state inside one decodeFromCp entry.
     */
    private final static String STATE_DIVIDER = "=";
    /**
     * Separates entries both in participantNumEncoder output and in decodeFromCp input; the
     * encoder writes no state part, so its entries decode through the single-field case.
     */
    private final static String CONTACT_ID_DIVIDER = ";";

    public ParticipantList(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
        mParticipantList = new LinkedList<>();
    }

    /**
     * Adds the participant as given, without the null checks that addParticipant applies.
     */
    public ParticipantList(Context context, int slotId, IParticipant contact) {
        this(context, slotId);
        mParticipantList.add(contact);
    }

    /**
     * Every element must be an IShannonContactId, or the cast throws ClassCastException; a null
     * list leaves this list empty and only logs.
     */
    public ParticipantList(Context context, int slotId, List contacts) {
        this(context, slotId);

        if (contacts != null) {
            for (Object obj : contacts) {
                IShannonContactId shannonContact = (IShannonContactId) obj;
                IParticipant participant = new Participant(context, slotId, shannonContact);
                SLogger.dbg(TAG, slotId, "Constructor, contact: " + shannonContact, LoggerTopic.MODULE);
                mParticipantList.add(participant);
            }
        } else {
            SLogger.dbg(TAG, slotId, "contacts param empty, enable to update contactList.", LoggerTopic.ABNORMAL_EVENT);
        }
    }

    /**
     * Parses the byte array first and then gives every parsed participant the same status,
     * including when parsing stopped early on an invalid number. A null array throws
     * NullPointerException when its length is read.
     */
    public ParticipantList(Context context, int slotId, String numbersByteForm,
            byte[] byteArray, ParticipantStatus status) {
        this(context, slotId);
        processParticipantsByteArray(context, byteArray);
        for (Object obj : mParticipantList) {
            IParticipant contact = (IParticipant) obj;
            contact.setStatus(status);
        }

    }

    @Override
    public synchronized List getContacts() {
        SLogger.dbg(TAG, mSlotId, "getContacts");
        List<IShannonContactId> contactList = new ArrayList<>();
        for (IParticipant participant : mParticipantList) {
            contactList.add(participant.getContact());
        }

        return contactList;
    }

    @Override
    public synchronized List getParticipantStates() {
        SLogger.dbg(TAG, mSlotId, "getParticipantStates");
        List<ParticipantStatus> stateList = new ArrayList<>();
        for (IParticipant participant : mParticipantList) {
            stateList.add(participant.getStatus());
        }

        return stateList;
    }

    @Override
    public synchronized IParticipantList getConnectedParticipants(Context context) {
        SLogger.dbg(TAG, mSlotId, "getConnectedParticipants");
        IParticipantList result = IParticipantList.createEmpty(context, mSlotId);

        mParticipantList.forEach(participant -> {
            SLogger.dbg(TAG, mSlotId, "Participant: " + participant.getContact()
                    + ", status: " + participant.getStatus());
            if (participant.getStatus().getGSMAStatus()
                    == GroupChat.ParticipantStatus.CONNECTED) {
                result.addParticipant(participant);
            }
        });

        return result;
    }


    @Override
    public synchronized IParticipantList getParticipantsWithoutSelf() {
        SLogger.dbg(TAG, mSlotId, "getParticipantsWithoutSelf");

        IParticipantList participantsWithoutSelf =
                IParticipantList.createEmpty(mContext, mSlotId);

        for (IParticipant participant : mParticipantList) {
            if (participant.isYourOwn()) {
                SLogger.dbg(TAG, mSlotId,
                        "Skipping Self Number from Participant List, Participant:  "
                                + participant);
                continue;
            }
            participantsWithoutSelf.addParticipant(participant);
        }

        return participantsWithoutSelf;
    }

    @Override
    public synchronized void addParticipant(IParticipant contact) {
        if (contact == null || contact.getContact() == null) {
            return;
        }

        SLogger.dbg(TAG, mSlotId, "addParticipant, contact: " + contact.getContact().toString(), LoggerTopic.MODULE);

        // Re-adding moves an existing entry to the end of the list
        mParticipantList.remove(contact);
        mParticipantList.add(contact);
    }

    @Override
    public void mergeParticipantList(IParticipantList participantList) {
        SLogger.dbg(TAG, mSlotId, "mergeParticipantList");

        // This method is used to update the status, roles, nickname etc for each participant the
        // IParticipantList holds. The participant list to merge contains changes
        // which we have to apply to the current list

        if (participantList == null) {
            SLogger.warn(TAG, mSlotId, "Tried to merge null participant list", LoggerTopic.ABNORMAL_EVENT);
            return;
        }

        if (this == participantList) {
            SLogger.warn(TAG, mSlotId, "Tried to mergeParticipantList to itself");
            return;
        }

        // The other list is locked only while its live backing list is copied. This list's lock
        // is taken afterwards for the merge, so the two locks are never held together.
        List<IParticipant> incoming;
        synchronized (participantList) {
            incoming = new ArrayList<IParticipant>(participantList.getParticipantList());
        }
        synchronized (this) {
            // For each incoming participant, only the first matching current entry is updated,
            // because of the breaks below. For example, with this list [A(status S)] and incoming
            // [A(UNDEFINED, nickname "n"), B], A keeps S and gets "n", and B is appended.
            Iterator<IParticipant> incomingIterator = incoming.iterator();

            while (incomingIterator.hasNext()) {
                IParticipant incomingParticipant = incomingIterator.next();

                boolean matchFound = false;
                Iterator<IParticipant> currentIterator = mParticipantList.iterator();
                while (currentIterator.hasNext()) {
                    IParticipant currentParticipant = currentIterator.next();
                    // Without a contact id the match falls back to the entity URI, which must then
                    // be non-null or equals throws NullPointerException.
                    if (incomingParticipant.getContact() == null) {
                        if (incomingParticipant.getEntityUri().equals(currentParticipant.getEntityUri())) {
                            SLogger.dbg(TAG, mSlotId, "Matched contact: " + incomingParticipant.getEntityUri());

                            // UNDEFINED means the incoming entry carries no status, so the current
                            // status is kept; roles, by contrast, are always overwritten.
                            if (incomingParticipant.getStatus() != ParticipantStatus.UNDEFINED) {
                                SLogger.dbg(TAG, mSlotId, "Updated status to " + incomingParticipant.getStatus().name());
                                currentParticipant.setStatus(incomingParticipant.getStatus());
                            }
                            SLogger.dbg(TAG, mSlotId, "Updated roles to " + Arrays.toString(incomingParticipant.getRoles().toArray()));
                            currentParticipant.setRoles(incomingParticipant.getRoles());

                            if (incomingParticipant.getNickName() != null) {
                                SLogger.dbg(TAG, mSlotId, "Updated nickname to " + incomingParticipant.getNickName());
                                currentParticipant.setNickName(incomingParticipant.getNickName());
                            }

                            if (incomingParticipant.getEntityUri() != null) {
                                SLogger.dbg(TAG, mSlotId, "Updated entity uri to " + incomingParticipant.getEntityUri());
                                currentParticipant.setEntityUri(incomingParticipant.getEntityUri());
                            }
                            matchFound = true;
                            break;
                        }
                    } else if (incomingParticipant.getContact().equals(currentParticipant.getContact())) {
                        SLogger.dbg(TAG, mSlotId, "Matched contact: " + incomingParticipant.getContact().toString());

                        if (incomingParticipant.getStatus() != ParticipantStatus.UNDEFINED) {
                            SLogger.dbg(TAG, mSlotId, "Updated status to " + incomingParticipant.getStatus().name());
                            currentParticipant.setStatus(incomingParticipant.getStatus());
                        }
                        SLogger.dbg(TAG, mSlotId, "Updated roles to " + Arrays.toString(incomingParticipant.getRoles().toArray()));
                        currentParticipant.setRoles(incomingParticipant.getRoles());

                        if (incomingParticipant.getNickName() != null) {
                            SLogger.dbg(TAG, mSlotId, "Updated nickname to " + incomingParticipant.getNickName());
                            currentParticipant.setNickName(incomingParticipant.getNickName());
                        }

                        if (incomingParticipant.getEntityUri() != null) {
                            SLogger.dbg(TAG, mSlotId, "Updated entity uri to " + incomingParticipant.getEntityUri());
                            currentParticipant.setEntityUri(incomingParticipant.getEntityUri());
                        }

                        matchFound = true;
                        break;
                    }
                }

                // An unmatched incoming participant is appended as the same object, not a copy.
                if (!matchFound) {
                    mParticipantList.add(incomingParticipant);
                }
            }
        }
    }

    /**
     * This method removes all Participants from this {@link IParticipantList} that are specified
     * in participantList
     * @param participantList The List of Participants to remove from this list
     */
    @Override
    public synchronized ParticipantList removeParticipantList(IParticipantList participantList) {
        // Passing this list clears it; a null argument reaches synchronized(null) and throws
        // NullPointerException.
        if (this == participantList) {
            SLogger.dbg(TAG, mSlotId, "removeParticipantList, clearing", LoggerTopic.MODULE);
            mParticipantList.clear();
        } else {
            synchronized (participantList) {
                SLogger.dbg(TAG, mSlotId, "removeParticipantList, participants: "+participantList.getParticipantList(), LoggerTopic.MODULE);
                // removeAll uses equality, so every equal entry is removed, not just the first.
                mParticipantList.removeAll(participantList.getParticipantList());
            }
        }
        return this;
    }

    @Override
    public synchronized void removeParticipant(IParticipant contact) {
        SLogger.dbg(TAG, mSlotId, "removeParticipant");
        if (contact == null) {
            return;
        }
        // LinkedList.remove(Object) drops only the first equal entry.
        mParticipantList.remove(contact);
    }

    @Override
    public synchronized String participantNumEncoder() {
        // Sorting the contact strings gives the same output for the same set in any order, e.g.
        // ["+2", "+1"] becomes "+1;+2"; an empty list gives an empty string. A participant with a
        // null contact id throws NullPointerException here.
        return String.join(CONTACT_ID_DIVIDER, (CharSequence[]) mParticipantList.stream()
                .map(c -> c.getContact().toString())
                .sorted()
                .toArray(String[]::new));
    }

    /**
     * Retrieves the IShannonContactId for this 1to1
     *
     * @return contactId, or null if this is not a 1to1
     */
    @Override
    public IShannonContactId getSingleContactId() {
        // A single participant's contact id is returned even if it is null; an empty list returns
        // null without logging.
        synchronized (this) {
            if (mParticipantList.size() == 1) {
                return mParticipantList.getFirst().getContact();
            }

            // A 1to1 list is expected to hold exactly one contactId.
            if (mParticipantList.size() > 1) {
                SLogger.err(TAG, mSlotId, "mParticipantList, participant size: " + mParticipantList.size());
            }
            return null;
        }
    }

    /**
     * Entries are added through addParticipant, so a repeated contact moves to the end and entries
     * with no contact id are dropped.
     */
    public static IParticipantList decodeFromCp(final Context context, final int slotId, String participantsEncoded) {
        SLogger.dbg(TAG, slotId, "decodeFromCp, encoded: " + participantsEncoded);

        final IParticipantList participants = IParticipantList.createEmpty(context, slotId);
        if (participantsEncoded != null && !participantsEncoded.isEmpty()) {
            for (final String p: participantsEncoded.split(CONTACT_ID_DIVIDER)) {
                // String.split drops trailing empty strings, so "a=" gives one field and takes the
                // single-field case, while "a=1=2" gives three fields and is logged and skipped.
                final String[] pSplitted = p.split(STATE_DIVIDER);
                final Participant newP;
                final IShannonContactId contact;
                switch (pSplitted.length) {
                    case 2:
                        contact = IShannonContactId.fromString(context, slotId, pSplitted[0]);
                        // A non-numeric state throws NumberFormatException, which ends the whole
                        // decode.
                        final int stateCp = Integer.parseInt(pSplitted[1]);
                        newP = new Participant(context, slotId, contact, new ParticipantStatus.Matcher().setParticipantStatus(ParticipantStatusType.getEnumByCPValue(stateCp)).match());
                        break;
                    case 1:
                        contact = IShannonContactId.fromString(context, slotId, pSplitted[0]);
                        // With no state given, the participant keeps the default status set by
                        // this Participant constructor.
                        newP = new Participant(context, slotId, contact);
                        break;
                    default:
                        newP = null;
                        SLogger.err(TAG, slotId, "invalid encoded data for ParticipantList", LoggerTopic.ABNORMAL_EVENT);
                }
                if (newP != null) {
                    participants.addParticipant(newP);
                }
            }
        }
        return participants;
    }

    @Override
    public synchronized boolean isEmpty() {
        boolean ret = mParticipantList.isEmpty();
        SLogger.dbg(TAG, mSlotId, "isEmpty, return: " + ret);
        return ret;
    }

    @Override
    public synchronized String toString() {
        final StringBuilder result = new StringBuilder();
        // Calling the synchronized getContacts here is allowed because Java monitors are
        // reentrant; each contact is followed by one space, the last one included.
        final ListIterator it = getContacts().listIterator();
        while (it.hasNext()) {
            result.append(it.next()).append(' ');
        }
        return result.toString();
    }

    @Override
    public synchronized int getNumberOfParticipants() {
        return mParticipantList.size();
    }

    @Override
    public synchronized byte[] getParticipantsByteArray() {
        SLogger.dbg(TAG, mSlotId, "getParticipantsByteArray");
        ByteArrayOutputStream participants = new ByteArrayOutputStream();

        try {
            for (IParticipant participant : mParticipantList) {
                IShannonContactId shannonContact = participant.getContact();
                // Each contact id is written with its own size prefix, one after another in list
                // order.
                participants.write(shannonContact.getContactIdWithSize());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return participants.toByteArray();
    }

    private synchronized void processParticipantsByteArray(Context context,
            byte[] destinationsArrayWithPriority) {
        SLogger.dbg(TAG, mSlotId, "processParticipantsByteArray");
        // The last byte carries the priority, so only the bytes before it count toward entries.
        // Each entry is taken to use one length byte plus one byte per character of the raw
        // number. For a 13-byte array, tmpLength starts at 12, and one 11-character number brings
        // it to 0, which ends the loop.
        int tmpLength = destinationsArrayWithPriority.length - 1; //exclude priority byte
        // The reader moves forward on its own, while tmpLength only decides when to stop.
        DataRcsReader reader = new DataRcsReader(mSlotId, destinationsArrayWithPriority);

        String tmpNumber;
        IParticipant tmpContact;
        String participantNumber;
        while (tmpLength > 0) {
            tmpNumber = reader.getStringWithByteLength();
            participantNumber = new PhoneNumberUtil(context, mSlotId, tmpNumber).formatPhoneNumber();

            if (participantNumber == null) {
                SLogger.err(TAG, mSlotId, "invalid participant number: " + tmpNumber, LoggerTopic.ABNORMAL_EVENT);
                // Parsing stops here, and participants already added stay in the list.
                return;
            }

            tmpContact = new Participant(context, mSlotId, IShannonContactId.fromString(context,
                    mSlotId, participantNumber));
            mParticipantList.add(tmpContact);

            // The count uses the raw number's length, while the stored contact uses the formatted
            // number.
            tmpLength -= (1 + tmpNumber.length());
            SLogger.dbg(TAG, mSlotId, "tmpLength: " + tmpLength
                    + ", byteArrayLength: " + (tmpLength + 1 + tmpNumber.length()));
        }
    }

    @Override
    public boolean isMatchingContactIdList(IParticipantList participants) {
        SLogger.dbg(TAG, mSlotId, "isMatchingContactIdList");

        List ownContacts = this.getContacts();
        List targetContacts = participants.getContacts();

        int ownContactCount = ownContacts.size();
        int matchingParticipants = 0;

        // both lists must have the same size and every contact of this list
        // must be found in the target list.
        if (null != targetContacts) {
            if (ownContacts.size() == targetContacts.size()) {
                // Counts each own contact found at least once in the target, so duplicates can
                // pass: [A, A] against [A, B] counts 2 and returns true. Null contacts never
                // match.
                for (Object ownContact : ownContacts) {
                    for (Object target : targetContacts) {
                        if (ownContact != null && target != null && ownContact.equals(target)) {
                            matchingParticipants++;
                            break;
                        }
                    }
                }
                if (ownContactCount == matchingParticipants) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    @Deprecated
    public LinkedList getParticipantList() {
        // Returns the live backing list without copying or locking; callers here lock the owning
        // list while they read it.
        return mParticipantList;
    }

    @Override
    public synchronized LinkedList getParticipantStringList() {
        LinkedList<String> result = new LinkedList<>();

        for (IParticipant participant : mParticipantList) {
            result.add(participant.getContact().toString());
        }
        return result;
    }

    @Override
    public synchronized ParticipantCapability.SupportType getParticipantListCapability(
            ParticipantCapability.CapabilityType type) {
        // Returns UNSUPPORTED at the first non-self participant whose support is anything but
        // SUPPORTED. An empty list, or one holding only self, returns SUPPORTED.
        for (IParticipant participant : mParticipantList) {
            if (!participant.isYourOwn()
                    && participant.getCapSupport(type) != ParticipantCapability.SupportType.SUPPORTED) {
                if (participant.getContact() != null) {
                    SLogger.dbg(TAG, mSlotId, "participant: " + participant.getContact()
                            .toString()
                            + " does not support " + type);
                }
                return ParticipantCapability.SupportType.UNSUPPORTED;
            }
        }

        SLogger.dbg(TAG, mSlotId, "CapabilityType: " + type + ": SUPPORTED");
        return ParticipantCapability.SupportType.SUPPORTED;
    }

    @Override
    public boolean includesShortCode() {
        synchronized (this) {
            for (IParticipant participant : mParticipantList) {
                // Each contact string is checked with a new PhoneNumberUtil, and the first short
                // code found ends the scan.
                String contactId = participant.getContact().toString();

                PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(mContext, mSlotId, contactId);

                if (phoneNumberUtil.isShortCode()) {
                    SLogger.dbg(TAG, mSlotId, participant.getContact()
                            .toString() + " is short code.");

                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public synchronized void changeParticipantStatus(ParticipantStatus oldStatus,
            ParticipantStatus newStatus) {
        for (IParticipant participant : mParticipantList) {
            // Status is compared with equals, and every participant with the old status changes,
            // not just the first.
            if (participant.getStatus().equals(oldStatus)) {
                participant.setStatus(newStatus);
            }
        }
    }

    @Override
    public synchronized void changeStatusAndCall(ParticipantStatus oldStatus,
            ParticipantStatus newStatus, Consumer newStatusCall) {
        SLogger.dbg(TAG, mSlotId, "changeStatusAndCall, oldStatus: " + oldStatus.name()
                + ", newStatus: " + newStatus.name(), LoggerTopic.MODULE);

        LinkedList<IParticipant> changed = new LinkedList<>();

        for (IParticipant participant : mParticipantList) {
            if (participant.getStatus().equals(oldStatus)) {
                participant.setStatus(newStatus);
                changed.add(participant);
            }
        }
        SLogger.dbg(TAG, mSlotId, "Changed: " + changed.size());
        // The callback runs only after all statuses have changed, still under the lock, once per
        // changed participant in list order.
        changed.forEach(newStatusCall);
    }

    @Override
    public synchronized void foreach(Consumer<IParticipant> action) {
        // The action runs while this list's lock is held.
        mParticipantList.forEach(action);
    }

    @Override
    public synchronized int countWithStatus(Collection status) {
        int numberOfParticipants = 0;
        for (IParticipant participant : mParticipantList) {
            // Counts participants whose status the collection contains, so an empty collection
            // gives 0.
            if (status.contains(participant.getStatus())) {
                numberOfParticipants++;
            }
        }
        return numberOfParticipants;
    }

    @Override
    public synchronized IParticipant getParticipant(IShannonContactId contact)
            throws NoSuchElementException {

        for (IParticipant participant : mParticipantList) {
            // A participant with a null contact id throws NullPointerException here; no match
            // throws instead of returning null.
            if (participant.getContact().equals(contact)) {
                return participant;
            }
        }

        throw new NoSuchElementException(
                "Participant with contact id " + contact + " not found");
    }

    /**
     * This method returns {@link IParticipant} that corresponds to self Number.
     * @return {@link IParticipant} null in case none of the participant is self number.
     */
    @Override
    public synchronized IParticipant getSelfParticipant() {
        SLogger.dbg(TAG, mSlotId, "getSelfParticipant");

        // Returns the first participant for which isYourOwn is true.
        for (IParticipant participant : mParticipantList) {
            if (participant.isYourOwn()) {
                SLogger.dbg(TAG, mSlotId, "Self Number from Participant List, Participant :  " + participant);
                return participant;
            }
        }
        return null;
    }

    /**
     * Used to reset internal mParticipantList of this list and resets it to new empty object
     */
    @Override
    public void resetParticipantList() {
        SLogger.dbg(TAG, mSlotId, "resetParticipantList", LoggerTopic.MODULE);
        // Replaces the list instead of clearing it, so a list obtained earlier from
        // getParticipantList keeps its old entries; this method takes no lock.
        mParticipantList = new LinkedList<>();
    }

    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so a new backing list is filled with clones of each
        // participant; context and slot are shared with the original.
        final ParticipantList result = (ParticipantList) super.clone();
        result.mParticipantList = new LinkedList<>();
        for (final Object contact : mParticipantList) {
            result.mParticipantList.add((IParticipant) ((IParticipant) contact).clone());
        }
        return result;
    }

    @Override
    public boolean isEmergencyContact(IParticipantList participantList) {
        // Only a list holding exactly one participant can match, since getSingleContactId returns
        // null otherwise.
        IShannonContactId oneToOneTarget = getSingleContactId();

        final IShannonContactId emergencyId = IShannonContactId.fromString(
                mContext, mSlotId, "911");
        if (oneToOneTarget != null && emergencyId != null) {
            // Returns false when there is no single contact id or when the "911" id cannot be
            // built.
            return oneToOneTarget.equals(emergencyId);
        }
        return false;
    }
}
