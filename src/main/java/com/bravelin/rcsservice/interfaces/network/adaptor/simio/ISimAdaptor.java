/*
 * Declares the per-SIM-slot channel for SIM I/O, ICC/SIM authentication and GBA context requests,
 * with listeners added, looked up and removed by an int tag. The static factory creates one
 * SimAdaptor per slot the first time it is asked and returns that same object on every later call
 * for that slot.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor.simio;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.connection.sim.SimIoRequest;
import com.bravelin.rcsservice.interfaces.network.adaptor.IAdaptorChannel;
import com.bravelin.rcsservice.network.adaptor.simio.SimAdaptor;

public interface ISimAdaptor extends IAdaptorChannel {
    /**
     * Registry of created adaptors keyed by slot id. As an interface field it is implicitly public
     * static final, so every caller shares it.
     */
    SparseArray<ISimAdaptor> sMe = new SparseArray<>();

    /**
     * The check and the insert run under the registry lock, so two racing first calls with slotId
     * 1 still get the same adaptor. The Context from the first call is the one that is kept.
     */
    static ISimAdaptor getInstance(Context context, int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new SimAdaptor(context, slotId));
            }
            return sMe.get(slotId);
        }
    }

    void addSimListener(int tag, ISimListener listener);

    ISimListener getSimListener(int tag);

    void removeSimListener(int tag);

    void sendSimIo(SimIoRequest request);

    void sendGetIccAuthentication(int tag, byte[] data);

    void sendGetSimAuthentication(int authType, int touchId, int passwordLen,
                                  byte[] password, int tag, byte[] uuid);

    void sendGetGbaContext(int messageId, int authType, int gbaType, int gbaTag,
                           int data1Length, byte[] data1,
                           int data2Length, byte[] data2);

}
