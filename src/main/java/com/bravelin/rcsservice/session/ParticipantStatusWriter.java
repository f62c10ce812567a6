/*
 * Compares a new snapshot of group participants with the list that was current before it, and
 * reports the differences to the group session. The caller builds the writer with the old list,
 * passes each incoming participant to accept (it is a Consumer, so it can be given to forEach),
 * and then calls write once. For each participant, accept looks up the old entry by contact and
 * records three kinds of change: status, admin rights and nickname. Each goes into its own public
 * collection, and write turns those collections into session notifications; it does not clear
 * them, so a second call reports everything again.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.chat.participant.ParticipantStatus;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipant;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.session.IGroupSession;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Consumer;

/*
 * A class to encapsulate the status lists and contain logic for reporting participant changes
 */
public class ParticipantStatusWriter implements Consumer<IParticipant> {
    private static final String TAG = "[SESS]";

    public IParticipantList mOrigParticipantList;

    /**
     * Maps each status to the participants who newly reached it; a participant with no old entry
     * is always recorded under its current status.
     */
    public final EnumMap mParticipantsByStatus = new EnumMap<>(ParticipantStatus.class);
    /**
     * Admin and nickname changes are collected separately because write reports them through
     * different session calls.
     */
    public final List mAdminGainedList = new LinkedList<>();
    public final List mAdminLostList = new LinkedList<>();
    public final List mNameChangeList = new LinkedList<>();

    private final IGroupSession mSession;
    private final Context mContext;
    private final int mSlotId;

    public ParticipantStatusWriter(Context context, int slotID, IGroupSession session,
            IParticipantList origParticipantList) {
        try {
            mOrigParticipantList = (IParticipantList) origParticipantList.clone();
        } catch (CloneNotSupportedException ignored) {
        }
        mSession = session;
        mContext = context;
        mSlotId = slotID;
    }

    @Override
    public void accept(IParticipant rcsParticipant) {
        SLogger.dbg(TAG, mSlotId, "accept: " + rcsParticipant);

        try {
            rcsParticipant = (IParticipant) rcsParticipant.clone();
        } catch (CloneNotSupportedException ignored) {
        }

        // If there was no original participant, the following call will throw a
        // NoSuchElementException. This is fine, when this occurs origParticipant will be null.
        IParticipant origParticipant = null;
        try {
            // Looks up the old entry by contact, so a participant whose contact is not in the old
            // list is treated as newly added.
            origParticipant = mOrigParticipantList.getParticipant(rcsParticipant.getContact());
        } catch (NoSuchElementException ignored) {
        }
        SLogger.dbg(TAG, mSlotId, "original participant: " + origParticipant);

        updateParticipantsByStatus(rcsParticipant, origParticipant);

        updateAdminStatus(rcsParticipant, origParticipant);

        updateNameChangeList(rcsParticipant, origParticipant);
    }

    public void updateParticipantsByStatus(IParticipant rcsParticipant,
            IParticipant origParticipant) {
        // Example: if the old entry and the new one have the same status, nothing is recorded; if
        // the status differs or there is no old entry, the participant is added under the new
        // status.
        if ((origParticipant != null) && (origParticipant.getStatus() == rcsParticipant.getStatus())) {
            return; // status unchanged
        }

        if (mParticipantsByStatus.containsKey(rcsParticipant.getStatus())) {
            ((List) mParticipantsByStatus.get(rcsParticipant.getStatus())).add(rcsParticipant);
        } else {
            // The singleton list is copied into an ArrayList because Collections.singletonList is
            // immutable, and the next participant with this status would otherwise make add throw
            // UnsupportedOperationException.
            mParticipantsByStatus.put(rcsParticipant.getStatus(),
                    new ArrayList<>(Collections.singletonList(rcsParticipant)));
        }

        SLogger.dbg(TAG, mSlotId, "participant changed status to " + rcsParticipant.getStatus());
    }

    public void updateAdminStatus(IParticipant rcsParticipant, IParticipant origParticipant) {
        // Gaining admin counts for a new participant or for one who was not admin before, but
        // losing admin needs an old entry that was admin.
        if (rcsParticipant.isAdmin() && ((origParticipant == null) || !origParticipant.isAdmin())) {
            SLogger.dbg(TAG, mSlotId, "participant gained admin");
            mAdminGainedList.add(rcsParticipant);
        }

        if (!rcsParticipant.isAdmin() && (origParticipant != null) && origParticipant.isAdmin()) {
            SLogger.dbg(TAG, mSlotId, "participant lost admin");
            mAdminLostList.add(rcsParticipant);
        }
    }

    public void updateNameChangeList(IParticipant rcsParticipant, IParticipant origParticipant) {
        // A name change counts only when an old entry exists, the new nickname is not just the
        // contact string, PhoneNumberUtil does not accept the nickname as a valid URI, and the
        // nickname differs from the old one. Example: old nickname null and new "Sam" for a
        // contact whose string is not "Sam" gives a change.
        if ((origParticipant != null)
                && !rcsParticipant.getContact().toString().equals(rcsParticipant.getNickName())
                && !new PhoneNumberUtil(mContext, mSlotId, rcsParticipant.getNickName())
                .isUriValid()
                && ((origParticipant.getNickName() == null
                            && rcsParticipant.getNickName() != null)
                    || ((origParticipant.getNickName() != null
                            && !origParticipant.getNickName().equals(rcsParticipant.getNickName()))))) {
                    SLogger.dbg(TAG, mSlotId, "participant changed name to " + rcsParticipant.getNickName());
                    mNameChangeList.add(rcsParticipant);
                }
    }

    // Process made status lists and make appropriate calls on party lists of session
    // Should be called after accept has been called on each received participant
    public void write() {
        // EnumMap iterates keys in the enum's declaration order, so there is one status message
        // per status that has entries, in that order.
        for (ParticipantStatus status : (Set<ParticipantStatus>) mParticipantsByStatus.keySet()) {
            mSession.participantStatusMessage(status, (List) mParticipantsByStatus.get(status));
        }

        // Admin messages are sent only for non-empty lists, with gains reported before losses.
        if (!mAdminGainedList.isEmpty()) {
            mSession.participantAdminMessage(true, mAdminGainedList);
        }

        if (!mAdminLostList.isEmpty()) {
            mSession.participantAdminMessage(false, mAdminLostList);
        }

        // Name changes are reported one participant per call, unlike status and admin changes,
        // which are sent as lists.
        for (IParticipant rcsParticipant : (List<IParticipant>) mNameChangeList) {
            mSession.participantNameChangeMessage(rcsParticipant);
        }
    }
}
