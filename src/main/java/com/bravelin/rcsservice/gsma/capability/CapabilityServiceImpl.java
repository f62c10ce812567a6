/*
 * Serves one slot's capabilities through the ICapabilityService binder stub by forwarding each
 * call to that slot's ICapabilityManager. Single contacts are passed on as ContactId.toString()
 * strings. Every method logs its name and delegates. The only logic of its own is turning a null
 * contact in the listener calls into a null string instead of dereferencing it.
 */
package com.bravelin.rcsservice.gsma.capability;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.enrichedcalling.capability.ICapabilityManager;
import com.bravelin.rcsservice.log.SLogger;
import com.garvivan.services.rcs.capability.ICapabilities;
import com.garvivan.services.rcs.capability.ICapabilitiesListener;
import com.garvivan.services.rcs.capability.ICapabilityService;
import com.garvivan.services.rcs.contact.ContactId;

import java.util.List;

/**
 * The GSMA capability API of one slot, served by its CapabilityManager. A null contact in the
 * listener calls stands for every contact.
 */
public class CapabilityServiceImpl extends ICapabilityService.Stub {
    private static final String TAG = "[GSMA][CAPA]";

    private final int mSlotId;
    private final ICapabilityManager mCapabilityManager;

    public CapabilityServiceImpl(Context context, int slotId) {
        mSlotId = slotId;
        // Looked up once, so this service stays tied to the slot it was created for.
        mCapabilityManager = ICapabilityManager.getInstance(context, slotId);
    }

    @Override
    public ICapabilities getMyCapabilities() {
        SLogger.dbg(TAG, mSlotId, "getMyCapabilities");
        return mCapabilityManager.getMyCapabilities();
    }

    @Override
    public ICapabilities getContactCapabilities(ContactId contact) {
        SLogger.dbg(TAG, mSlotId, "getContactCapabilities");
        // The manager is queried with the contact's string form, the same key form that the
        // request and listener methods pass.
        return mCapabilityManager.getContactCapabilities(contact.toString());
    }

    @Override
    public void requestContactCapabilities(ContactId contact) {
        SLogger.dbg(TAG, mSlotId, "requestContactCapabilities");
        mCapabilityManager.requestContactCapabilities(contact.toString());
    }

    /**
     * The list holds ContactIds, as CapabilityManager reads it.
     */
    @Override
    public void requestListOfContactsCapabilities(List contacts) {
        SLogger.dbg(TAG, mSlotId, "requestListOfContactsCapabilities");
        // The list goes on unchanged, so its elements reach the manager as ContactId objects, not
        // as strings.
        mCapabilityManager.requestListOfContactsCapabilities(contacts);
    }

    @Override
    public void requestAllContactsCapabilities() {
        SLogger.dbg(TAG, mSlotId, "requestAllContactsCapabilities");
        mCapabilityManager.requestAllContactsCapabilities();
    }

    @Override
    public void addCapabilitiesListener(ContactId contact, ICapabilitiesListener listener) {
        SLogger.dbg(TAG, mSlotId, "addCapabilitiesListener");
        // A null contact is passed as null and never has toString called on it.
        mCapabilityManager.addCapabilitiesListener(contact == null ? null : contact.toString(), listener);
    }

    @Override
    public void removeCapabilitiesListener(ContactId contact, ICapabilitiesListener listener) {
        SLogger.dbg(TAG, mSlotId, "removeCapabilitiesListener");
        // Uses the same null mapping as addCapabilitiesListener, so the same contact reaches the
        // manager as the same key in both calls.
        mCapabilityManager.removeCapabilitiesListener(contact == null ? null : contact.toString(), listener);
    }
}
