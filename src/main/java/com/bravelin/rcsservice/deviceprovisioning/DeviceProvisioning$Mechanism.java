package com.bravelin.rcsservice.deviceprovisioning;

import com.bravelin.rcsservice.log.SLogger;

public enum DeviceProvisioning$Mechanism {
  /**
   * These values are lookup keys. They must stay unique because the first match wins.
   */
  DEFAULT_CONFIGURATION(0),
  SERVICE_PROVIDER_DEVICE_CONFIGURATION(1),
  EXTERNAL_CONFIGURATION(2);

  int mDefaultConfigurationValue;

  DeviceProvisioning$Mechanism(int defaultConfigurationValue) {
    mDefaultConfigurationValue = defaultConfigurationValue;
  }

  /**
   * An unknown value falls back to DEFAULT_CONFIGURATION instead of failing. For example, 5 gives
   * DEFAULT_CONFIGURATION and 2 gives EXTERNAL_CONFIGURATION.
   */
  static DeviceProvisioning$Mechanism fromDefaultConfigurationValue(int slotId, int defaultConfigurationValue) {
    SLogger.dbg(
        "[DEVP]", slotId, "fromDefaultConfigurationValue, value: " + defaultConfigurationValue);
    DeviceProvisioning$Mechanism configuration = DEFAULT_CONFIGURATION;
    for (DeviceProvisioning$Mechanism element : values()) {
      if (element.getDefaultConfigurationValue() == defaultConfigurationValue) {
        configuration = element;
        break;
      }
    }
    return configuration;
  }

  public int getDefaultConfigurationValue() {
    return mDefaultConfigurationValue;
  }
}
