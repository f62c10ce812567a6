/*
 * Follows SIM and user-equipment telephony events for one slot and feeds the results to the owning
 * RcsRegistrationImpl. SIM state-change events for this slot become SimStateTracker states, and
 * the tracker callbacks set the parent's ISIM-loaded flag: false on eject or disable, true once
 * the SIM is enabled and its records are loaded, unless the flag is already set. User-equipment
 * events are reposted to ShannonRcsService's inner handler; for this slot, carrier-config changes
 * pass key and value arrays to the parent, while the default-data available and losing events are
 * only logged. SMS and call events are ignored.
 */
package com.bravelin.rcsservice.registration;

import android.os.Handler;

import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.ITelephonyProxy;
import com.bravelin.rcsservice.util.telephony.SimStateTracker;
import com.bravelin.rcsservice.util.telephony.TelephonyEvent;
import com.bravelin.rcsservice.util.telephony.TelephonyEventData;

/**
 * A listener of {@link ITelephonyProxy} to handle SIM event
 *
 */
class TelephonyProxyListener implements ITelephonyProxy {
    /**
     * The slot this listener answers for; events carrying another slot id are dropped.
     */
    int mSlotId;
    final RcsRegistrationImpl mParent;
    private final SimStateTracker mSimStateTracker;

    TelephonyProxyListener(int slotId, RcsRegistrationImpl parent) {
        mSlotId = slotId;
        mParent = parent;

        mSimStateTracker = new SimStateTracker(new SimStateTracker.Callback() {
            @Override
            public void onSimEjected() {
                mParent.setIsISimAppLoaded(false);
            }

            @Override
            public void onSimDisabled() {
                mParent.setIsISimAppLoaded(false);
            }

            @Override
            public void onEnabledAndIccRecordsLoaded() {
                // A repeated loaded notification leaves the flag as it is and only logs.
                if (mParent.isISimAppLoaded()) {
                    SLogger.dbg("[SHAN]", mSlotId, "SIM is already LOADED. Ignore.");
                } else {
                    mParent.setIsISimAppLoaded(true);
                }
            }

            @Override
            public void onUnexpectedEvent(TelephonyEvent.Sim.State prevState, TelephonyEvent.Sim.State newState) {
                SLogger.dbg("[SHAN]", mSlotId, "Unexpected: Previous State[" + prevState + "]" + "/Received State:[" + newState + "]");
            }
        });
    }

    @Override
    public void onSimEvent(TelephonyEvent anEvent) {
        if (anEvent == null) {
            SLogger.dbg("[SHAN]", mSlotId, "ITelephonyProxy, onSimEvent with null param");
        } else {
            if ("shannon.rcsservice.userequipment.sim.e_simStateChanged".equals(anEvent.getName())) {
                SLogger.dbg("[SHAN]", mSlotId, "ITelephonyProxy, onSimEvent data slotId: " + anEvent.getData().getInteger("shannon.rcsservice.userequipment.ed_slotId"));
                Integer slotId = anEvent.getData().getInteger("shannon.rcsservice.userequipment.ed_slotId");
                // Only events for this listener's slot move the tracker; a missing state name
                // leaves it unchanged.
                if (slotId == mSlotId) {
                    String simStateName = anEvent.getData().getString("shannon.rcsservice.userequipment.sim.ed_simState");
                    if (simStateName != null) {
                        // The name must match a TelephonyEvent.Sim.State constant exactly, because
                        // valueOf throws IllegalArgumentException for any other string.
                        TelephonyEvent.Sim.State simState = TelephonyEvent.Sim.State.valueOf(simStateName);
                        mSimStateTracker.setState(simState);
                    }
                }
            }
        }
    }

    @Override
    public void onUserEquipmentEvent(TelephonyEvent anEvent) {
        // The handler is null until ShannonRcsService is initialized, and the event is then
        // dropped with a log; otherwise handling moves to the handler's thread instead of the
        // caller's.
        final Handler innerHandler = ShannonRcsService.getInnerHandler();
        if (innerHandler == null) {
            SLogger.dbg("[SHAN]", mSlotId, "ShannonRcsService is not initialized", LoggerTopic.ABNORMAL_EVENT);
        } else {
            innerHandler.post(() -> onUserEquipmentEventInternal(anEvent));
        }
    }

    private void onUserEquipmentEventInternal(TelephonyEvent anEvent) {
        SLogger.dbg("[SHAN]", mSlotId, "ITelephonyProxy, onUserEquipmentEventInternal");
        if (anEvent == null) {
            SLogger.dbg("[SHAN]", mSlotId, "ITelephonyProxy, event is null");
        } else {
            TelephonyEventData eventData = anEvent.getData();
            // Missing event data and a missing slot id both drop the event, because the slot check
            // needs a non-null id.
            Integer slotId = eventData == null ? null : eventData.getInteger("shannon.rcsservice.userequipment.ed_slotId");
            if (slotId != null && slotId == mSlotId) {
                if ("shannon.rcsservice.userequipment.ue.default_data_on_available".equals(anEvent.getName())) {
                    SLogger.dbg("[SHAN]", mSlotId, "ITelephonyProxy, shannon.rcsservice.userequipment.ue.default_data_on_available");
                } else if ("shannon.rcsservice.userequipment.ue.default_data_on_losing".equals(anEvent.getName())) {
                    SLogger.dbg("[SHAN]", mSlotId, "ITelephonyProxy, shannon.rcsservice.userequipment.ue.default_data_on_losing");
                } else if ("shannon.rcsservice.userequipment.ue.platform_carrier_config_changed".equals(anEvent.getName())) {
                    TelephonyEventData data = anEvent.getData();
                    if (data != null) {
                        // Keys and values come from two separate entries of the same event data
                        // and are handed to the parent together.
                        String[] rcsConfigKeys = data.getStringArray("shannon.rcsservice.userequipment.provisioning.data_config_keys");
                        Object[] rcsConfigValues = data.getObjectArray("shannon.rcsservice.userequipment.provisioning.data_config_values");
                        mParent.onCarrierConfigReceived(rcsConfigKeys, rcsConfigValues);
                    }
                }
            }
        }
    }

    @Override
    public void onSmsEvent(TelephonyEvent event) {

    }

    @Override
    public void onCallEvent(TelephonyEvent event) {

    }

    @Override
    public String toString() {
        // Made of the tag, the simple class name and Object's hashCode, which this class does not
        // override.
        return "[SHAN]" + this.getClass().getSimpleName()
                + "(" + hashCode() + ")";
    }
}
