/*
 * Gives a binder view of one RCS contact on one SIM slot. It holds only the ContactId, and each
 * getter asks the slot's IContactManager using the id's string form. Results therefore reflect the
 * manager's current state, and nothing is cached here.
 */
package com.bravelin.rcsservice.gsma.contact;

import android.content.Context;

import com.garvivan.services.rcs.capability.ICapabilities;
import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.contact.IRcsContact;
import com.bravelin.rcsservice.interfaces.chat.participant.IContactManager;

public class RcsContactImpl extends IRcsContact.Stub {
    private final int mSlotId;
    private final Context mContext;
    private final ContactId mContactId;
    private final IContactManager mContactManager;

    public RcsContactImpl(Context context, int slotId, ContactId contact) {
        mContext = context;
        mSlotId = slotId;
        mContactId = contact;
        // The manager is looked up once, at construction, with the context and slot supplied by
        // the creating service.
        mContactManager = IContactManager.getInstance(mContext, mSlotId);
    }

    @Override
    public ContactId getContactId() {
        return mContactId;
    }

    @Override
    public String getDisplayName() {
        return mContactManager.getDisplayName(mContactId.toString());
    }

    @Override
    public ICapabilities getCapabilities() {
        return mContactManager.getCapabilities(mContactId.toString());
    }

    @Override
    public boolean isBlocked() {
        return mContactManager.isNumberBlocked(mContactId.toString());
    }

    @Override
    public boolean isOnline() {
        return mContactManager.isOnline(mContactId.toString());
    }

    @Override
    public long getBlockingTimestamp() {
        return mContactManager.getBlockingTimestamp(mContactId.toString());
    }
}
