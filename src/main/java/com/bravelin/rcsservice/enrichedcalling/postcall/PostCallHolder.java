/*
 * Per-slot registry holding one incoming post-call object per remote contact, keyed by the
 * contact's string form, so a later lookup with an equal ContactId finds what
 * handleInComingPostCallSession stored.
 */
package com.bravelin.rcsservice.enrichedcalling.postcall;

import android.content.Context;
import android.util.SparseArray;

import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.interfaces.enrichedcalling.postcall.IPostCallMt;
import com.bravelin.rcsservice.log.SLogger;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class PostCallHolder {

    private final String TAG = "[GSMA][PCAL]";
    private final int mSlotId;
    /**
     * Insertion order is kept; storing again for a contact replaces its value in place.
     */
    private final HashMap mPostCallMtMap = new LinkedHashMap();

    public PostCallHolder(Context context, int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
    }

    /**
     * One holder per slot id, created lazily by the synchronized getInstance so concurrent callers
     * for a slot get the same holder.
     */
    public static final SparseArray sMe = new SparseArray();

    public static synchronized PostCallHolder getInstance(Context context, int slotId) {
        // A negative index means the slot has no holder yet.
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new PostCallHolder(context, slotId));
        }
        return (PostCallHolder) sMe.get(slotId);
    }

    public void handleInComingPostCallSession(ContactId contactId, IPostCallMt postCallMt) {
        SLogger.dbg(TAG, mSlotId, "handleInComingPostCallSession addToList, contact: " + contactId);
        // A second incoming post call for the same contact overwrites the first.
        mPostCallMtMap.put(contactId.toString(), postCallMt);
    }

    public IPostCallMt getMatchingPostCall(ContactId contactId) {
        return (IPostCallMt) mPostCallMtMap.get(contactId.toString());
    }

    public void removePostCall(ContactId contactId) {
        mPostCallMtMap.remove(contactId.toString());
    }


}
