/*
 * Base for the provisioning mechanisms of one SIM slot. It keeps the context, the slot id, a
 * callback for state reports and a current State that starts at IDLE, and registers itself with
 * the logger monitor so that toDumpString can be traced. Subclasses supply start, stop, their
 * forced and by-user forms, and destroy; recover and notifyEvent do nothing unless overridden. The
 * nested Mechanism enum maps a configured integer to one of three mechanisms.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import android.content.Context;

import com.bravelin.rcsservice.log.LoggerModule;
import com.bravelin.rcsservice.log.LoggerMonitor;
import com.bravelin.rcsservice.log.Traceable;

import java.util.Map;
import com.bravelin.rcsservice.log.SLogger;

public abstract class DeviceProvisioning implements Traceable {
  protected static final String TAG = "[DEVP]";
  protected Context mContext;
  public int mSlotId;
  public DeviceProvisioningCallback mListener;
  protected State mState;

  public DeviceProvisioning(Context context, int slotId, DeviceProvisioningCallback listener) {
    mContext = context;
    mSlotId = slotId;
    mListener = listener;
    mState = State.IDLE;
    LoggerMonitor.getInstance(LoggerModule.getCategoryFromTag(TAG)).getContainer(mSlotId)
        .traceParameter(getClass().getSimpleName(), this);
  }

  /**
   * getState and setState synchronize on this object, so a state set on one thread is seen by
   * readers on another.
   */
  public synchronized State getState() {
    return mState;
  }

  public synchronized void setState(State state) {
    mState = state;
  }

  public abstract void start();

  public abstract void startForced();

  public abstract void startByUser();

  public abstract void stop();

  public abstract void stopByUser();

  public abstract void destroy();

  public void recover() {}

  public void notifyEvent(String eventName, Map<String, Object> data) {}

  /**
   * A failure a subclass reports this way reaches the callback as FAILED with ReasonCode
   * UNSPECIFIED and the given text; mState itself is left unchanged.
   */
  protected void OnGenericFailed(String reason) {
    mListener.onProvisioningState(mSlotId, State.FAILED, ReasonCode.UNSPECIFIED, reason);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName();
  }

  @Override
  public String toDumpString() {
    String s = "";
    s +=
        "["
            + "mSlotId="
            + mSlotId
            + "]"
            + "["
            + "mState="
            + mState
            + "]"
            + "";
    return s;
  }

    public enum Mechanism {
      DEFAULT_CONFIGURATION(0),
      SERVICE_PROVIDER_DEVICE_CONFIGURATION(1),
      EXTERNAL_CONFIGURATION(2);

      int mDefaultConfigurationValue;

      Mechanism(int defaultConfigurationValue) {
        mDefaultConfigurationValue = defaultConfigurationValue;
      }

      /**
       * Returns the first constant whose value matches and falls back to DEFAULT_CONFIGURATION
       * otherwise; for example 1 gives SERVICE_PROVIDER_DEVICE_CONFIGURATION, while 7 or -1 gives
       * DEFAULT_CONFIGURATION.
       */
      static DeviceProvisioning.Mechanism fromDefaultConfigurationValue(int slotId, int defaultConfigurationValue) {
        SLogger.dbg(
            "[DEVP]", slotId, "fromDefaultConfigurationValue, value: " + defaultConfigurationValue);
        DeviceProvisioning.Mechanism configuration = DEFAULT_CONFIGURATION;
        for (DeviceProvisioning.Mechanism element : values()) {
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
}
