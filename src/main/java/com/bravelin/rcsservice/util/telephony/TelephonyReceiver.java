/*
 * Answers queries from the shared owner state that TelephonyNotifier fills, and maintains the
 * owner's listener list. When a listener is added, it receives a rebuilt SIM-state event for each
 * slot whose SIM is LOADED, a data-available event for each slot with default data on, and every
 * stored other user-equipment event. All of this happens while holding the listener-list lock, so
 * the listener is up to date before ordinary events reach it. The phone-id and sub-id lookups
 * return -1 when no stored record matches.
 */
package com.bravelin.rcsservice.util.telephony;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

class TelephonyReceiver implements ITelephonyProxyReceivable {
    private static final String TAG = "[PROX]";
    final TelephonyProxy owner;
    TelephonyReceiver(TelephonyProxy owner) {
        this.owner = owner;
    }

    @Override
    public TelephonyInfo getTelephonySubscriptionProfile(int phoneId) {
        // Returns null for a slot that has had no SIM or call event. Otherwise it returns the
        // stored object itself, which the notifier keeps changing in place.
        return (TelephonyInfo)this.owner.mTelephonyInfos.get(phoneId);
    }

    @Override
    public boolean getDefaultConnectivityState(int phoneId) {
        // computeIfAbsent stores false for an unknown slot, so a query also creates an entry;
        // registration replay skips false entries.
        return (Boolean) owner.mDefaultConnectivityStatus.computeIfAbsent(phoneId, k -> false);
    }

    @Override
    public void addListener(ITelephonyProxy listener) {
        SLogger.vrb(TAG, -1, "addListener from: " + listener);
        addListenerInternal(false, listener);
    }
    
    @Override
    public void addPrivilegedListener(ITelephonyProxy listener) {
        SLogger.vrb(TAG, -1, "addPrivilegedListener from: " + listener);
        addListenerInternal(true, listener);
    }
    
    /**
     * The listener is added before the replay, so it stays registered even if one of its callbacks
     * throws. Only the null-listener IllegalArgumentException is caught; other exceptions from
     * callbacks propagate to the caller.
     */
    private void addListenerInternal(boolean isPrivileged, ITelephonyProxy listener) {
        try {
            // Verify listener is not null.
            if (listener == null) throw new IllegalArgumentException("listener is null");

            // To send current sim states to new listener and protect to send other events before sending the states.
            synchronized (this.owner.mListeners) {
                // Add the listener.
                if (isPrivileged) {
                    // Each privileged listener goes to index 0, so several privileged listeners
                    // end up in reverse order of registration, all ahead of the normal ones.
                    this.owner.mListeners.add(0, listener); // privileged listener will be added to front.
                } else {
                    this.owner.mListeners.add(listener);
                }

                // Try to catch up the current status with stored info.
                Set<Map.Entry<Integer, TelephonyInfo>> infos = this.owner.mTelephonyInfos.entrySet();
                for (Map.Entry<Integer, TelephonyInfo> info : infos) {
                    TelephonyInfo telephonyInfo = info.getValue();
                    // Only LOADED slots are replayed. The rebuilt event carries the stored SIM
                    // fields but not the call state.
                    if (telephonyInfo.getState() == TelephonyEvent.Sim.State.LOADED) {
                        TelephonyEvent simEvent = new TelephonyEvent("shannon.rcsservice.userequipment.sim.e_simStateChanged");
                        TelephonyEventData simEventData = new TelephonyEventData();
                        simEventData.putString("shannon.rcsservice.userequipment.sim.ed_simState", telephonyInfo.getState().toString());
                        simEventData.putInteger("shannon.rcsservice.userequipment.ed_slotId", telephonyInfo.getPhoneId());
                        simEventData.putInteger("shannon.rcsservice.userequipment.sim.ed.subscriptionId", telephonyInfo.getSubId());
                        simEventData.putString("shannon.rcsservice.userequipment.sim.ed_mcc", telephonyInfo.getMcc());
                        simEventData.putString("shannon.rcsservice.userequipment.sim.ed_mnc", telephonyInfo.getMnc());
                        simEventData.putString("shannon.rcsservice.userequipment.sim.ed_msisdn", telephonyInfo.getMsisdn());
                        simEventData.putString("shannon.rcsservice.userequipment.sim.ed_imsi", telephonyInfo.getImsi());
                        simEventData.putString("shannon.rcsservice.userequipment.sim.ed_imei", telephonyInfo.getImei());
                        simEventData.putString("shannon.rcsservice.userequipment.sim.ed_impi", telephonyInfo.getImpi());
                        simEventData.putStringArray("shannon.rcsservice.userequipment.sim.ed_impus", telephonyInfo.getImpus());
                        simEventData.putString("shannon.rcsservice.userequipment.sim.ed_domain", telephonyInfo.getDomain());
                        simEvent.setData(simEventData);
                        // Send current info to new listener.
                        listener.onSimEvent(simEvent);
                    }
                }

                // Try to catch up with current default data connection state.
                Set<Map.Entry<Integer, Boolean>> connectivities = this.owner.mDefaultConnectivityStatus.entrySet();
                // Slots whose flag is false, including those created by
                // getDefaultConnectivityState, produce no event.
                for (Map.Entry<Integer, Boolean> entry : connectivities) {
                    if (entry.getValue()) {
                        TelephonyEvent ueEvent = new TelephonyEvent("shannon.rcsservice.userequipment.ue.default_data_on_available");
                        TelephonyEventData ueEventData = new TelephonyEventData();
                        ueEventData.putInteger("shannon.rcsservice.userequipment.ed_slotId", entry.getKey());
                        ueEvent.setData(ueEventData);
                        // Send available event.
                        listener.onUserEquipmentEvent(ueEvent);
                    }
                }

                // Replay other events.
                synchronized (owner.mOtherUeEvents) {
                    // Hashtable iteration order is unspecified, so replayed events need not follow
                    // the order in which they arrived.
                    for (Object events : owner.mOtherUeEvents.values()) {
                        for (Object event : ((Hashtable) events).values()) {
                            listener.onUserEquipmentEvent((TelephonyEvent)event);
                        }
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            SLogger.dbg(TAG, -1, e.getMessage(), e);
        }
    }

    @Override
    public void removeListener(ITelephonyProxy listener) {
        // Requires a non-null listener, since toString is called on it before the lock is taken.
        SLogger.dbg(TAG, -1, "removeListener from: " + listener.toString(), LoggerTopic.MODULE);
        synchronized (this.owner.mListeners) {
            this.owner.mListeners.remove(listener);
        }
    }

    @Override
    public int getPhoneIdFromSubId(int subId) {
        // Returns the first slot whose stored sub id equals subId; if two slots share one, the
        // map's iteration order decides. For example, with sub id 3 stored for slot 1, a query for
        // 3 returns 1, and a query for 7 returns -1.
        int phoneId = -1;
        Set<Map.Entry<Integer, TelephonyInfo>> infos = this.owner.mTelephonyInfos.entrySet();
        for (Map.Entry<Integer, TelephonyInfo> info : infos) {
            if (subId == info.getValue().getSubId()){
                phoneId = info.getKey();
                break;
            }
        }
        return phoneId;
    }

    @Override
    public int getSubIdFromPhoneId(int phoneId) {
        TelephonyInfo value = (TelephonyInfo)this.owner.mTelephonyInfos.get(phoneId);
        // An unknown slot yields -1, the same value that getPhoneIdFromSubId uses for no match.
        return value != null ? value.getSubId() : -1;
    }
}
