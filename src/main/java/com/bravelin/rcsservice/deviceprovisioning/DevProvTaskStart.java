/*
 * Queued task that calls start on the selected mechanism and answers true to both isIgnorable and
 * needThrottlingControl for the queue that runs it.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import java.util.List;

/** Task to start the current configuration mechanism. */
public class DevProvTaskStart extends DeviceProvisioningTask {
  public DevProvTaskStart(
      int slotId, DeviceProvisioning mechanism, List<IDeviceProvisioningListener> listeners) {
    super(slotId, mechanism, listeners);
  }

  @Override
  public void run() {
    ((DeviceProvisioning) mModel).start();
  }

  @Override
  public boolean isIgnorable() {
    return true;
  }

  @Override
  public boolean needThrottlingControl() {
    return true;
  }
}
