package com.bravelin.rcsservice.registration;

import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.log.SLogger;

/**
 * Waits until the device provisioning service is created and then starts provisioning by user.
 * Retries with a doubled delay while the service is not available.
 *
 */
class DeviceProvisioningWaitAndStartByUser implements Runnable {
    private static final String TAG = "[SHAN]";
    int mSlotId;
    int mDelay;
    private final RcsRegistrationImpl mParent;

    DeviceProvisioningWaitAndStartByUser(int slotId, RcsRegistrationImpl parent, int delay) {
        this.mSlotId = slotId;
        this.mParent = parent;
        this.mDelay = delay;
    }

    @Override
    public void run() {
        // Each run tries to create the service again; the follow-up only starts provisioning once
        // creation succeeds.
        if (mParent.mProvisioning.createDeviceProvisioningService()) {
            SLogger.dbg(TAG, mSlotId, "Ready to start by user");
            mParent.mProvisioning.startByUser(mSlotId);
        } else {
            // Retries never stop while creation fails. The delay doubles each time, e.g. 250 ms,
            // then 500, then 1000, and a starting delay of 0 stays 0.
            ShannonRcsService.getInnerHandler().postDelayed(
                    new DeviceProvisioningWaitAndStartByUser(mSlotId, mParent, mDelay << 1),
                    (mDelay << 1));
        }
    }
}
