/*
 * Drives provisioning for one slot from a configuration document supplied outside the network
 * flow. start() reads a document that was persisted under the xDevProv/doc path and hands it to
 * the inherited adaptor. notifyEvent() takes either a replacement document or a set of
 * integer-keyed values carried by a telephony event, and forwards them the same way. The
 * mIsExternalConfigTransferred flag links these paths: start() refuses to run once it is set, both
 * document paths set it, and stop() clears it.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.external;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningCallback;
import com.bravelin.rcsservice.deviceprovisioning.ReasonCode;
import com.bravelin.rcsservice.deviceprovisioning.State;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;
import com.bravelin.rcsservice.util.telephony.TelephonyEventData;

import java.util.HashMap;
import java.util.Map;

public class CcmiExtConfig extends ExternalConfiguration {

    /**
     * Persistent configuration store for this slot; start() reads it once to fetch the stored
     * document.
     */
    private final IConfPersistAccessible mConfig;

    /**
     * Set once a document has been handed to the adaptor, so a second start() is refused until
     * stop() resets it.
     */
    private boolean mIsExternalConfigTransferred = false;

    public CcmiExtConfig(Context context, int slotId, DeviceProvisioningCallback listener) {
        super(context, slotId, listener);
        mConfig =
                IConfPersistManager.getInstance(context, slotId)
                        .getAccessInterface();
    }

    @Override
    public void start() {
        String message = "start";
        SLogger.dbg("[DEVP]", mSlotId, message);
        try {
            // A second start() without a stop() in between ends up here. The catch below reports
            // it to the listener as FAILED/ILLEGAL_STATE instead of throwing it to the caller.
            if (mIsExternalConfigTransferred) {
                throw new IllegalStateException("Already configuration document is provisioned.");
            }
            ConfPath configPath = new ConfPath.Builder().append("xDevProv").append("doc").build();
            // A missing value defaults to the empty string, so an absent document and an empty one
            // both fail the check below.
            String provisonedXml = mConfig.getStringValue(configPath, "");
            if (provisonedXml.isEmpty()) {
                throw new IllegalStateException("stored config is empty");
            }

            // State and flag are set before the transfer, so a later start() is refused even while
            // the adaptor is still handling this document.
            setState(State.PROVISIONING);
            mIsExternalConfigTransferred = true;
            mAdaptor.transferConfigurationDocument(provisonedXml, null);
        } catch (IllegalStateException e) {
            mListener.onProvisioningState(mSlotId, State.FAILED, ReasonCode.ILLEGAL_STATE,
                    e.getMessage());
        }
    }

    @Override
    public void notifyEvent(String event, Map callbacks) {
        String message = "notifyEvent";
        SLogger.dbg("[DEVP]", mSlotId, message);
        // Replacement-document event: the payload is the TelephonyEventData stored in callbacks
        // under the event name itself.
        if (event.equals("shannon.rcsservice.userequipment.provisioning.override_configuration")) {
            TelephonyEventData data = (TelephonyEventData) callbacks.get(event);
            if (data == null) {
                message = "overriding config is null";
                OnGenericFailed(message);
                return;
            }

            String newCcmiConfig = data.getString(
                    "shannon.rcsservice.userequipment.provisioning.data_new_configuration");
            if (StringUtil.isEmpty(newCcmiConfig)) {
                message = "config string is empty or null";
                OnGenericFailed(message);
                return;
            }

            // Unlike start(), this path does not check the flag, so an override replaces whatever
            // was transferred before.
            mIsExternalConfigTransferred = true;
            mAdaptor.transferConfigurationDocument(newCcmiConfig, null);

        } else if ("shannon.rcsservice.userequipment.provisioning.external_on_provisioning_changed"
                .equals(event)) {
            TelephonyEventData data = (TelephonyEventData) callbacks.get(event);
            if (data == null) {
                message = "extConfigs are null";
                OnGenericFailed(message);
                return;
            }
            Integer[] keys = data.
                    getIntegerArray("shannon.rcsservice.userequipment.provisioning.data_config_keys");
            Object[] values = data.
                    getObjectArray("shannon.rcsservice.userequipment.provisioning.data_config_values");
            Map<Integer, Object> extConfigs = new HashMap<>();
            // Keys and values are paired by index, stopping at the shorter array. For example, 3
            // keys with 2 values give 2 entries and the third key is dropped. A repeated key keeps
            // the later value.
            for (int i = 0; i < keys.length && i < values.length; i++) {
                message = "key:" + keys[i] + " value:" + values[i];
                SLogger.dbg("[DEVP]", mSlotId, message);
                extConfigs.put(keys[i], values[i]);
            }

            // This object is passed as the listener, so the adaptor's reply comes back through
            // onResponseReceived().
            mAdaptor.transferConfiguration(extConfigs, this);

        } else {
            message = "This event cannot be handled by this mechanism:" + event;
            OnGenericFailed(message);
        }
    }

    @Override
    public void stop() {
        // Clearing the flag before the base stop lets the next start() read the stored document
        // again.
        mIsExternalConfigTransferred = false;
        super.stop();
    }

    @Override
    public String toDumpString() {
        String buff = super.toDumpString() +
                "[IsExternalConfigTransferred="
                + mIsExternalConfigTransferred + "]";
        return buff;
    }

    @Override
    public void onResponseReceived() {
        String message = "external provisioning is completed";
        // The state is reported unchanged, so the listener sees whatever the base class holds,
        // such as PROVISIONING after start().
        mListener.onProvisioningState(mSlotId, getState(), ReasonCode.UNSPECIFIED, message);
    }
}
