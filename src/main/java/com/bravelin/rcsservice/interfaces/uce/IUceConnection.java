/*
 * Common base for UCE connections: id and slot, teardown, request binding, and a listener
 * validator value.
 */
package com.bravelin.rcsservice.interfaces.uce;

public interface IUceConnection {
    int getId();
    int getSlotId();
    void destroy();
    boolean isBoundRequest(int reqId);
    void updateListenerValidator();
    long getListenerValidator();
    void setListenerValidator(long valid);
}
