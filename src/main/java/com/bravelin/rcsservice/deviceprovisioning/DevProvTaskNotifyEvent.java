/*
 * Queued task that forwards one telephony event to the selected provisioning mechanism, as a data
 * map with a single entry keyed by the event name.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import com.bravelin.rcsservice.util.telephony.TelephonyEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Notify event to the current mechanism. */
public class DevProvTaskNotifyEvent extends DeviceProvisioningTask {
  private TelephonyEvent mEvent;

  public DevProvTaskNotifyEvent(
      int slotId, DeviceProvisioning mechanism, List<IDeviceProvisioningListener> listeners) {
    super(slotId, mechanism, listeners);
  }

  /**
   * Must be called before run or toString, since both read the event's name.
   */
  public void setEvent(TelephonyEvent event) {
    mEvent = event;
  }

  @Override
  public void run() {
    // The name is used twice: as notifyEvent's first argument and as the only key in the map.
    Map<String, Object> data = new HashMap<>();
    data.put(mEvent.getName(), mEvent.getData());
    ((DeviceProvisioning) mModel).notifyEvent(mEvent.getName(), data);
  }

  @Override
  public String toString() {
    return super.toString() + " / " + mEvent.getName();
  }

  @Override
  public boolean needTaskQueueReset() {
    return true;
  }
}
