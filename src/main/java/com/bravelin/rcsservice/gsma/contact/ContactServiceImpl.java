/*
 * Serves the contact service over binder for one SIM slot by forwarding each call to that slot's
 * IContactManager. A single-contact lookup returns a new RcsContactImpl, which reads its data from
 * the same manager on demand. Blocking calls identify contacts by the ContactId's string form.
 */
package com.bravelin.rcsservice.gsma.contact;

import android.content.Context;

import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.contact.IContactService;
import com.garvivan.services.rcs.contact.IRcsContact;
import com.bravelin.rcsservice.interfaces.chat.participant.IContactManager;
import com.bravelin.rcsservice.log.SLogger;

import java.util.List;

public class ContactServiceImpl extends IContactService.Stub {
    private static final String TAG = "[GSMA][CONT]";

    private final Context mContext;
    private final int mSlotId;
    private final IContactManager mContactManager;

    public ContactServiceImpl(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
        mContactManager = IContactManager.getInstance(mContext, mSlotId);
    }

    @Override
    public List getRcsContacts() {
        SLogger.dbg(TAG, mSlotId, "List getRcsContacts");
        return mContactManager.getRcsContacts();
    }

    @Override
    public IRcsContact getRcsContact(ContactId contact) {
        SLogger.dbg(TAG, mSlotId, "IRcsContact getRcsContacts");
        // A new wrapper is built on every call, and the contact's existence is not checked; data
        // is fetched only when its getters run.
        return new RcsContactImpl(mContext, mSlotId, contact);
    }

    @Override
    public List getRcsContactsOnline() {
        SLogger.dbg(TAG, mSlotId, "getRcsContactsOnline");
        // Online contacts go through the same string-filter overload as mime-type queries, with
        // "is_online" as the filter value.
        return mContactManager.getRcsContacts("is_online");
    }

    @Override
    public List getRcsContactsSupporting(String mimeType) {
        SLogger.dbg(TAG, mSlotId, "getRcsContactsSupporting");
        return mContactManager.getRcsContacts(mimeType);
    }

    @Override
    public void blockContact(ContactId contact) {
        SLogger.dbg(TAG, mSlotId, "blockContact");
        // The contact is dereferenced directly, so a null ContactId throws instead of being
        // ignored.
        mContactManager.addBlocked(contact.toString());
    }

    @Override
    public void unblockContact(ContactId contact) {
        SLogger.dbg(TAG, mSlotId, "unblockContact");
        mContactManager.removeBlocked(contact.toString());
    }
}
