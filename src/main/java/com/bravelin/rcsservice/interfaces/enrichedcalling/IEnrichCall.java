/*
 * Gives each slot id exactly one EnrichCall. It is created on the first request and cached in sMe
 * under that array's lock, and later calls ignore the new context.
 */
package com.bravelin.rcsservice.interfaces.enrichedcalling;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.enrichedcalling.EnrichCall;

public interface IEnrichCall {
    static final SparseArray sMe =
            new SparseArray<IEnrichCall>();

    public static IEnrichCall getInstance(Context context, int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new EnrichCall(context, slotId));
            }
            return (IEnrichCall) sMe.get(slotId);
        }
    }
}
