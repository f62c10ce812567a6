/*
 * Turns telephony proxy callbacks into per-slot provisioning actions on the parent service. SIM
 * events go through a SimStateTracker kept for each slot. Its callback stops and releases the slot
 * on eject, registers an IMS service-state listener and initializes the slot on load, and stops
 * the slot when it is disabled. Data SMS and factory-reset events are wrapped in a notify-event
 * task. That task is handed to the slot's task moderator while the parent's mSelectedMechanisms
 * lock is held. Default-data changes set the parent's connectivity flag and then start or stop the
 * slot. Carrier-config changes are forwarded, and call events are ignored.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import android.content.Context;
import android.telephony.SubscriptionManager;

import com.bravelin.rcsservice.interfaces.profile.IRcsProfile;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxy;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.telephony.ITelephonyProxy;
import com.bravelin.rcsservice.util.telephony.SimStateTracker;
import com.bravelin.rcsservice.util.telephony.TelephonyEvent;
import com.bravelin.rcsservice.util.telephony.TelephonyEventData;

import java.util.Hashtable;
import java.util.List;

class DeviceProvisioningServiceTelephonyProxyListener implements ITelephonyProxy {

    final Context mContext;

    final DeviceProvisioningService mParent;

    /**
     * Keyed by slot id. A tracker is created lazily on the first SIM event for that slot and is
     * never removed here, so each slot's tracker keeps its state from one event to the next.
     */
    private final Hashtable<Integer, SimStateTracker> mSimStateTrackers;

    /**
     * One field shared by all slots: set only while null on a LOADED callback, cleared on eject
     * of the slot that registered it, so at most one listener is registered at a time.
     */
    ImsServiceStateListener mImsListener;

    /** Slot whose proxy holds mImsListener. */
    private int mImsListenerPhoneId = SubscriptionManager.INVALID_SIM_SLOT_INDEX;

    public DeviceProvisioningServiceTelephonyProxyListener(
            Context context, DeviceProvisioningService parent) {
        mContext = context;
        mParent = parent;
        mSimStateTrackers = new Hashtable<>();
    }

    @Override
    public void onSimEvent(TelephonyEvent event) {
        if (event.hasData()) {
            TelephonyEventData data = event.getData();
            Integer subId = data.getInteger("shannon.rcsservice.userequipment.sim.ed.subscriptionId");
            Integer slotId = data.getInteger("shannon.rcsservice.userequipment.ed_slotId");
            // Unboxing happens here, so if getInteger yields null for a missing slot id, this
            // throws NullPointerException before any tracker is touched.
            final int phoneId = slotId;
            // Enum.valueOf throws IllegalArgumentException for a string that names no State
            // constant, and NullPointerException for null.
            TelephonyEvent.Sim.State simState
                    = TelephonyEvent.Sim.State.valueOf(data.getString("shannon.rcsservice.userequipment.sim.ed_simState"));

            // Because computeIfAbsent builds the callback only once per slot, its captured key and
            // phoneId always equal that slot. setState then passes every new state to the tracker
            // that already exists.
            mSimStateTrackers.computeIfAbsent(slotId, key -> new SimStateTracker(new SimStateTracker.Callback() {
                @Override
                public void onSimEjected() {
                    SLogger.dbg("[DEVP]", key, "onSimEvent ABSENT received");

                    try {
                        // If no profile was ever prepared for the slot, the lookup throws. Only
                        // the SIM-change policy is then skipped; stop and release below still run.
                        IRcsProfile profile = IRcsProfileManager.getInstance(mContext, key).getProfile();
                        profile.getDeviceProvisioningRule().applySimChangePolicy();
                    } catch (RcsProfileIllegalStateException e) {
                        SLogger.dbg("[DEVP]", key, "onSimEvent, profile is null - never prepared configuration. ignore.");
                    }

                    mParent.stop(key);
                    mParent.release(key);

                    // If this slot registered the listener, it is removed from this slot's proxy
                    // and the field is cleared, so the next LOADED registers a new one.
                    if (mImsListener != null && mImsListenerPhoneId == phoneId) {
                        IRcsServiceProxy.getInstance(phoneId).removeListener(mImsListener);
                        mImsListener = null;
                    }
                }

                @Override
                public void onUnexpectedEvent(TelephonyEvent.Sim.State from, TelephonyEvent.Sim.State to) {
                    // ignore
                }

                @Override
                public void onEnabledAndIccRecordsLoaded() {
                    SLogger.dbg("[DEVP]", key, "onSimEvent LOADED received");

                    try {
                        IRcsProfile profile = IRcsProfileManager.getInstance(mContext, key).getProfile();
                        // The field is shared across slots. Example: slot 0 LOADED registers with
                        // phoneId 0, then slot 1 LOADED finds the field non-null and registers
                        // nothing. After slot 0 ejects and clears it, the next LOADED on either
                        // slot registers again.
                        if (mImsListener == null) {
                            // IMS listener is registered when the first LOADED is delivered.
                            mImsListener = new ImsServiceStateListener(
                                    phoneId, profile.getDeviceProvisioningRule(), mParent);
                            IRcsServiceProxy.getInstance(phoneId).addListener(mImsListener);
                            // Recorded after addListener so that eject compares against the slot
                            // whose proxy actually holds the listener.
                            mImsListenerPhoneId = phoneId;
                        }
                    } catch (RcsProfileIllegalStateException e) {
                        // No listener is registered when the profile lookup fails, but initialize
                        // below still runs.
                        SLogger.dbg("[DEVP]", key, "onSimEvent, check listener order");
                    }
                    mParent.initialize(key);
                }

                @Override
                public void onSimDisabled() {
                    // Unlike eject, a disable only stops the slot. It neither releases the slot
                    // nor removes the IMS listener.
                    mParent.stop(key);
                }
            })).setState(simState);

        } else {
            // Without data there is no slot id, so the log uses the invalid slot index.
            SLogger.dbg("[DEVP]", SubscriptionManager.INVALID_SIM_SLOT_INDEX, "onSimEvent, no TelephonyEvent");
        }
    }

    @Override
    public void onSmsEvent(TelephonyEvent event) {
        // A null event is ignored silently. Of the SMS events, only one name is handled; the
        // others are just logged.
        if (event != null) {
            String eventName = event.getName();
            if ("shannon.rcsservice.userequipment.sms.e_dataSmsReceived".equals(eventName)) {
                SLogger.dbg("[DEVP]", SubscriptionManager.INVALID_SIM_SLOT_INDEX, "onSmsEvent, target event: " + eventName);

                if (event.hasData()) {
                    TelephonyEventData data = event.getData();
                    Integer slotId = data.getInteger("shannon.rcsservice.userequipment.ed_slotId");
                    final int phoneId = slotId;

                    // The parent's mechanism map stays locked while the mechanism is read, the
                    // task is built and the task is loaded. Code that locks the same map cannot
                    // change the slot's mechanism in between.
                    synchronized (mParent.mSelectedMechanisms) {
                        DeviceProvisioning dp = mParent.mSelectedMechanisms.get(phoneId);
                        if (dp == null) {
                            SLogger.dbg("[DEVP]", slotId, "onSmsEvent, mechanism is null for phoneId[" + phoneId + "]. ignore");
                            return;
                        }
                        // build returns the base task type, so the cast is needed to call
                        // setEvent. The parent's listener list for the slot is passed as a raw
                        // List.
                        DevProvTaskNotifyEvent notifyEvent = (DevProvTaskNotifyEvent) DeviceProvisioningTaskFactory.get()
                                .build(DeviceProvisioningTaskFactory.TASK_NOTIFY_EVENT,
                                        phoneId, dp, (List) mParent.mListeners.get(phoneId));
                        notifyEvent.setEvent(event);

                        DeviceProvisioningTaskModerator taskModerator = mParent.mTaskModerators.get(phoneId);
                        // With no moderator for the slot, the built task is simply discarded.
                        if (taskModerator == null) {
                            SLogger.dbg("[DEVP]", slotId, "TaskModerator is not prepared. Check SIM state");
                        } else {
                            taskModerator.load(notifyEvent);
                        }
                    }
                }

            } else {
                SLogger.dbg("[DEVP]", SubscriptionManager.INVALID_SIM_SLOT_INDEX, "onSmsEvent, No target event: " + eventName);
            }
        }
    }

    @Override
    public void onCallEvent(TelephonyEvent event) {

    }

    @Override
    public void onUserEquipmentEvent(TelephonyEvent event) {

        // Unlike onSimEvent, there is no hasData check here; the data is used directly for the
        // slot lookup.
        TelephonyEventData data = event.getData();

        Integer slotId = data.getInteger("shannon.rcsservice.userequipment.ed_slotId");
        final int phoneId = slotId;

        if ("shannon.rcsservice.userequipment.ue.default_data_on_available".equals(event.getName())) {

            SLogger.dbg("[DEVP]", slotId, "onUserEquipmentEvent, shannon.rcsservice.userequipment.ue.default_data_on_available");
            // The flag is stored before initialize, so initialize runs with connectivity already
            // marked available for this slot.
            mParent.mConnectivity.put(phoneId, true);

            mParent.initialize(phoneId);

        } else if ("shannon.rcsservice.userequipment.ue.default_data_on_losing".equals(event.getName())) {

            SLogger.dbg("[DEVP]", slotId, "onUserEquipmentEvent, shannon.rcsservice.userequipment.ue.default_data_on_losing");
            // The flag is cleared before stop, so stop runs with connectivity already marked lost.
            mParent.mConnectivity.put(phoneId, false);

            mParent.stop(phoneId);
        } else if ("shannon.rcsservice.userequipment.ue.factory_reset".equals(event.getName())) {

            SLogger.dbg("[DEVP]", slotId, "onUserEquipmentEvent " + event.getName());

            // This follows the same flow as the data-SMS path: lock the map, build a notify task
            // carrying this event, and load it into the slot's moderator if one exists.
            synchronized (mParent.mSelectedMechanisms) {
                DeviceProvisioning dp = mParent.mSelectedMechanisms.get(phoneId);
                if (dp == null) {
                    SLogger.dbg("[DEVP]", slotId, "onUserEquipmentEvent mechanism is null for phoneId[" + phoneId + "]. ignore");
                    return;
                }
                DevProvTaskNotifyEvent notifyEvent = (DevProvTaskNotifyEvent) DeviceProvisioningTaskFactory.get()
                        .build(DeviceProvisioningTaskFactory.TASK_NOTIFY_EVENT,
                                phoneId, dp, (List) mParent.mListeners.get(phoneId));
                notifyEvent.setEvent(event);

                DeviceProvisioningTaskModerator taskModerator = mParent.mTaskModerators.get(phoneId);
                if (taskModerator == null) {
                    SLogger.dbg("[DEVP]", slotId, "TaskModerator is not prepared.");
                } else {
                    taskModerator.load(notifyEvent);
                }
            }

        } else if ("shannon.rcsservice.userequipment.ue.platform_carrier_config_changed".equals(event.getName())) {
            // The whole event is forwarded. Any other event name falls through with nothing done.
            mParent.notifyPlatformCarrierConfigChanged(phoneId, event);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[DEVP]").append(" ");
        sb.append(getClass().getSimpleName());
        // hashCode tells instances apart in log lines.
        sb.append("(").append(hashCode()).append(")");
        return sb.toString();
    }
}
