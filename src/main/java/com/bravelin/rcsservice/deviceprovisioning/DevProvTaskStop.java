/*
 * Queued task that calls stop on the selected mechanism and answers true to needTaskQueueReset for
 * the queue that runs it.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import java.util.List;

/** Task to stop the current configuration mechanism */
public class DevProvTaskStop extends DeviceProvisioningTask {
  public DevProvTaskStop(
      int slotId, DeviceProvisioning mechanism, List<IDeviceProvisioningListener> listeners) {
    super(slotId, mechanism, listeners);
  }

  @Override
  public void run() {
    ((DeviceProvisioning) mModel).stop();
  }

  @Override
  public boolean needTaskQueueReset() {
    return true;
  }
}
