/*
 * Declares per-subscription contact lookup, display names, online state, capabilities and number
 * blocking. getInstance hands out one shared implementation for each subscription id, kept in a
 * static map keyed by that id, so a given subId always yields the same instance.
 */
package com.bravelin.rcsservice.interfaces.chat.participant;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.garvivan.services.rcs.capability.ICapabilities;
import com.bravelin.rcsservice.chat.participant.ContactManager;

import java.util.List;

public interface IContactManager {
    boolean isNumberBlocked(String number);

    void addBlocked(String number);

    void removeBlocked(String number);

    long getBlockingTimestamp(String number);

    String getDisplayName(String contact);

    void setDisplayName(String contact, String displayName);

    boolean isOnline(String contact);

    ICapabilities getCapabilities(String contact);

    boolean isKnownContact(String contact);

    List getRcsContacts(String filter);

    List getRcsContacts();

    Uri getVCard(Uri contactUri);

    // One lazily created manager per subscription
    static IContactManager getInstance(Context context, int subId) {
        // Locking the shared map makes the check and the insert one step, so two threads asking
        // for a new subId still create only one manager; the context passed on later calls is not
        // used.
        synchronized(sMe) {
            if (sMe.indexOfKey(subId) < 0) {
                sMe.put(subId, new ContactManager(context, subId));
            }

            return sMe.get(subId);
        }
    }

    SparseArray<IContactManager> sMe = new SparseArray();
}
