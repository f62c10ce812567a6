/*
 * Waits for the device provisioning service and then registers a ProvisioningCallback for this
 * slot with it, so provisioning results reach the owning RcsRegistrationImpl. When creating the
 * service fails, the run posts a fresh copy of itself on the inner handler with double the delay.
 */
package com.bravelin.rcsservice.registration;

import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.interfaces.deviceprovisioning.DeviceProvisioningManager;
import com.bravelin.rcsservice.log.SLogger;

/**
 * A DeviceProvisioningWaiting create a listening channel which can notify the register() should do
 * or not.
 *
 */
class DeviceProvisioningWaiting implements Runnable {
    private static final String TAG = "[SHAN]";
    int mSlotId;
    RcsRegistrationImpl mParent;
    int mDelay;

    DeviceProvisioningWaiting(int slotId, RcsRegistrationImpl parent, int delay) {
        this.mSlotId = slotId;
        this.mParent = parent;
        this.mDelay = delay;
    }

    @Override
    public void run() {
        if (mParent.mProvisioning.createDeviceProvisioningService()) {
            DeviceProvisioningManager provisioning = mParent.mProvisioning;
            provisioning.registerCallback(mSlotId, new ProvisioningCallback(mSlotId,mParent));
            SLogger.dbg(TAG, mSlotId, "DeviceProvisioningWaiting, registered");
        } else {
            // Each retry carries the doubled delay forward, so a first delay of 100 gives waits of
            // 200, then 400, then 800.
            ShannonRcsService.getInnerHandler().postDelayed(
                    new DeviceProvisioningWaiting(mSlotId, mParent, mDelay << 1), (mDelay << 1));
        }
    }
}
