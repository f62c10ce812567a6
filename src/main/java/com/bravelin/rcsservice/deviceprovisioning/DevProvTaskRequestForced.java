/*
 * Queued task that calls startForced on the selected mechanism and answers true to
 * needThrottlingControl, so the queue running it applies its throttling control.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import java.util.List;

/** Task to request forced provisioning on current mechanism */
public class DevProvTaskRequestForced extends DeviceProvisioningTask {
    public DevProvTaskRequestForced(int slotId, DeviceProvisioning mechanism,
            List<IDeviceProvisioningListener> listeners) {
        super(slotId, mechanism, listeners);
    }

    @Override
    public void run() {
        ((DeviceProvisioning) mModel).startForced();
    }

    @Override
    public boolean needThrottlingControl() {
        return true;
    }

}
