/*
 * Declares the per-slot RCS service proxy. Its notify methods mirror the IRcsServiceProxyListener
 * callbacks for service preparing, prepared, unpreparing, unprepared, recovered, network info
 * changes and provisioning messages, and listeners are added and removed here. An unpreparing
 * reply can be sent now, scheduled after a delay, or cancelled per listener. The executor and the
 * IProxyConnection are supplied through setExecutor and start.
 */
package com.bravelin.rcsservice.interfaces.proxy;

import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisioningMessage;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationInfo;
import com.bravelin.rcsservice.proxy.RcsServiceProxy;
import com.bravelin.rcsservice.proxy.RcsServiceProxyConnection;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public interface IRcsServiceProxy {
    SparseArray<IRcsServiceProxy> sMe = new SparseArray<>();

    /**
     * Unlike the other factories, this one takes no Context. The proxy is built from the slot id
     * alone, under the registry lock.
     */
    static IRcsServiceProxy getInstance(int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new RcsServiceProxy(slotId));
            }
            return sMe.get(slotId);
        }
    }

    void addListener(IRcsServiceProxyListener listener);

    void cancelReplyUnpreparing(IRcsServiceProxyListener listener);

    RcsServiceProxyConnection.ServiceStatus getServiceStatus();

    void notifyNetworkInfoChanged(RegistrationInfo info);

    void notifyProxyMessage(ProvisioningMessage message, Map<String, String> extras);

    void notifyRcsServiceRecovered();

    void notifyServicePrepared(RegistrationInfo info);

    void notifyServicePreparing(RegistrationInfo info);

    void notifyServiceUnprepared();

    void notifyServiceUnpreparing();

    void removeListener(IRcsServiceProxyListener listener);

    void replyUnpreparing(IRcsServiceProxyListener listener);

    /**
     * Delayed counterpart of replyUnpreparing. cancelReplyUnpreparing takes the same listener to
     * withdraw it.
     */
    void scheduleReplyUnpreparing(IRcsServiceProxyListener listener, long ms);

    void setExecutor(ExecutorService executor);

    void start(IProxyConnection connection);

    RegistrationInfo getCachedRegistrationInfo();
}
