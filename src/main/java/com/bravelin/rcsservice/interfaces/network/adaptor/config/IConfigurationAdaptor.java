/*
 * Contract for the per-slot configuration adaptor. getInstance hands out one ConfigurationAdaptor
 * per slot id, and callers send configuration headers or an XML document, each with a listener
 * that receives the replies.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor.config;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.interfaces.network.adaptor.IAdaptorChannel;
import com.bravelin.rcsservice.network.adaptor.config.ConfigurationAdaptor;

import java.util.Map;

public interface IConfigurationAdaptor extends IAdaptorChannel {
    /**
     * One adaptor per slot id, shared by every caller. Each adaptor interface has its own
     * separate map.
     */
    static SparseArray sMe    = new SparseArray();
    static IConfigurationAdaptor getInstance(Context context, int slotId) {
        synchronized (sMe) {
            // indexOfKey returns a negative index when the slot has no entry, so only the first
            // call for a slot builds the adaptor, and later calls ignore their context.
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new ConfigurationAdaptor(context, slotId));
            }

            return (IConfigurationAdaptor) sMe.get(slotId);
        }
    }

    /**
     * This pair sets and reads the auto-configuration listener; the two transfer methods take
     * their own listener argument.
     */
    void setAutoConfigNetworkListener(IConfigNetworkListener listener);
    IConfigNetworkListener getAutoConfigNetworkListener();

    void transferConfiguration(Map headers, IConfigNetworkListener listener);
    void transferConfigurationDocument(String configXmlData, IConfigNetworkListener listener);
}
