/*
 * Declares the per-slot manager for shared sketch and shared map sessions inside an enriched call.
 * Incoming sessions are matched or rejected by contact string. Live sessions are tracked per
 * EnCallContact through the add and remove list calls. New sketch and map services are created for
 * a contact.
 */
package com.bravelin.rcsservice.interfaces.enrichedcalling.incall;

import android.content.Context;
import android.util.SparseArray;

import com.garvivan.services.rcs.enrichedcalling.incall.ISharedMap;
import com.garvivan.services.rcs.enrichedcalling.incall.ISharedSketch;
import com.bravelin.rcsservice.enrichedcalling.core.EnCallContact;
import com.bravelin.rcsservice.enrichedcalling.enrichcallsession.EnrichCallSession;
import com.bravelin.rcsservice.enrichedcalling.incall.livesketch.LiveSketchManager;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

public interface ILiveSketchManager {
    static final SparseArray sMe =
            new SparseArray<ILiveSketchManager>();

    /**
     * Construction may throw RcsProfileIllegalStateException. Because put runs only after the
     * constructor returns, a failed attempt leaves nothing cached, and the next call for that slot
     * tries again.
     */
    public static ILiveSketchManager getInstance(Context context, int slotId)
            throws RcsProfileIllegalStateException {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new LiveSketchManager(context, slotId));
            }
            return (ILiveSketchManager) sMe.get(slotId);
        }
    }
    ISharedSketch getMatchingIncomingSharedSketchSession(String contact);
    ISharedMap getMatchingIncomingSharedMapSession(String contact);
    void rejectInValidIncomingSharedMapConnection(String contact);
    void rejectInValidIncomingSharedSketchConnection(String contact);
    void addToSessionsList(EnCallContact enCallContact, ILiveSketch iLiveSketch);
    void removeFromSessionsList(EnCallContact enCallContact, ILiveSketch iLiveSketch);
    ISharedSketch createSharedSketchService(String contact);
    ISharedMap createSharedMapService(String contact);
    void handleInComingLiveSketchSession(EnCallContact enCallContact, EnrichCallSession enrichCallSession);
    void removeLiveSketchService(EnCallContact enCallContact, EnrichCallSession enrichCallSession);
}
