/*
 * Android binding callbacks that keep the manager's live service reference in step with the bound
 * provisioning service. On connect, the death monitor is linked first, then the binder is stored
 * and the binding flag cleared. On disconnect, the monitor is unlinked and the reference set to
 * null. This class shares these fields with the manager and DeviceProvisioningServiceDeathMonitor.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

class DeviceProvisioningServiceConnection implements ServiceConnection {

    private final DeviceProvisioningManagerDefault manager;

    DeviceProvisioningServiceConnection(DeviceProvisioningManagerDefault manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The callback has no slot context, so -1 is used only as the log tag.
        int phoneId = -1;

        try {
            SLogger.dbg("[DEVP]", phoneId, "onServiceConnected");
            // If linking throws because the service has already died, the catch skips the next two
            // lines, leaving no stored interface and mIsBinding still true.
            service.linkToDeath(manager.mDeathMonitor, 0);
            this.manager.mDeviceProvisioning = (IDeviceProvisioning) service;
            this.manager.mIsBinding = false;

        } catch (RemoteException e) {
            SLogger.dbg("[DEVP]", phoneId, "onServiceConnected, " + e.getMessage(), LoggerTopic.ABNORMAL_EVENT);
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The field is copied to a local before the null check and unlink.
        IDeviceProvisioning provisioning = this.manager.mDeviceProvisioning;
        if (provisioning != null) {
            // Unlinking stops the monitor from firing later for a binder the manager no longer
            // holds.
            provisioning.asBinder().unlinkToDeath(manager.mDeathMonitor, 0);
        }
        this.manager.mDeviceProvisioning = null;
    }

    @Override
    public void onBindingDied(ComponentName name) {

    }

    @Override
    public void onNullBinding(ComponentName name) {

    }
}
