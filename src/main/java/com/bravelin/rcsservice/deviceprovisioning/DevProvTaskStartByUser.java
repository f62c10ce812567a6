package com.bravelin.rcsservice.deviceprovisioning;

import java.util.List;

/** Task to start the current configuration mechanism by user explicitly */
public class DevProvTaskStartByUser extends DeviceProvisioningTask {
  /**
   * Overrides no task flags, so its queue behaviour comes from DeviceProvisioningTask defaults.
   */
  public DevProvTaskStartByUser(
      int slotId, DeviceProvisioning mechanism, List<IDeviceProvisioningListener> listeners) {
    super(slotId, mechanism, listeners);
  }

  @Override
  public void run() {
    ((DeviceProvisioning) mModel).startByUser();
  }
}
