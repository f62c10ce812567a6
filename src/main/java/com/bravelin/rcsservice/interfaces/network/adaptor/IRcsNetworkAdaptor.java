/*
 * Gives one lazily created network adaptor per slot id, with which adaptor channels register and
 * whose network helper is started and stopped.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.network.adaptor.RcsNetworkAdaptor;

public interface IRcsNetworkAdaptor {
    SparseArray<IRcsNetworkAdaptor> sMe = new SparseArray<IRcsNetworkAdaptor>();

    static IRcsNetworkAdaptor getInstance(Context context, int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0)
                sMe.put(slotId, new RcsNetworkAdaptor(slotId, context));
            return  sMe.get(slotId);
        }
    }

    void registerAdaptorChannel(IAdaptorChannel channel);

    void startNetworkHelper();

    void stopNetworkHelper();
}
