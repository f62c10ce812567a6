/*
 * Remembers, per slot, the single contacts and the latest contact array used in subscribe
 * requests, so a later notify can be checked against them. Instances are created on first request
 * and cached in the static sMe map keyed by slot id.
 */
package com.bravelin.rcsservice.uce;

import android.util.SparseArray;

import com.bravelin.rcsservice.log.SLogger;

import java.util.Arrays;
import java.util.HashSet;

public class RcsUceNotifyMatcher {
    private static final String TAG = "[UCE#]";
    public static final SparseArray sMe = new SparseArray();
    private final int mSlotId;
    /**
     * A set, so adding the same contact twice stores it once, and a single match then consumes it.
     */
    private final HashSet subscribeReqContact;
    private String[] subscribeReqArray;

    private RcsUceNotifyMatcher(int slotId) {
        subscribeReqContact = new HashSet();
        mSlotId = slotId;
    }

    public void addReqContact(String reqContact) {
        subscribeReqContact.add(reqContact);
    }

    /**
     * A match consumes the entry. After addReqContact("a"), the first isAddedToReqContact("a")
     * returns true and removes it, so a second call returns false.
     */
    public boolean isAddedToReqContact(String contact) {
        boolean found = subscribeReqContact.contains(contact);
        int slotId = mSlotId;
        if (found) {
            SLogger.dbg(TAG, slotId, "isAddedToReqContact : Found matched subscribe request");
            subscribeReqContact.remove(contact);
            return true;
        }
        SLogger.dbg(TAG, slotId, "isAddedToReqContact : Not found matched subscribe request");
        return false;
    }

    public void addReqArray(String[] reqArray) {
        // Only the latest array is kept; each call replaces the previous one, and a match does not
        // clear it.
        subscribeReqArray = reqArray;
    }

    public boolean isAddedToReqArray(String[] reqArray) {
        // Arrays.equals compares element by element in order, and treats two null arrays as equal.
        // So before any addReqArray, a null query matches.
        boolean equals = Arrays.equals(subscribeReqArray, reqArray);
        int slotId = mSlotId;
        if (equals) {
            SLogger.dbg(TAG, slotId, "isAddedToReqArray : Found matched subscribe request");
            return true;
        }
        SLogger.dbg(TAG, slotId, "isAddedToReqArray : Not found matched subscribe request");
        return false;
    }

    /**
     * Synchronized on the class, so concurrent calls for the same slot always get the same
     * instance.
     */
    public static synchronized RcsUceNotifyMatcher getInstance(int slotId) {
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new RcsUceNotifyMatcher(slotId));
        }
        return (RcsUceNotifyMatcher) sMe.get(slotId);
    }
}
