/*
 * Gives each slot id one lazily created capability helper and declares the requests it serves:
 * presence or options queries for single contacts, lists and chat participants, plus a broadcast
 * of a contact's stored capabilities.
 */
package com.bravelin.rcsservice.interfaces.gsma.capability;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.gsma.capability.CapabilityHelper;

public interface ICapabilityHelper {

    /**
     * Interface fields are implicitly public static final, so this one map holds the helper for
     * every slot, and getInstance only ever adds to it.
     */
    SparseArray<ICapabilityHelper> sMe = new SparseArray<ICapabilityHelper>();
    static ICapabilityHelper getInstance(Context context, int slotId) {
        // Locking the map makes the check and the put one step, so two threads asking for the same
        // slot get the same CapabilityHelper.
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0)
                sMe.put(slotId, new CapabilityHelper(context, slotId));
            return  sMe.get(slotId);
        }
    }

    void triggerIndividualCapabilityPresence(String[] contacts, boolean isForced, boolean isForcedNonRcs,
                                             boolean viaIntent);

    void triggerIndividualCapabilityOptions(String[] participants);

    void triggerListCapabilityPresence(String[] contacts, boolean isRequestedViaIntent);

    void requestSingleContactCapabilities(String formattedTel);

    void triggerParticipantCapabilityOptions(String[] addressesList);

    /**
     * Broadcasts CAPS_UPDATE with the contact's capability mask from the capability table.
     */
    void sendCapabilityViaIntent(String contact);
}
