/*
 * Declares the enriched-calling session manager for one slot id. getInstance builds an
 * EnCallManager the first time a slot is requested and caches it in the shared sMe array. Every
 * later caller for that slot gets the same object. Callers use it to look up active sessions by
 * contact and session type, start outgoing sessions, hand over incoming ones and report
 * terminations.
 */
package com.bravelin.rcsservice.interfaces.enrichedcalling;

import android.content.Context;
import android.util.SparseArray;

import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.enrichedcalling.EnrichCallSessionType;
import com.bravelin.rcsservice.enrichedcalling.core.EnCallContact;
import com.bravelin.rcsservice.enrichedcalling.core.EnCallManager;
import com.bravelin.rcsservice.enrichedcalling.enrichcallsession.EnrichCallSession;
import com.bravelin.rcsservice.interfaces.enrichedcalling.incall.ILiveSketchManager;

import java.util.List;

public interface IEnCallManager {
    /**
     * Holds one manager per slot id and doubles as the lock for getInstance. The array is declared
     * raw, so every read needs a cast.
     */
    static final SparseArray sMe =
            new SparseArray<IEnCallManager>();

    /**
     * Only the first call for a slot builds the manager. A later call with a different context or
     * sketch manager gets the cached instance, and its arguments are ignored. Locking sMe keeps
     * the check and the put atomic, so two threads cannot build two managers for one slot.
     */
    public static IEnCallManager getInstance(Context context, int slotId, ILiveSketchManager sketchManager) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new EnCallManager(context, slotId, sketchManager));
            }
            return (IEnCallManager) sMe.get(slotId);
        }
    }
    String getEnCallSessionTag(EnrichCallSession session);
    String getEnCallSessionTag(ContactId contactId);
    List<EnrichCallSession> getActiveSessionsForContact(ContactId contactId);
    EnrichCallSession getActiveSession(ContactId contactId, EnrichCallSessionType type);
    boolean hasActiveEnCallSession(ContactId contactId);
    EnrichCallSession initiateEnrichedCallSession(ContactId contactId, EnrichCallSessionType type);
    List<EnrichCallSession> getAllActiveSessions();
    void onIncomingEnrichCallSession(EnrichCallSession session);
    void onSessionTerminated(EnCallContact enCallContact, EnrichCallSession enrichCallSession);
}
