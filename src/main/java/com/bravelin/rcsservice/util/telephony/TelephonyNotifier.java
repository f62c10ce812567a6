/*
 * Keeps a per-slot record of SIM and call details and passes each incoming telephony event on to
 * the listeners of the owning TelephonyProxy. SIM and call events first merge their fields into
 * the slot's TelephonyInfo in owner.mTelephonyInfos. User-equipment events update
 * owner.mDefaultConnectivityStatus or are kept in owner.mOtherUeEvents. TelephonyReceiver reads
 * these same owner maps when it answers queries and when it brings a new listener up to date.
 * Every handler then walks the slot's listeners through owner.forEachSynchronized, catching each
 * listener's exception inside the lambda so it is logged rather than thrown out of the callback.
 */
package com.bravelin.rcsservice.util.telephony;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Hashtable;

/**
 * Holds no state of its own; everything it writes lives on the owner, so this class and
 * TelephonyReceiver act on one shared set of maps and one listener list.
 */
class TelephonyNotifier implements ITelephonyProxyNotifiable {
    private static final String TAG = "[PROX]";
    final TelephonyProxy owner;
    TelephonyNotifier(TelephonyProxy owner) {
        this.owner = owner;
    }
    
    @Override
    public void notifySimEvent(TelephonyEventAction simEventAction) {
        TelephonyEvent simEvent = simEventAction.get();

        // Parse event, read and save the information for later usage.
        int phoneId = simEvent.getData().getInteger("shannon.rcsservice.userequipment.ed_slotId");

        // An existing record is reused so that fields missing from this event keep their earlier
        // values; for example, an event with only a new state leaves a previously stored MSISDN in
        // place.
        TelephonyInfo info = (TelephonyInfo) owner.mTelephonyInfos.get(phoneId);
        if (info == null) {
            info = new TelephonyInfo();
            // New entry, keyed by the slot id.
            info.setPhoneId(phoneId);
        }

        // SubId (can be unavailable on event)
        Integer subId = simEvent.getData().getInteger("shannon.rcsservice.userequipment.sim.ed.subscriptionId");
        // No value, or values of zero or below, mean the event carries no subscription, and the
        // stored sub id is kept.
        if (subId != null && subId > 0) {
            info.setSubId(subId);
        }

        // State
        String currentState = simEvent.getData().getString("shannon.rcsservice.userequipment.sim.ed_simState");
        // Unlike most fields, the state is overwritten on every event, and a missing value becomes
        // UNSPECIFIED rather than keeping the old state.
        info.setState(currentState == null 
                ? TelephonyEvent.Sim.State.UNSPECIFIED
                : TelephonyEvent.Sim.State.getEnum(currentState));

        // MCC and MNC
        String mcc = simEvent.getData().getString("shannon.rcsservice.userequipment.sim.ed_mcc");
        String mnc = simEvent.getData().getString("shannon.rcsservice.userequipment.sim.ed_mnc");
        // MCC and MNC are stored only as a pair, and only when both are present and parse to
        // non-negative numbers; with mcc "310" and no mnc, neither is updated and the earlier pair
        // remains. Integer.parseInt throws NumberFormatException on non-numeric text, which is not
        // caught here, so such an event is neither saved nor forwarded.
        if (mcc != null) {
            int mccInt = Integer.parseInt(mcc);
            if ( mccInt >= 0) {
                if (mnc != null) {
                    int mncInt = Integer.parseInt(mnc);
                    if (mncInt >= 0) {
                        // The original strings are stored, not the parsed numbers, so a value
                        // written with a leading zero such as "01" keeps that zero.
                        info.setMcc(mcc);
                        info.setMnc(mnc);
                    }
                }
            }
        }

        // MSISDN
        String msisdn = simEvent.getData().getString("shannon.rcsservice.userequipment.sim.ed_msisdn");
        if (msisdn != null) {
            info.setMsisdn(msisdn);
        }
        
        // IMSI
        String imsi = simEvent.getData().getString("shannon.rcsservice.userequipment.sim.ed_imsi");
        if (imsi != null) {
            info.setImsi(imsi);
        }

        // IMPUs
        String[] impuList = simEvent.getData().getStringArray("shannon.rcsservice.userequipment.sim.ed_impus");
        if (impuList != null) {
            info.setImpus(impuList);
        }

        // IMEI
        String imei = simEvent.getData().getString("shannon.rcsservice.userequipment.sim.ed_imei");
        if (imei != null) {
            info.setImei(imei);
        }

        // IMPI
        String impi = simEvent.getData().getString("shannon.rcsservice.userequipment.sim.ed_impi");
        if (impi != null) {
            info.setImpi(impi);
        }

        // Domain
        String domain = simEvent.getData().getString("shannon.rcsservice.userequipment.sim.ed_domain");
        // Because this is set without a null check, an event without a domain clears any domain
        // stored earlier.
        info.setDomain(domain); // Domain is allowed to be null.

        // Save it for later usage (from mTelephonyInfos).
        owner.mTelephonyInfos.put(phoneId, info);

        // Notify listeners.
        owner.forEachSynchronized(phoneId, proxy -> {
            try {
                ((ITelephonyProxy) proxy).onSimEvent(simEvent);
            } catch (Exception e) {
                SLogger.dbg(TAG, phoneId, "Unexpected exception on SimEvent", e);
            }
        });
    }

    @Override
    public void notifyCallEvent(TelephonyEventAction callEventAction) {
        TelephonyEvent callEvent = callEventAction.get();

        // Parse event, read and save the information for later usage.
        int phoneId = callEvent.getData().getInteger("shannon.rcsservice.userequipment.ed_slotId");

        // A call event touches only the call state, so the slot's SIM details stored earlier are
        // kept.
        TelephonyInfo info = (TelephonyInfo) owner.mTelephonyInfos.get(phoneId);
        if (info == null) {
            info = new TelephonyInfo();
            info.setPhoneId(phoneId);
        }
        String state = callEvent.getData().getString("shannon.rcsservice.userequipment.call.ed_callState");
        info.setCallState(state == null 
                ? TelephonyEvent.Call.State.UNSPECIFIED
                : TelephonyEvent.Call.State.getEnum(state));

        // Save it for later usage (mTelephonyInfos).
        owner.mTelephonyInfos.put(phoneId, info);

        // Notify listeners.
        owner.forEachSynchronized(phoneId, proxy -> {
            try {
                ((ITelephonyProxy) proxy).onCallEvent(callEvent);
            } catch (Exception e) {
                SLogger.dbg(TAG, phoneId, "Unexpected exception on CallEvent", e);
            }
        });
    }

    @Override
    public void notifySmsEvent(TelephonyEventAction smsEventAction) {
        TelephonyEvent smsEvent = smsEventAction.get();
        
        // SMS events update no stored state, so TelephonyReceiver has nothing to replay for them
        // when a listener registers later.
        int phoneId = smsEvent.getData().getInteger("shannon.rcsservice.userequipment.ed_slotId");
        owner.forEachSynchronized(phoneId, proxy -> {
            try {
                SLogger.dbg(TAG, phoneId, "notifySmsEvent, notify to: " + proxy, LoggerTopic.MODULE);
                ((ITelephonyProxy) proxy).onSmsEvent(smsEvent);
            } catch (Exception e) {
                SLogger.dbg(TAG, phoneId, "Unexpected exception on SmsEvent", e);
            }
        });
    }

    @Override
    public void notifyUserEquipmentEvent(TelephonyEventAction ueEventAction) {
        TelephonyEvent ueEvent = ueEventAction.get();
        // This is the only handler that checks for a null event before reading its data.
        if (ueEvent == null) {
            SLogger.dbg(TAG, -1, "User equipment event is null", LoggerTopic.MODULE);
            return;
        }
        
        // Parse event, read and save the information for later usage.
        int phoneId = ueEvent.getData().getInteger("shannon.rcsservice.userequipment.ed_slotId");

        // Data-on events set a per-slot flag that getDefaultConnectivityState reads, and listener
        // registration replays it. Factory reset is only logged. Any other name is kept for
        // replay. Every case then falls through to the listener notification below.
        switch(ueEvent.getName()) {
        case "shannon.rcsservice.userequipment.ue.default_data_on_available":
            SLogger.dbg(TAG, phoneId, "notifyUserEquipmentEvent.EVENT_DEFAULT_DATA_ON_AVAILABLE");
            owner.mDefaultConnectivityStatus.put(phoneId, true);
            break;
        case "shannon.rcsservice.userequipment.ue.default_data_on_losing":
            SLogger.dbg(TAG, phoneId, "notifyUserEquipmentEvent.EVENT_DEFAULT_DATA_ON_LOST");
            owner.mDefaultConnectivityStatus.put(phoneId, false);
            break;
        case "shannon.rcsservice.userequipment.ue.factory_reset":
            SLogger.dbg(TAG, phoneId, "notifyUserEquipmentEvent.EVENT_FACTORY_RESET");
            break;
        default:
            // Keep on memory to replay. (considered as sticky event)
            synchronized (owner.mOtherUeEvents) {
                // This takes the same lock that listener registration holds while replaying. The
                // inner table is keyed by event name, so a later event with the same name replaces
                // the earlier one, and only the latest event per name per slot is kept.
                Hashtable events = (Hashtable) owner.mOtherUeEvents
                        .computeIfAbsent(phoneId, k -> new Hashtable<>());
                events.put(ueEvent.getName(), ueEvent);
            }
            SLogger.dbg(TAG, phoneId, "Keep as other user equipment event: " + ueEvent.getName());
            break;
        }
        
        // Notify listeners.
        owner.forEachSynchronized(phoneId, proxy -> {
            try {
                SLogger.dbg(TAG, phoneId, "notifyUserEquipmentEvent, notify to: " + proxy);
                ((ITelephonyProxy) proxy).onUserEquipmentEvent(ueEvent);
            } catch (Exception e) {
                SLogger.dbg(TAG, phoneId, "Unexpected exception on UE Event", e);
            }
        });
    }
}
