/*
 * Reacts when the bound provisioning service's process dies. It drops the manager's service
 * reference so callers stop using a dead binder. It then sends a service-down broadcast, but only
 * when a context was supplied.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

class DeviceProvisioningServiceDeathMonitor implements IBinder.DeathRecipient {

    final DeviceProvisioningManagerDefault manager;
    private final Context mContext;

    DeviceProvisioningServiceDeathMonitor(DeviceProvisioningManagerDefault manager, Context context) {
        this.manager = manager;
        this.mContext = context;
    }

    @Override
    public void binderDied() {
        SLogger.dbg("[DEVP]", -1, "binderDied", LoggerTopic.ABNORMAL_EVENT);
        // Clearing is done before the broadcast, so any receiver sees the reference already null.
        this.manager.mDeviceProvisioning = null;

        if (mContext != null) {
            Intent intent = new Intent("com.bravelin.rcsservice.deviceprovisioning.ACTION_SERVICE_DOWN");
            mContext.sendBroadcast(intent);
        }
    }
}
