/*
 * Passes each in-call shared sketch and shared map request, keyed by a contact string, straight to
 * the live sketch manager supplied at construction and returns that manager's result unchanged.
 */
package com.bravelin.rcsservice.enrichedcalling.incall.livesketch;

import com.garvivan.services.rcs.enrichedcalling.incall.ISharedMap;
import com.garvivan.services.rcs.enrichedcalling.incall.ISharedSketch;
import com.bravelin.rcsservice.interfaces.enrichedcalling.incall.IInCallServiceDelegate;
import com.bravelin.rcsservice.interfaces.enrichedcalling.incall.ILiveSketchManager;

public class InCallServiceDelegate implements IInCallServiceDelegate {

    /**
     * This is the only state, and every method calls through it, so the constructor must receive a
     * non-null manager or each call throws.
     */
    private final ILiveSketchManager mLiveSketchManager;

    public InCallServiceDelegate(ILiveSketchManager liveSketchManager) {
        mLiveSketchManager = liveSketchManager;
    }

    @Override
    public ISharedSketch openSharedSketchService(String contact) {
        return mLiveSketchManager.createSharedSketchService(contact);
    }

    @Override
    public ISharedSketch getIncomingSharedSketch(String contact) {
        // Unlike openSharedSketchService, this asks the manager for a matching incoming session
        // rather than creating one.
        return mLiveSketchManager.getMatchingIncomingSharedSketchSession(contact);
    }

    @Override
    public ISharedMap openSharedMapService(String contact) {
        return mLiveSketchManager.createSharedMapService(contact);
    }

    @Override
    public ISharedMap getIncomingSharedMap(String contact) {
        return mLiveSketchManager.getMatchingIncomingSharedMapSession(contact);
    }

    @Override
    public void rejectInValidIncomingSharedSketchConnection(String contact) {
        // The result is void, so the caller gets no sign of whether a connection was rejected.
        mLiveSketchManager.rejectInValidIncomingSharedSketchConnection(contact);

    }

    @Override
    public void rejectInValidIncomingSharedMapConnection(String contact) {
        mLiveSketchManager.rejectInValidIncomingSharedMapConnection(contact);
    }
}
