package com.bravelin.rcsservice.maap;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.log.SLogger;

/**
 * Keeps one instance per slot through the synchronized getInstance, keyed by slot in a static
 * SparseArray. Each instance holds a request-in-progress flag that callers set and read to avoid
 * overlapping directory searches.
 */
public class DirectorySearchRequestThrottleHandler {
    private static final String TAG = "[MAAP]";
    private boolean mRequestOngoing = false;
    public static final SparseArray sMe = new SparseArray();
    private final int mSlotId;

    private DirectorySearchRequestThrottleHandler(Context context, int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
    }

    /**
     * The first call for a slot creates the instance. Later calls return it and ignore the
     * context, which the constructor does not keep.
     */
    public static synchronized DirectorySearchRequestThrottleHandler getInstance(Context context, int slotId) {
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new DirectorySearchRequestThrottleHandler(context, slotId));
        }
        return (DirectorySearchRequestThrottleHandler) sMe.get(slotId);
    }

    public void setRequestOngoing(boolean requestOngoing) {
        String logMsg = "setRequestOngoing : " + requestOngoing;
        SLogger.dbg(TAG, mSlotId, logMsg);
        mRequestOngoing = requestOngoing;
    }

    public boolean getRequestOngoing() {
        String logMsg = "getRequestOngoing : " + mRequestOngoing;
        SLogger.dbg(TAG, mSlotId, logMsg);
        return mRequestOngoing;
    }
}
