/*
 * Declares the per-slot manager that builds an RCS profile from a descriptor, hands it out, or
 * overrides it from text content under a given name. The static factory creates one
 * RcsProfileManager per slot.
 */
package com.bravelin.rcsservice.interfaces.profile;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.profile.RcsProfileDescriptor;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.profile.RcsProfileManager;

public interface IRcsProfileManager {
    SparseArray<IRcsProfileManager> sMe = new SparseArray<>();

    static IRcsProfileManager getInstance(Context context, int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new RcsProfileManager(context, slotId));
            }
            return sMe.get(slotId);
        }
    }

    void buildProfile(RcsProfileDescriptor descriptor);

     IRcsProfile getProfileOrNull();

    /**
     * This accessor declares the checked RcsProfileIllegalStateException, so callers must catch or
     * rethrow it. getProfileOrNull declares no exception.
     */
    IRcsProfile getProfile() throws RcsProfileIllegalStateException;

    boolean overrideProfile(String content, String profileName);
}
