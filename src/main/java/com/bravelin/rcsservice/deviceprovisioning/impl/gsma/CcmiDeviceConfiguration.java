/*
 * Adds a client-activation gate to the service-provider auto-configuration flow. An override event
 * carries the RCS version, the profile version, the client vendor and version, and an activation
 * flag. The handler builds a fresh AutoConfiguration from the profile's provisioning rule, applies
 * those values, turns RCS on in it when the client is activated, and installs it in the parent.
 * Starting is allowed only while mIsClientActivated is true, so the override event has to arrive
 * before any start. Both stop paths clear the flag, and events this class does not recognise go to
 * the parent handler.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma;

import android.content.Context;

import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningCallback;
import com.bravelin.rcsservice.deviceprovisioning.ReasonCode;
import com.bravelin.rcsservice.deviceprovisioning.State;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfiguration;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.telephony.TelephonyEventData;

import java.util.Map;

public class CcmiDeviceConfiguration extends ServiceProviderDeviceConfiguration {

    private static final String TAG = "[DEVP]";

    /**
     * The default RCS messaging application
     */
    private static final int DEFAULT_SMS_APP_IS_RCS_MESSAGING_CLIENT = 1;
    /**
     * Value passed to setDefaultSmsApp when the user turns RCS off.
     */
    private static final int DEFAULT_SMS_APP_IS_NOT_RCS_MESSAGING_CLIENT = 2;

    /**
     * Set only from the override event; read by checkStartingAvailable() and cleared by stop() and
     * stopByUser().
     */
    private boolean mIsClientActivated;

    public CcmiDeviceConfiguration(Context context, int slotId,
            DeviceProvisioningCallback listener) throws RcsProfileIllegalStateException {
        super(context, slotId, listener);
    }

    @Override
    public void notifyEvent(String event,  Map callbacks) {
        SLogger.dbg(TAG, mSlotId, "notifyEvent");
        if ("shannon.rcsservice.userequipment.provisioning.override_auto_config_client_properties"
                .equals(event)) {
            SLogger.dbg(TAG, mSlotId, "override auto-config client properties");
            try {
                // The payload sits in callbacks under the event name. A missing payload raises
                // IllegalArgumentException, which the RuntimeException catch below reports as a
                // generic failure.
                TelephonyEventData data = (TelephonyEventData) callbacks.get(event);
                if (data == null) {
                    throw new IllegalArgumentException("mandatory properties are null");
                }
                String rcsVersion = data.getString(
                        "shannon.rcsservice.userequipment.provisioning.data_rcs_version");
                String rcsProfileVersion = data.getString(
                        "shannon.rcsservice.userequipment.provisioning.data_rcs_profile_version");
                String rcsClientVendor = data.getString(
                        "shannon.rcsservice.userequipment.provisioning.data_rcs_client_vendor");
                String rcsClientVersion = data.getString(
                        "shannon.rcsservice.userequipment.provisioning.data_rcs_client_version");
                // The flag is stored before the profile lookup, so it keeps the new value even if
                // building the AutoConfiguration fails below.
                mIsClientActivated = data.getBoolean(
                        "shannon.rcsservice.userequipment.provisioning.data_rcs_client_activated");

                IRcsProfileManager manager = IRcsProfileManager.getInstance(mContext, mSlotId);
                // A new AutoConfiguration replaces the one created in the parent constructor, and
                // its callback is bound to this object.
                AutoConfiguration autoConfig = manager.getProfile().getDeviceProvisioningRule().getAutoConfiguration(mContext, mSlotId, new AutoConfigurationCallback(this));
                autoConfig.setRcsVersion(rcsVersion);
                autoConfig.setRcsProfileVersion(rcsProfileVersion);
                autoConfig.setClientInformation(rcsClientVendor, rcsClientVersion);
                // The default SMS app is always marked as the RCS client here, whatever the
                // activation flag says.
                autoConfig.setDefaultSmsApp(DEFAULT_SMS_APP_IS_RCS_MESSAGING_CLIENT);

                // OnRcsTurnedOn runs before setAutoConfiguration, so the instance is already
                // switched on when the parent starts using it.
                if (mIsClientActivated) {
                    autoConfig.OnRcsTurnedOn();
                }
                setAutoConfiguration(autoConfig);

                String logs = "RcsVersion:" + rcsVersion
                        + ", RcsProfileVersion:" + rcsProfileVersion
                        + ", ClientVendor:" + rcsClientVendor
                        + ", ClientVersion:" + rcsClientVersion
                        + ", isClientActivated:" + mIsClientActivated;

                // The state is reported unchanged, with the applied values as the message.
                mListener.onProvisioningState(mSlotId, getState(), ReasonCode.UNSPECIFIED, logs);
            } catch (IllegalStateException | RcsProfileIllegalStateException e) {
                // Profile lookup failures and state errors become FAILED/ILLEGAL_STATE, and the
                // installed AutoConfiguration is left as it was.
                mListener.onProvisioningState(mSlotId, State.FAILED, ReasonCode.ILLEGAL_STATE, e.getMessage());
            } catch (RuntimeException e) {
                // NullPointer may occur with invalid parameters ((TelephonyEventData)data)
                OnGenericFailed(e.getMessage());
            }
        } else {
            super.notifyEvent(event, callbacks);
        }
    }

    @Override
    protected boolean checkStartingAvailable() throws IllegalStateException {
        // The parent's checks (platform ACS enabled, no run in progress, AutoConfiguration
        // present) run only when the client is activated. Otherwise the exception goes to the
        // parent's start methods, which report it as FAILED.
        if (mIsClientActivated) {
            return super.checkStartingAvailable();
        }
        throw new IllegalStateException("Client is not activated");
    }

    @Override
    public void stop() {
        SLogger.dbg(TAG, mSlotId, "stop");
        // Make false locally. This flag will be referred on checkStartingAvailable later.
        mIsClientActivated = false;
        super.stop();
    }

    @Override
    public void stopByUser() {
        String message = "stopByUser";
        SLogger.dbg(TAG, mSlotId, message);
        try {
            // Check client already deactivated. If yes, do nothing.
            if (!mIsClientActivated) {
                // A repeated stopByUser() ends up here and is reported as FAILED instead of being
                // forwarded again.
                throw new IllegalStateException("RCS is already turned off");
            }
            // Protect from notifying rcs-turned on when notifying the rcs-turned off.
            mIsClientActivated = false;
            // This runs before super.stopByUser(), so the AutoConfiguration already holds the
            // not-RCS-client value when it handles the user stop.
            getAutoConfiguration().setDefaultSmsApp(DEFAULT_SMS_APP_IS_NOT_RCS_MESSAGING_CLIENT);

            super.stopByUser();
        } catch (IllegalStateException e) {
            mListener.onProvisioningState(mSlotId, State.FAILED, ReasonCode.ILLEGAL_STATE,
                    e.getMessage());
        }
    }

    @Override
    public String toDumpString() {
        String buff = super.toDumpString() +
                "[isClientActivated=" + mIsClientActivated + "]";
        return buff;
    }
}
