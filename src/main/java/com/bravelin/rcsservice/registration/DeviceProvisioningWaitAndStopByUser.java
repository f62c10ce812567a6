package com.bravelin.rcsservice.registration;

import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.log.SLogger;

/**
 * Waits until the device provisioning service is created and then stops provisioning by user.
 * Retries with a doubled delay while the service is not available.
 *
 */
class DeviceProvisioningWaitAndStopByUser implements Runnable {
    private static final String TAG = "[SHAN]";
    int mSlotId;
    int mDelay;
    private final RcsRegistrationImpl mParent;

    DeviceProvisioningWaitAndStopByUser(int slotId, RcsRegistrationImpl parent, int delay) {
        this.mSlotId = slotId;
        this.mParent = parent;
        this.mDelay = delay;
    }

    @Override
    public void run() {
        // Stopping by user waits for the service to exist; each failed attempt reschedules itself.
        if (mParent.mProvisioning.createDeviceProvisioningService()) {
            SLogger.dbg(TAG, mSlotId, "Ready to stop by user");
            mParent.mProvisioning.stopByUser(mSlotId);
        } else {
            // Retries with the delay doubled, e.g. 300 ms becomes 600, then 1200. There is no
            // retry limit, and a delay of 0 reposts with no pause.
            ShannonRcsService.getInnerHandler().postDelayed(
                    new DeviceProvisioningWaitAndStopByUser(mSlotId, mParent, mDelay << 1),
                    (mDelay << 1));
        }
    }
}
