/*
 * Declares the contact capability service and hands out one CapabilityManager per slot id. The
 * instance comes from a lazily filled SparseArray that is locked while it is checked and written.
 * Callers can request capabilities for one contact, a list or all contacts, read results back, and
 * attach or detach listeners per contact.
 */
package com.bravelin.rcsservice.interfaces.enrichedcalling.capability;

import android.content.Context;
import android.util.SparseArray;

import com.garvivan.services.rcs.capability.ICapabilities;
import com.garvivan.services.rcs.capability.ICapabilitiesListener;
import com.bravelin.rcsservice.chat.participant.ParticipantCapability.CapabilityType;
import com.bravelin.rcsservice.gsma.capability.CapabilityManager;

import java.util.List;
import com.bravelin.rcsservice.chat.participant.ParticipantCapability;

public interface ICapabilityManager {
    static final SparseArray sMe =
        new SparseArray<ICapabilityManager>();

    /**
     * The first context given for a slot is the one the manager keeps. The cast is needed because
     * sMe is a raw SparseArray.
     */
    public static ICapabilityManager getInstance(Context context, int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new CapabilityManager(context, slotId));
            }
            return (ICapabilityManager) sMe.get(slotId);
        }
    }

    public ICapabilities getMyCapabilities();
    public ICapabilities getCapabilities(String contact);
    public void requestAllContactsCapabilities();
    public void requestContactCapabilities(String contact);
    public ICapabilities getContactCapabilities(String contact);
    public void requestListOfContactsCapabilities(List<String> contacts);
    public void addCapabilitiesListener(String contact, ICapabilitiesListener listener);
    public void removeCapabilitiesListener(String contact, ICapabilitiesListener listener);
    void extRequestCapabilities(String contact, boolean isForcedToNetwork, boolean isForcedNonRcsTimer);
    public int checkCapability(String contact, ParticipantCapability.CapabilityType capabilityType);

}
