/*
 * Queued task for a stop the user asked for: it calls stopByUser on the selected mechanism and
 * answers true to needTaskQueueReset.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import java.util.List;

/** Task to stop the current configuration mechanism by user explicitly */
public class DevProvTaskStopByUser extends DeviceProvisioningTask {

  public DevProvTaskStopByUser(
      int slotId, DeviceProvisioning mechanism, List<IDeviceProvisioningListener> listeners) {
    super(slotId, mechanism, listeners);
  }

  @Override
  public void run() {
    ((DeviceProvisioning) mModel).stopByUser();
  }

  @Override
  public boolean needTaskQueueReset() {
    return true;
  }
}
