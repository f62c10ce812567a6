package com.garvivan.services.rcs.enrichedcalling.incall;

import android.os.IInterface;

import com.garvivan.services.rcs.contact.ContactId;

/**
 * Opens or fetches the shared sketch and shared map sessions for a contact, and rejects incoming
 * ones by contact.
 */
public interface IInCallService extends IInterface {
    public ISharedSketch openSharedSketchService(ContactId contact);

    public ISharedSketch getIncomingSharedSketch(ContactId contact);

    public ISharedMap openSharedMapService(ContactId contact);

    public ISharedMap getIncomingSharedMap(ContactId contact);

    public void rejectInValidIncomingSharedSketchConnection(ContactId contact);

    public void rejectInValidIncomingSharedMapConnection(ContactId contact);
}
