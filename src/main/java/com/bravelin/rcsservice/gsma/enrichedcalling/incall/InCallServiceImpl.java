/*
 * Binder service for in-call shared sketch and shared map sessions on one SIM slot. It wraps the
 * slot's live sketch manager in an InCallServiceDelegate and forwards each request to it,
 * converting the ContactId to its string form because the delegate identifies peers by string.
 * Outgoing sessions start through the open methods, incoming ones are fetched through the get
 * methods, and invalid incoming connections are refused through the reject methods.
 */
package com.bravelin.rcsservice.gsma.enrichedcalling.incall;

import android.content.Context;

import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.enrichedcalling.incall.IInCallService;
import com.garvivan.services.rcs.enrichedcalling.incall.ISharedMap;
import com.garvivan.services.rcs.enrichedcalling.incall.ISharedSketch;
import com.bravelin.rcsservice.enrichedcalling.incall.livesketch.InCallServiceDelegate;
import com.bravelin.rcsservice.interfaces.enrichedcalling.incall.IInCallServiceDelegate;
import com.bravelin.rcsservice.interfaces.enrichedcalling.incall.ILiveSketchManager;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

public class InCallServiceImpl extends IInCallService.Stub {

    private final IInCallServiceDelegate mInCallServiceDelegate;

    public InCallServiceImpl(final Context context, final int slotId) throws
            RcsProfileIllegalStateException {
        // The delegate is created once per service instance, and sketch and map operations share
        // the same live sketch manager.
        mInCallServiceDelegate = new InCallServiceDelegate(
                ILiveSketchManager.getInstance(context, slotId));
    }

    public ISharedSketch openSharedSketchService(ContactId contactId) {
        // A null contactId throws NullPointerException here, before the delegate is reached.
        return mInCallServiceDelegate.openSharedSketchService(contactId.toString());
    }

    @Override
    public ISharedSketch getIncomingSharedSketch(ContactId contactId) {
        return mInCallServiceDelegate.getIncomingSharedSketch(contactId.toString());
    }

    @Override
    public ISharedMap openSharedMapService(ContactId contactId) {
        return mInCallServiceDelegate.openSharedMapService(contactId.toString());
    }

    @Override
    public ISharedMap getIncomingSharedMap(ContactId contactId) {
        return mInCallServiceDelegate.getIncomingSharedMap(contactId.toString());
    }

    @Override
    public void rejectInValidIncomingSharedSketchConnection(ContactId contactId) {
        mInCallServiceDelegate
                .rejectInValidIncomingSharedSketchConnection(contactId.toString());
    }

    @Override
    public void rejectInValidIncomingSharedMapConnection(ContactId contactId) {
        mInCallServiceDelegate
                .rejectInValidIncomingSharedMapConnection(contactId.toString());
    }
}
