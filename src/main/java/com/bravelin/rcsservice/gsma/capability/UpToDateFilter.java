package com.bravelin.rcsservice.gsma.capability;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.compatibility.uce.IUserCapabilityRule;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Remembers when each contact's capabilities last came back, RCS and non-RCS contacts apart, so
 * that a contact whose answer is still within its expiry is not queried again: the profile's
 * capInfoExpiry for an RCS contact, nonRCScapInfoExpiry for a non-RCS one, both in seconds. With
 * the profile not ready nothing counts as fresh.
 */
class UpToDateFilter {
    private static final String TAG = "[GSMA][CAPA]";
    private final Context mContext;
    private final int mSlotId;
    private final HashMap<String, Long> mRcsContacts = new HashMap<>();
    private final HashMap<String, Long> mNonRcsContacts = new HashMap<>();

    UpToDateFilter(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
    }

    /**
     * A contact is in one filter at a time: the latest answer decides which.
     */
    synchronized void addRcs(HashSet contacts) {
        long now = System.currentTimeMillis();
        for (Object contact : contacts) {
            mNonRcsContacts.remove((String) contact);
            mRcsContacts.put((String) contact, now);
        }
    }

    synchronized void addNonRcs(ArrayList<String> contacts) {
        long now = System.currentTimeMillis();
        for (String contact : contacts) {
            mRcsContacts.remove(contact);
            mNonRcsContacts.put(contact, now);
        }
    }

    /**
     * Takes out of the list the RCS contacts whose answer is still fresh.
     */
    synchronized void removeRcs(List<String> contacts) {
        remove(contacts, mRcsContacts, getExpiry(false));
    }

    synchronized void removeNonRcs(List<String> contacts) {
        remove(contacts, mNonRcsContacts, getExpiry(true));
    }

    private void remove(List<String> contacts, HashMap<String, Long> filter, long expiryMillis) {
        long now = System.currentTimeMillis();
        contacts.removeIf(contact -> {
            Long answered = filter.get(contact);
            return answered != null && now - answered < expiryMillis;
        });
    }

    private long getExpiry(boolean nonRcs) {
        try {
            IUserCapabilityRule rule = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getUserCapabilityServiceRule();
            int seconds = nonRcs ? rule.getNonRcsCapabilityInfoExpiry() : rule.getProvisionedCapabilityInfoExpiry();
            return seconds * 1000L;
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
            return 0L;
        }
    }
}
