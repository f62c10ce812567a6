/*
 * Declares the per-slot channel for OPTIONS capability exchange. It sends OPTIONS carrying the
 * user's capabilities, or an error response with a code and reason, and ties each to a CmdStatus.
 * Network listeners are registered and looked up by remote URI. The static factory creates one
 * OptionsAdaptor per slot on first use.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor.uce;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.interfaces.network.adaptor.IAdaptorChannel;
import com.bravelin.rcsservice.network.adaptor.uce.OptionsAdaptor;
import com.bravelin.rcsservice.uce.CmdStatus;
import com.bravelin.rcsservice.uce.UserOptionsCapabilityInfo;

public interface IOptionsAdaptor extends IAdaptorChannel {
    SparseArray<IOptionsAdaptor> sMe = new SparseArray<>();

    /**
     * Synchronizing on the registry makes the check-then-put atomic, so each slot id maps to
     * exactly one adaptor.
     */
    static IOptionsAdaptor getInstance(Context context, int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new OptionsAdaptor(context, slotId));
            }
            return sMe.get(slotId);
        }
    }

    void addOptionsNetworkListener(String uri, IOptionsNetworkListener listener);

    IOptionsNetworkListener getOptionsNetworkListener(String remoteUri);

    void sendOptionsErrorResponse(CmdStatus info, String uri, int responseCode, String reason);

    void sendOptionsWithUserCapability(CmdStatus info, UserOptionsCapabilityInfo capabilityInfo);

}
