package com.android.ims;

import android.content.Context;
import android.util.SparseArray;

/**
 * The platform's RCS manager of a slot (android-all 15 no longer has it). Its presence interface
 * is served by the platform's presence service, which Android 15 no longer has: asking for it
 * throws RcsException, as the platform did when that service was not up.
 */
public class RcsManager {
    private static final SparseArray<RcsManager> sMe = new SparseArray<>();
    private final int mSlotId;

    private RcsManager(int slotId) {
        mSlotId = slotId;
    }

    public static synchronized RcsManager getInstance(Context context, int slotId) {
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new RcsManager(slotId));
        }
        return sMe.get(slotId);
    }

    public RcsPresence getRcsPresenceInterface() throws RcsException {
        throw new RcsException("The RCS presence service is not available on slot " + mSlotId);
    }
}
