/*
 * Declares access to shared map and shared sketch services keyed by a contact String. For each
 * service it can get an incoming instance, open a new one, or reject an invalid incoming
 * connection.
 */
package com.bravelin.rcsservice.interfaces.enrichedcalling.incall;

import com.garvivan.services.rcs.enrichedcalling.incall.ISharedMap;
import com.garvivan.services.rcs.enrichedcalling.incall.ISharedSketch;

public interface IInCallServiceDelegate {
    ISharedMap getIncomingSharedMap(String contact);

    ISharedMap openSharedMapService(String contact);

    ISharedSketch getIncomingSharedSketch(String contact);

    ISharedSketch openSharedSketchService(String contact);

    public void rejectInValidIncomingSharedMapConnection(String contact);

    public void rejectInValidIncomingSharedSketchConnection(String contact);
}
