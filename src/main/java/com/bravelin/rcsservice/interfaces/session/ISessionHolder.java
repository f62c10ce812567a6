/*
 * Lets callers register and unregister active MSRP connections and ask whether an active session
 * exists.
 */
package com.bravelin.rcsservice.interfaces.session;

public interface ISessionHolder {
    void registerActiveMsrpConnection(ITransferConnection iTransferConnection);
    void unregisterActiveMsrpConnection(ITransferConnection iTransferConnection);
    boolean activeSessionExists();
}
