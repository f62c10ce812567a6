/*
 * Keeps, per SIM slot, a registry of UCE connections keyed by an int handle. It creates presence
 * and options connections, looks them up by handle, listener validator or bound request, and
 * destroys them on removal. Handles come from TimeConverter.getIntKey() and are stored widened to
 * long in one shared LongSparseArray, which every lookup and search reads. Creation and removal
 * hold the instance lock; the getters and searches do not.
 */
package com.bravelin.rcsservice.uce;

import android.content.Context;
import android.util.LongSparseArray;

import com.bravelin.rcsservice.interfaces.uce.IOptionsConnection;
import com.bravelin.rcsservice.interfaces.uce.IPresenceConnection;
import com.bravelin.rcsservice.interfaces.uce.IUceConnection;
import com.bravelin.rcsservice.interfaces.uce.IUceConnectionManager;
import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.List;

public class UceConnectionManager implements IUceConnectionManager {
    private static final String TAG = "[UCE#]";
    private final Context mContext;
    private final int mSlotId;
    /**
     * Raw LongSparseArray from handle to connection; values are stored untyped and cast to
     * IUceConnection or to the options or presence interface when read.
     */
    private final LongSparseArray mConnections;

    public UceConnectionManager(Context context, int slotId) {
        this.mContext = context;
        this.mSlotId = slotId;
        this.mConnections = new LongSparseArray();
    }

    public synchronized int createPresenceConnection(int origin) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "createPresenceConnection");
        // The returned key is both the map key and the handle callers later pass to
        // getConnectionServiceHandle and removeConnection.
        int key = TimeConverter.getIntKey(); // returns int
        PresenceConnection presenceConnection = new PresenceConnection(this.mContext, key, this.mSlotId, origin);
        this.mConnections.put(key, presenceConnection);
        return key;
    }

    public synchronized int createOptionsConnection() {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "createOptionsConnection");
        int key = TimeConverter.getIntKey();
        OptionsConnection optionsConnection = new OptionsConnection(this.mContext, key, this.mSlotId);
        // getOptionsConnections builds a fresh list, so removing entries from mConnections inside
        // this loop does not disturb the iteration. Any options connection reporting this slot is
        // dropped before the new one is stored.
        getOptionsConnections().forEach(iOptionsConnection -> {
            if (iOptionsConnection.getSlotId() == this.mSlotId) {
                LongSparseArray sparseArray = this.mConnections;
                // indexOfValue is a linear search over the values, used here to recover the key of
                // the connection being replaced.
                long keyAt = sparseArray.keyAt(sparseArray.indexOfValue(iOptionsConnection));
                this.mConnections.remove(keyAt);
                SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "OptionsConnection already exists for slotId: " + this.mSlotId + ". Remove entry, before creating new OptionsConnection.");
            }
        });

        this.mConnections.put(key, optionsConnection);
        return key;
    }

    public List<IOptionsConnection> getOptionsConnections() {
        List<IOptionsConnection> optionsConnections = new ArrayList<>();
        for (int i = 0; i < this.mConnections.size(); i++) {
            if (this.mConnections.valueAt(i) instanceof IOptionsConnection) {
                optionsConnections.add((IOptionsConnection) this.mConnections.valueAt(i));
            }
        }
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "Current OptionsConnection: " + optionsConnections.size());
        return optionsConnections;
    }

    /**
     * The int handle widens to long for the lookup; an unknown handle yields null.
     */
    public IUceConnection getConnectionServiceHandle(int serviceHandle) {
        return (IUceConnection) this.mConnections.get(serviceHandle);
    }

    /**
     * Returns the first connection whose listener validator equals listenerValidator, or null if none does.
     */
    public IUceConnection getConnectionListenerHandle(long listenerValidator) {
        for (int i = 0; i < this.mConnections.size(); i++) {
            if (((IUceConnection) this.mConnections.valueAt(i)).getListenerValidator() == listenerValidator) {
                return (IUceConnection) this.mConnections.valueAt(i);
            }
        }
        return null;
    }

    /**
     * Scans in ascending key order and returns the first connection that claims requestId, or null
     * when none does.
     */
    public IUceConnection getConnectionBoundRequest(int requestId) {
        for (int i = 0; i < this.mConnections.size(); i++) {
            if (((IUceConnection) this.mConnections.valueAt(i)).isBoundRequest(requestId)) {
                return (IUceConnection) this.mConnections.valueAt(i);
            }
        }
        return null;
    }

    /**
     * serviceHandle must name a stored connection, which is destroyed first and then removed from
     * the map.
     */
    public synchronized void removeConnection(int serviceHandle) {
        ((IUceConnection) this.mConnections.get((long) serviceHandle)).destroy();
        this.mConnections.remove((long) serviceHandle);
    }

    public List<IPresenceConnection> getPresenceConnections() {
        List<IPresenceConnection> presenceConnections = new ArrayList<>();
        for (int i = 0; i < this.mConnections.size(); i++) {
            if (this.mConnections.valueAt(i) instanceof IPresenceConnection) {
                presenceConnections.add((IPresenceConnection) this.mConnections.valueAt(i));
            }
        }
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "Current PresenceConnections: " + presenceConnections.size());
        return presenceConnections;
    }

    public String toString() {
        return "[UCE#] SlotId: " + this.mSlotId + ", " + getClass().getSimpleName() + "(" + hashCode() + ")";
    }
}
