/*
 * Turns system broadcasts into telephony events for the rest of the service. onReceive dispatches
 * on the intent action. Carrier-config changes are posted to the main executor. Default SMS app,
 * airplane mode, call state and factory reset changes each hand the TelephonyProxy notifier a
 * supplier that builds a TelephonyEvent. The phone id read from the extras is used only for
 * logging, and actions without a case are logged and ignored.
 */
package com.bravelin.rcsservice.proxy.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.CarrierConfigManager;
import android.telephony.TelephonyManager;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.ITelephonyProxyNotifiable;
import com.bravelin.rcsservice.util.telephony.TelephonyEvent;
import com.bravelin.rcsservice.util.telephony.TelephonyEvent.Call.State;
import com.bravelin.rcsservice.util.telephony.TelephonyEventActionFactory;
import com.bravelin.rcsservice.util.telephony.TelephonyEventData;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.concurrent.Executor;

public class TelephonyEventReceiver extends BroadcastReceiver {
    private static final String TAG = "[PROX]";
    /**
     * Slot value used when a broadcast belongs to no slot or carries none.
     */
    private static final int INVALID_INDEX_VALUE = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        int phoneId = INVALID_INDEX_VALUE;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is absent, so phoneId stays -1 only when the
            // intent has no extras at all.
            phoneId = extras.getInt("phone");
        }

        String action = intent.getAction();
        if (action != null) {
            // The notifier is fetched once and shared by every handler below.
            ITelephonyProxyNotifiable notifiable = TelephonyProxy.get().getNotifiable();
            switch (action) {
                case "android.telephony.action.CARRIER_CONFIG_CHANGED":
                    onCarrierConfigChanged(context.getApplicationContext(), intent, notifiable);
                    break;

                case "android.provider.action.DEFAULT_SMS_PACKAGE_CHANGED":
                    SLogger.dbg(TAG, phoneId,
                            "onReceive.ACTION_DEFAULT_SMS_PACKAGE_CHANGED", LoggerTopic.MODULE);
                    if (context != null) {
                        onDefaultMessagingClientChanged(
                                context.getApplicationContext(), intent, notifiable);
                    }
                    break;
                case "android.intent.action.AIRPLANE_MODE":
                    SLogger.dbg(TAG, phoneId,
                            "onReceive.ACTION_AIRPLANE_MODE_CHANGED", LoggerTopic.MODULE);
                    if (context != null) {
                        onAirplaneModeChanged(context.getApplicationContext(), intent, notifiable);
                    }
                    break;
                case "android.intent.action.PHONE_STATE":
                    // The event is built inside the supplier, so the extras are read when the
                    // notifier invokes it.
                    notifiable.notifyCallEvent(()->{
                        TelephonyEvent event = new TelephonyEvent(
                                "shannon.rcsservice.userequipment.call.e_callStateChanged");
                        TelephonyEventData data = new TelephonyEventData();
                        Bundle extra = intent.getExtras();
                        // With no extras, or an empty bundle, the event is returned without any
                        // data attached.
                        if (extra != null && !extra.isEmpty()) {
                            // A missing "slot" extra reads as 0 here.
                            int slotId = extra.getInt("slot");
                            String callState = extra.getString(TelephonyManager.EXTRA_STATE);
                            data.putInteger("shannon.rcsservice.userequipment.ed_slotId", slotId);
                            // A state other than idle, ringing or off-hook leaves the call-state
                            // key out, while the slot id is still set.
                            if (TelephonyManager.EXTRA_STATE_IDLE.equals(callState)) {
                                data.putString("shannon.rcsservice.userequipment.call.ed_callState"
                                        , TelephonyEvent.Call.State.IDLE.name());
                            } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(callState)) {
                                data.putString("shannon.rcsservice.userequipment.call.ed_callState"
                                        , TelephonyEvent.Call.State.RINGING.name());
                            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(callState)) {
                                data.putString("shannon.rcsservice.userequipment.call.ed_callState"
                                        , TelephonyEvent.Call.State.OFFHOOK.name());
                            }
                            event.setData(data);
                        }
                        return event;
                    });
                    break;
                case "android.intent.action.FACTORY_RESET":
                    SLogger.dbg(TAG, phoneId,
                            "onReceive.ACTION_FACTORY_RESET", LoggerTopic.MODULE);
                    if (context != null) {
                        onFactoryReset(context.getApplicationContext(), intent, notifiable);
                    }
                    break;
                default:
                    SLogger.dbg(TAG, phoneId,
                            "No implementation for action: " + action, LoggerTopic.MODULE);
                    break;
            }
        }
    }

    private void onCarrierConfigChanged(Context context, Intent intent, ITelephonyProxyNotifiable notifiable) {
        try {
            if (context == null) {
                throw new IllegalStateException("received context is null");
            }
            // Both indices default to -1 when the extras are absent.
            int slot = intent.getIntExtra(CarrierConfigManager.EXTRA_SLOT_INDEX, INVALID_INDEX_VALUE);
            int subscriptionId = intent.getIntExtra(CarrierConfigManager.EXTRA_SUBSCRIPTION_INDEX, -1);
            // The notification is posted to the main thread, so it runs outside this try block.
            // That is why notifyCarrierConfigChanged catches its own errors.
            Executor executor = context.getMainExecutor();
            executor.execute(() -> notifyCarrierConfigChanged(notifiable, context, slot, subscriptionId));
        } catch (RuntimeException e) {
            SLogger.dbg(TAG, INVALID_INDEX_VALUE, e.getMessage());
        }
    }

    /**
     * Builds the event action from the factory with the captured slot and subscription id; runtime
     * errors are logged without a slot.
     */
    private void notifyCarrierConfigChanged(ITelephonyProxyNotifiable notifiable, Context context,
            int slot, int subscriptionId) {
        try {
            notifiable.notifyUserEquipmentEvent(
                    new TelephonyEventActionFactory().newCarrierConfigEventAction(
                            context, slot, subscriptionId));
        } catch (RuntimeException e) {
            SLogger.dbg(TAG, INVALID_INDEX_VALUE, e.getMessage());
        }
    }

    private void onAirplaneModeChanged(Context context, Intent intent, ITelephonyProxyNotifiable notifiable) {
        // A missing "state" extra counts as airplane mode on. The value is read now and captured
        // by the supplier below.
        final boolean state = intent.getBooleanExtra("state", true);
        SLogger.dbg(TAG, INVALID_INDEX_VALUE, "onAirplaneModeChanged, state: " + state, intent, LoggerTopic.MODULE);
        notifiable.notifyUserEquipmentEvent(() -> {
            TelephonyEvent event = new TelephonyEvent(
                    "shannon.rcsservice.userequipment.ue.air_plane_mode_changed");
            TelephonyEventData data = new TelephonyEventData();

            // The device-wide change belongs to no slot.
            data.putInteger("shannon.rcsservice.userequipment.ed_slotId", INVALID_INDEX_VALUE);
            data.putBoolean("shannon.rcsservice.userequipment.ue.air_plane_mode_state", state);
            event.setData(data);
            return event;
        });
    }

    private void onFactoryReset(Context context, Intent intent, ITelephonyProxyNotifiable notifiable) {
        SLogger.dbg(TAG, INVALID_INDEX_VALUE, "onFactoryReset", intent, LoggerTopic.MODULE);
        notifiable.notifyUserEquipmentEvent(() -> {
            TelephonyEvent event = new TelephonyEvent(
                    "shannon.rcsservice.userequipment.ue.factory_reset");
            TelephonyEventData data = new TelephonyEventData();
            Bundle extras = intent.getExtras();
            // Without extras the event carries no data; with extras, a missing "slot" key yields
            // slot 0.
            if (extras != null && !extras.isEmpty()) {
                data.putInteger("shannon.rcsservice.userequipment.ed_slotId"
                        , extras.getInt("slot"));
                event.setData(data);
            }
            return event;
        });
    }

    private void onDefaultMessagingClientChanged(Context context, Intent intent, ITelephonyProxyNotifiable notifiable) {
        SLogger.dbg(TAG, INVALID_INDEX_VALUE, "onDefaultMessagingClientChanged", intent, LoggerTopic.MODULE);
        Bundle extras = intent.getExtras();
        // Notifies only when the extra marks this package as now being the default SMS app. Losing
        // that role, or a missing extra, sends nothing.
        if (extras != null && extras.getBoolean("android.provider.extra.IS_DEFAULT_SMS_APP", false)) {
            notifiable.notifyUserEquipmentEvent(() -> {
                TelephonyEvent event = new TelephonyEvent(
                        "shannon.rcsservice.userequipment.ue.default_messaging_client_changed");
                TelephonyEventData data = new TelephonyEventData();
                // The device-wide change belongs to no slot.
                data.putInteger("shannon.rcsservice.userequipment.ed_slotId", INVALID_INDEX_VALUE);
                event.setData(data);
                return event;
            });
        }
    }
}
