/*
 * Declares the per-slot presence channel: publishing with a body, single and list subscriptions,
 * and reporting a NOTIFY result, each carrying a CmdStatus. Network listeners are added, fetched
 * and removed by int tag. The static factory creates one PresenceAdaptor per slot and returns it
 * on every later call for that slot.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor.uce;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.interfaces.network.adaptor.IAdaptorChannel;
import com.bravelin.rcsservice.network.adaptor.uce.PresenceAdaptor;
import com.bravelin.rcsservice.uce.CmdStatus;
import com.bravelin.rcsservice.uce.PublicationInfo;
import com.bravelin.rcsservice.uce.SubscriptionInfo;

public interface IPresenceAdaptor extends IAdaptorChannel {
    SparseArray<IPresenceAdaptor> sMe = new SparseArray<>();

    /**
     * The lock is held across the check and the insert, so racing first calls for one slot share
     * one adaptor rather than overwriting each other.
     */
    static IPresenceAdaptor getInstance(Context context, int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new PresenceAdaptor(context, slotId));
            }
            return sMe.get(slotId);
        }
    }

    void addPresenceNetworkListener(int tag, IPresenceNetworkListener listener);

    void removePresenceNetworkListener(int tag);

    void sendPublish(CmdStatus info, PublicationInfo publicationInfo, byte[] body);

    void sendSubscribe(CmdStatus info, SubscriptionInfo subscriptionInfo);

    void sendListSubscribe(CmdStatus info, SubscriptionInfo subscriptionInfo);

    void sendNotifyResult(CmdStatus info, boolean result);

    IPresenceNetworkListener getPresenceNetworkListener(int tag);
}
