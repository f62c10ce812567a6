/*
 * Broadcast receiver that acts only on the system shutdown intent. For that intent it calls the
 * service's OnShutdown once for each slot index, from 0 up to the modem count reported by
 * TelephonyManager. Intents with any other action are logged and otherwise ignored.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

class DeviceProvisioningEventReceiver extends BroadcastReceiver {
  public static final String ACTION_DEFAULT_EXTERNAL_CONFIGURATION_COMPLETE =
      "com.bravelin.rcsservice.deviceprovisioning.action_external_configuration_complete";
  public static final String EXTRA_PHONE_ID =
      "com.bravelin.rcsservice.deviceprovisioning.extra_phoneId";

  private final DeviceProvisioningService deviceProvisioningService;

  public DeviceProvisioningEventReceiver(DeviceProvisioningService serviceInstance) {
    this.deviceProvisioningService = serviceInstance;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // No slot is known for a system broadcast, so -1 tags the log lines.
    Integer phoneId = -1;
    SLogger.dbg("[DEVP]", phoneId, "onReceive", intent);

    try {
      if (context == null) {
        throw new IllegalStateException("received context is null");
      }

      String action = intent.getAction();

      if (Intent.ACTION_SHUTDOWN.equals(action)) {
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        int supportedModemCount = tm.getSupportedModemCount();
        for (int i = 0; i < supportedModemCount; i++) {
          deviceProvisioningService.OnShutdown(i);
        }
      }
    } catch (RuntimeException e) {
      // RuntimeExceptions, including the one thrown for a null context, are logged rather than
      // rethrown; one thrown by OnShutdown for a slot also skips the remaining slots.
      SLogger.dbg("[DEVP]", phoneId, e.getMessage(), LoggerTopic.ABNORMAL_EVENT);
    }
  }
}
