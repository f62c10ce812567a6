/*
 * Declares the per-slot starter for the OPTIONS service and the accessor for its int handle. The
 * factory creates one OptionsServiceInitializer per slot on first request.
 */
package com.bravelin.rcsservice.interfaces.registration;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.registration.OptionsServiceInitializer;

public interface IOptionsServiceInitializer {
    SparseArray<IOptionsServiceInitializer> sMe = new SparseArray<>();

    /**
     * Creation and lookup share the registry lock, so each slot id gets a single initializer
     * however many threads ask at once.
     */
    static IOptionsServiceInitializer getsInstance(Context context, int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new OptionsServiceInitializer(context, slotId));
            }
            return sMe.get(slotId);
        }
    }

    void startOptionsService();

    int getOptsHandle();
}
