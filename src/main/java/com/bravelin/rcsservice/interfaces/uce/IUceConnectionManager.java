/*
 * Keeps one UceConnectionManager per slot id in a shared SparseArray and declares how presence and
 * OPTIONS connections are created, listed, looked up and removed.
 */
package com.bravelin.rcsservice.interfaces.uce;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.uce.UceConnectionManager;

import java.util.List;

public interface IUceConnectionManager {
    SparseArray sMe = new SparseArray();

    /**
     * The instance is created lazily under the sMe lock, so concurrent first calls for slot 0
     * still yield one instance, and later calls ignore the context they pass.
     */
    static IUceConnectionManager getsInstance(Context context, int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new UceConnectionManager(context, slotId));
            }
            return (IUceConnectionManager) sMe.get(slotId);
        }
    }

    IUceConnection getConnectionBoundRequest(int requestId);
    IUceConnection getConnectionServiceHandle(int connectionId);
    IUceConnection getConnectionListenerHandle(long listenerValidator);

    int createPresenceConnection(int origin);

    List getPresenceConnections();
    List getOptionsConnections();

    int createOptionsConnection();

    void removeConnection(int connectionId);
}
