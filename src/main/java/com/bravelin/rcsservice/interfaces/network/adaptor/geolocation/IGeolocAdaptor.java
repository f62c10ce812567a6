/*
 * Contract for the per-slot geolocation adaptor. getInstance returns the single GeolocAdaptor kept
 * for a slot id. Connection changes arrive through onConnected and onDisconnected, and
 * setGeolocPush sends a geolocation push for a session.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor.geolocation;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.interfaces.network.adaptor.IAdaptorChannel;
import com.bravelin.rcsservice.network.adaptor.geolocation.GeolocAdaptor;
import com.bravelin.rcsservice.network.adaptor.geolocation.GeolocAdaptor.OperationType;

public interface IGeolocAdaptor extends IAdaptorChannel {
    /**
     * Map from slot id to GeolocAdaptor, which also serves as the lock in getInstance.
     */
    static SparseArray sMe    = new SparseArray();
    /**
     * One adaptor per slot id, created on first request under the sMe lock; contexts from later
     * calls are ignored.
     */
    static IGeolocAdaptor getInstance(Context context, int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new GeolocAdaptor(context, slotId));
            }

            return (IGeolocAdaptor) sMe.get(slotId);
        }
    }

    void onConnected();
    void onDisconnected();

    /**
     * The time offsets and the geopriv data are raw byte arrays, and OperationType is the enum
     * nested in GeolocAdaptor.
     */
    void setGeolocPush(int sesId, OperationType operationType, String userFreeText, String label, byte[] timeOffsetUntil,
                       byte[] timeOffset, int accuracy, String contributionID, String conversationID, byte[] geopriv_data, String calledNumber);
}
