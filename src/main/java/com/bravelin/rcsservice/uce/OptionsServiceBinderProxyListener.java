/*
 * Reacts to service-proxy lifecycle events for one slot. When the service becomes prepared or the
 * network info changes, and the discovery type is not 1, it pushes the device's own info to the
 * OPTIONS interface through setMyInfo, at most once per 2000 ms window tracked in
 * lastRequestedTimeStamp. onServiceUnpreparing schedules the unpreparing reply with a 1000 ms
 * delay, and the remaining callbacks only log or do nothing.
 */
package com.bravelin.rcsservice.uce;

import android.content.Context;
import android.os.RemoteException;

import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisioningMessage;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationInfo;
import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxy;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxyListener;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Map;

/**
 * OptionsServiceBinder proxy listener for callbacks from RcsServiceProxy.
 */

public class OptionsServiceBinderProxyListener implements IRcsServiceProxyListener {

    private static final String TAG = "[UCE#]";

    /**
     * Throttle window in milliseconds, compared against the wall-clock difference between
     * triggers.
     */
    private static final long throttleTimer = 2000;

    Context mContext;

    int mSlotId;

    private final OptionsServiceBinder mParent;

    /**
     * Starting at 0 lets the first trigger through, since the current time in milliseconds is far
     * beyond 2000.
     */
    private long lastRequestedTimeStamp;

    public OptionsServiceBinderProxyListener(Context context, int slotId,
            OptionsServiceBinder parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;

        lastRequestedTimeStamp = 0;
    }

    /* Proxy Listener callback */
    @Override
    public void onServicePreparing(RegistrationInfo regInfo) {}

    @Override
    public void onServicePrepared(RegistrationInfo regInfo) {
        SLogger.dbg(TAG, mSlotId, "onServicePrepared");
        if (RcsOptionsManager.getCapabilityDiscoveryType(mContext, mSlotId) == 1) {
            SLogger.dbg(TAG, mSlotId, "onServicePrepared ignored. Presence Type");
        } else {
            notifyOptionsTriggering();
        }
    }

    private void notifyOptionsTriggering() {

        long currentTimeStamp = System.currentTimeMillis();

        // Example: a trigger at 10000 ms followed by one at 11500 gives 1500 < 2000 and is
        // dropped; one at 12000 gives exactly 2000 and proceeds.
        if (currentTimeStamp - lastRequestedTimeStamp < throttleTimer) {
            SLogger.dbg(TAG, mSlotId, "notifyOptionsTriggering, Triggered within throttling window");
            return;
        }

        // Updated before the remote call, so a call that throws still blocks further triggers for
        // the next 2000 ms.
        lastRequestedTimeStamp = currentTimeStamp;

        try {
            int optsHandle = RcsOptionsManager.getOptionsHandle(mContext, mSlotId);
            ICapabilityTable capabilityTable = ICapabilityTable.getInstance(mContext, mSlotId);
            int status = RcsOptionsManager
                    .getRcsOptionsInterface(mContext, mSlotId, capabilityTable)
                    .setMyInfo(optsHandle, null, mSlotId);
            SLogger.dbg(TAG, mSlotId, "notifyOptionsTriggering, status: " + status);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceRecovered() {
    }

    @Override
    public void onServiceUnpreparing() {
        SLogger.dbg(TAG, mSlotId, "onServiceUnpreparing");

        // Passes the parent's proxy-listener field instead of this object, with a 1000 ms delay.
        IRcsServiceProxy.getInstance(mSlotId)
                .scheduleReplyUnpreparing(
                        mParent.mOptionsServiceBinderProxyListener,
                        1000L);
    }

    @Override
    public void onServiceUnprepared() {
        SLogger.dbg(TAG, mSlotId, "onServiceUnprepared");
    }

    @Override
    public void onProxyMessage(ProvisioningMessage msg, Map extraData) {
        SLogger.dbg(TAG, mSlotId, "onProxyMessage");
    }

    @Override
    public void onNetworkInfoChanged(RegistrationInfo regInfo) {
        SLogger.dbg(TAG, mSlotId, "onNetworkInfoChanged");

        if (RcsOptionsManager.getCapabilityDiscoveryType(mContext, mSlotId) == 1) {
            SLogger.dbg(TAG, mSlotId, "onNetworkInfoChanged ignored. Presence Type");
        } else {
            notifyOptionsTriggering();
        }
    }

    @Override
    public String toString() {
        return TAG + "SlotId: " + mSlotId + ", " + this.getClass().getSimpleName() + "(" + hashCode()
                + ")";
    }

}
