/*
 * Runs RCS device provisioning for one slot through the GSMA auto-configuration mechanism;
 * CcmiDeviceConfiguration extends it. The start, stop and user entry points check preconditions
 * through checkStartingAvailable() or checkAutoConfigurationPrepared(), which throw
 * IllegalStateException, and each caller turns that exception into a FAILED/ILLEGAL_STATE report
 * to the listener. notifyEvent() handles two events itself: it forwards externally pushed
 * key/value configuration to the adaptor and reads the carrier's use_acs_for_rcs_bool setting.
 * Every other event goes to the AutoConfiguration. The platform-ACS flag starts false, so start
 * requests fail until a carrier-config event or another caller of setPlatformAcsEnabled sets it.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma;

import android.content.Context;

import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioning;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningCallback;
import com.bravelin.rcsservice.deviceprovisioning.ReasonCode;
import com.bravelin.rcsservice.deviceprovisioning.State;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfiguration;
import com.bravelin.rcsservice.interfaces.network.adaptor.config.IConfigNetworkListener;
import com.bravelin.rcsservice.interfaces.network.adaptor.config.IConfigurationAdaptor;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.telephony.TelephonyEventData;

import java.util.HashMap;
import java.util.Map;

public class ServiceProviderDeviceConfiguration extends DeviceProvisioning
        implements IConfigNetworkListener {

    /**
     * MNO specify control for turning on/off ACS mechanism
     */
    private static final String KEY_USE_ACS_FOR_RCS_BOOL =
            "use_acs_for_rcs_bool";

    /**
     * Can be replaced through setAutoConfiguration(); the subclass swaps in an instance it has
     * configured.
     */
    private AutoConfiguration mAutoConfiguration;
    /**
     * Adaptor that receives externally pushed key/value configuration.
     */
    private final IConfigurationAdaptor mAdaptor;
    /**
     * Holds the carrier's use_acs_for_rcs_bool; it is read and written only through the
     * synchronized accessors below.
     */
    private boolean mIsPlatformAcsEnabled;

    public ServiceProviderDeviceConfiguration(Context context, int slotId,
            DeviceProvisioningCallback listener)
            throws RcsProfileIllegalStateException {
        super(context, slotId, listener);
        IRcsProfileManager manager = IRcsProfileManager.getInstance(mContext, slotId);
        mAutoConfiguration = manager.getProfile().getDeviceProvisioningRule().getAutoConfiguration(context, slotId, new AutoConfigurationCallback(this));
        mAdaptor = IConfigurationAdaptor.getInstance(mContext, mSlotId);
    }

    @Override
    public void start() {
        try {
            // checkStartingAvailable() never returns false: it returns true or throws, so the
            // catch below is the only failure path.
            if (checkStartingAvailable()) {
                // The state is set to PROVISIONING before the mechanism starts, so a second start
                // while it runs is rejected by checkStartingAvailable().
                setState(State.PROVISIONING);
                mAutoConfiguration.start();
            }
        } catch (IllegalStateException e) {
            mListener.onProvisioningState(mSlotId, State.FAILED, ReasonCode.ILLEGAL_STATE,
                    "Start," + e.getMessage());

        }
    }

    @Override
    public void startForced() {
        try {
            if (checkStartingAvailable()) {
                setState(State.PROVISIONING);
                mAutoConfiguration.startForced();
            }
        } catch (IllegalStateException  e) {
            mListener.onProvisioningState(mSlotId, State.FAILED, ReasonCode.ILLEGAL_STATE,
                    "Start forced," + e.getMessage());
        }
    }

    @Override
    public void startByUser() {
        try {
            if (checkStartingAvailable()) {
                setState(State.PROVISIONING);
                mAutoConfiguration.startByUser();
            }
        } catch (IllegalStateException e) {
            mListener.onProvisioningState(mSlotId, State.FAILED, ReasonCode.ILLEGAL_STATE,
                    "Start by user," + e.getMessage());
        }
    }

    /**
     * @throws IllegalStateException when Platform-Acs is disabled
     */
    protected boolean checkStartingAvailable() throws IllegalStateException {
        // The checks run in this order: platform switch, then no run in progress, then an
        // AutoConfiguration present. For example, with ACS enabled and state PROVISIONING, the
        // in-progress message is thrown.
        if (isPlatformAcsEnabled()) {
            if (getState() != State.PROVISIONING) {
                return checkAutoConfigurationPrepared();
            } else {
                throw new IllegalStateException("provisioning is working in progress...");
            }
        } else {

            throw new IllegalStateException("USE_ACS_FOR_RCS_BOOL is false: " +
                    "Platform disabled triggering service provider device configuration for RCS");
        }
    }

    /**
     * @throws IllegalStateException when AutoConfiguration is not prepared
     */
    private boolean checkAutoConfigurationPrepared() throws IllegalStateException {
        if (mAutoConfiguration != null) {
            return true;
        } else {
            throw new IllegalStateException("auto configuration is not prepared");
        }
    }

    @Override
    public void stop() {
        try {
            // Stopping needs neither platform ACS nor any particular state, only an
            // AutoConfiguration instance.
            if (checkAutoConfigurationPrepared()) {
                mAutoConfiguration.stop();
            }
        } catch (IllegalStateException e) {
            mListener.onProvisioningState(mSlotId, State.FAILED, ReasonCode.ILLEGAL_STATE,
                    "Stop," + e.getMessage());
        }
    }

    @Override
    public void stopByUser() {
        try {
            if (checkAutoConfigurationPrepared()) {
                mAutoConfiguration.stopByUser();
            }
        } catch (IllegalStateException e) {
            mListener.onProvisioningState(mSlotId, State.FAILED, ReasonCode.ILLEGAL_STATE,
                    "Stop by user," + e.getMessage());
        }
    }

    @Override
    public void notifyEvent(String event,  Map callbacks) {
        try {
            // Every event, including the two handled here, requires an AutoConfiguration to be
            // present.
            if (checkAutoConfigurationPrepared()) {

                if ("shannon.rcsservice.userequipment.provisioning.external_on_provisioning_changed"
                        .equals(event)) {
                    TelephonyEventData data = (TelephonyEventData) callbacks.get(event);
                    if (data == null) {
                        String message = "extConfigs are null";
                        OnGenericFailed(message);
                        return;
                    }

                    Integer[] keys = data.getIntegerArray(
                            "shannon.rcsservice.userequipment.provisioning.data_config_keys");
                    Object[] values = data.getObjectArray(
                            "shannon.rcsservice.userequipment.provisioning.data_config_values");
                    Map<Integer, Object> extConfigs = new HashMap<>();
                    // Keys and values are paired by index up to the shorter array. Extra entries
                    // are dropped, and a repeated key keeps the later value.
                    for (int i = 0; i < keys.length && i < values.length; i++) {
                        String message =
                                "key:" + keys[i] + " value:" + values[i];
                        SLogger.dbg("[DEVP]", mSlotId, message);
                        extConfigs.put(keys[i], values[i]);
                    }

                    String message = "stored value count:" + extConfigs.size();
                    SLogger.dbg("[DEVP]", mSlotId, message);
                    // This object goes in as the IConfigNetworkListener for the transfer.
                    mAdaptor.transferConfiguration(extConfigs, this);

                } else if ("shannon.rcsservice.userequipment.ue.platform_carrier_config_changed"
                        .equals(event)) {
                    TelephonyEventData data = (TelephonyEventData) callbacks.get(event);
                    // A missing payload is not an error here: the flag stays as it was and the
                    // report below is still sent.
                    if (data != null) {
                        String[] keys = data.getStringArray(
                                "shannon.rcsservice.userequipment.provisioning.data_config_keys");
                        Object[] values = data.getObjectArray(
                                "shannon.rcsservice.userequipment.provisioning.data_config_values");
                        // The scan stops at the first use_acs_for_rcs_bool entry. Its value is
                        // cast to Boolean, so a non-Boolean value throws ClassCastException and a
                        // null one throws NullPointerException; the RuntimeException catch reports
                        // both.
                        for (int i = 0; i < keys.length && i < values.length; i++) {

                            if (KEY_USE_ACS_FOR_RCS_BOOL.equals(keys[i])) {
                                boolean value = (Boolean) values[i];
                                setPlatformAcsEnabled(value);
                                break;
                            }
                        }
                    }

                    String message = "platform config is processed [KEY_USE_ACS_FOR_RCS_BOOL:"
                            + isPlatformAcsEnabled() + "]";
                    // Reported with State.UNSPECIFIED, showing the flag value after processing.
                    mListener.onProvisioningState(mSlotId, State.UNSPECIFIED,
                            ReasonCode.UNSPECIFIED, message);
                } else {
                    mAutoConfiguration.notifyEvent(event, callbacks);
                }
            }
        } catch (IllegalStateException e) {
            mListener.onProvisioningState(mSlotId, State.FAILED, ReasonCode.ILLEGAL_STATE,
                    "notifyEvent," + e.getMessage());
        } catch (RuntimeException e) {
            // Other runtime errors, such as a failed cast, are reported as FAILED with an
            // UNSPECIFIED reason.
            mListener.onProvisioningState(mSlotId, State.FAILED, ReasonCode.UNSPECIFIED,
                    "notifyEvent," + e.getMessage());
        }
    }

    @Override
    public void destroy() {
        String message = "destroy";
        SLogger.dbg("[DEVP]", mSlotId, message);
        // A missing instance is only logged; nothing is destroyed.
        if (mAutoConfiguration == null) {
            message = "Mechanism cannot be destroyed. ignore";
            SLogger.dbg("[DEVP]", mSlotId, message);
        } else {
            mAutoConfiguration.destroy();
        }
    }

    @Override
    public void recover() {
        String message = "recover";
        SLogger.dbg("[DEVP]", mSlotId, message);
        if (mAutoConfiguration == null) {
            message = "Mechanism cannot be clean. ignore";
            SLogger.dbg("[DEVP]", mSlotId, message);
        } else {
            mAutoConfiguration.recover();
            // The state returns to IDLE only when there was a mechanism to recover; otherwise it
            // is left unchanged.
            setState(State.IDLE);
        }
    }

    @Override
    public void onResponseReceived() {
        String message = "external provisioning changed response received";
        SLogger.dbg("[DEVP]", mSlotId, message);
        // Reports the current state with an empty message.
        mListener.onProvisioningState(mSlotId, getState(), ReasonCode.UNSPECIFIED, "");
    }

    /**
     * Status updates from the adaptor are ignored.
     */
    @Override
    public void onStatusReceived() {
    }

    protected AutoConfiguration getAutoConfiguration() {
        return mAutoConfiguration;
    }

    public void setAutoConfiguration(AutoConfiguration autoConfig) {
        mAutoConfiguration = autoConfig;
    }

    /**
     * Synchronized so that a flag set from an event thread is visible to start calls made on other
     * threads.
     */
    protected synchronized boolean isPlatformAcsEnabled() {
        return mIsPlatformAcsEnabled;
    }

    protected synchronized void setPlatformAcsEnabled(boolean isPlatformAcsEnabled) {
        mIsPlatformAcsEnabled = isPlatformAcsEnabled;
    }

    @Override
    public String toDumpString() {
        String buff = super.toDumpString() +
                "[isPlatformAcsEnabled=" + isPlatformAcsEnabled() + "]";
        return buff;
    }
}
