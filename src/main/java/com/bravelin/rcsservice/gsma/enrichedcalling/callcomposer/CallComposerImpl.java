/*
 * Exposes a per-slot call composer as a binder stub that forwards image upload, composer data
 * sending and session id lookups unchanged to the mobile-originated handler given at construction.
 * The slot id is kept only to tag debug log lines.
 */
package com.bravelin.rcsservice.gsma.enrichedcalling.callcomposer;

import android.location.Location;
import android.net.Uri;

import com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposer;
import com.bravelin.rcsservice.interfaces.enrichedcalling.callcomposer.ICallComposerMoHandler;
import com.bravelin.rcsservice.log.SLogger;

public class CallComposerImpl extends ICallComposer.Stub {
    private final String TAG = "[GSMA][CPSR]";
    private final int mSlotId;
    private final ICallComposerMoHandler mCallComposerMoHandler;

    public CallComposerImpl(int slotId, ICallComposerMoHandler callComposerMoHandler) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
        mCallComposerMoHandler = callComposerMoHandler;
    }

    public void uploadImage(Uri imagePath) {
        mCallComposerMoHandler.uploadImage(imagePath);
    }

    public void sendCallComposerData(boolean isImportant, String subject, Location location,
                                     boolean hasImageData) {
        SLogger.dbg(TAG, mSlotId, "sendCallComposerData subject: " + subject + ", isImportant: "
                + isImportant + ", hasImageData: " + hasImageData);
        // Location is optional: its coordinates are logged only when one is supplied, and a null
        // location is still passed on to the handler.
        if (location != null) {
            SLogger.dbg(TAG, mSlotId, "Location :" + location.getLatitude() + " " + location
                    .getLongitude());
        }
        mCallComposerMoHandler.sendCallComposerData(isImportant, subject, location,
                hasImageData);
    }

    /**
     * Returns the handler's session id as is, with no caching in this class.
     */
    public long getSessionId() {
        return mCallComposerMoHandler.getSessionId();
    }
}
