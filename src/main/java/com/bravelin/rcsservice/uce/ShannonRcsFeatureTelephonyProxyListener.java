/*
 * Initializes the user capability service rule of a slot's profile with the event's subscription
 * id when that slot's SIM is loaded. An init result of 1 schedules a single retry after 1000 ms on
 * the main thread, and the retry's result is not checked. Events are dropped until
 * setShannonRcsFeature has supplied a feature, and call, user equipment and SMS events are
 * ignored.
 */
package com.bravelin.rcsservice.uce;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.telephony.ITelephonyProxy;
import com.bravelin.rcsservice.util.telephony.TelephonyEvent;
import com.bravelin.rcsservice.util.telephony.TelephonyEventData;

public class ShannonRcsFeatureTelephonyProxyListener implements ITelephonyProxy {
    private static final String TAG = "[UCE#][FRWK]";
    /**
     * Only checked for null; the feature itself is never called here.
     */
    private ShannonRcsFeature mConnectedRcsFeature;
    Context mContext;

    public ShannonRcsFeatureTelephonyProxyListener(final Context context) {
        mContext = context;
    }

    public void setShannonRcsFeature(ShannonRcsFeature feature) {
        mConnectedRcsFeature = feature;
    }

    @Override
    public void onSimEvent(TelephonyEvent e) {
        if (mConnectedRcsFeature == null) {
            SLogger.dbg(TAG, -1, "mConnectedRcsFeature is null");
            return;
        }

        if (e.hasData()) {
            TelephonyEventData data = e.getData();
            String state = data.getString("shannon.rcsservice.userequipment.sim.ed_simState");
            // The state string must name a TelephonyEvent.Sim.State constant, since Enum.valueOf
            // throws for any other value.
            switch (TelephonyEvent.Sim.State.valueOf(state)) {
                case LOADED:
                    SLogger.dbg(TAG, -1, "onSimEvent LOADED received");
                    try {
                        // Slot and subscription id both come from the event data, so the rule
                        // initialized is that of the slot the event names.
                        int slot = data.getInteger("shannon.rcsservice.userequipment.ed_slotId");
                        int initResult = IRcsProfileManager.getInstance(mContext, slot).getProfile()
                                .getUserCapabilityServiceRule().init(
                                data.getInteger("shannon.rcsservice.userequipment.sim.ed.subscriptionId"));

                        // A result of 1 is treated as a failed update and retried; any other
                        // result is accepted.
                        if (initResult == 1) {
                            SLogger.dbg(TAG, -1,
                                    "Failed updating config value. Trying update after 1sec");
                            // The retry re-reads slot and subscription id from the same event
                            // data. It runs once, and its exceptions are only printed.
                            mContext.getMainThreadHandler().postDelayed(() -> {
                                SLogger.dbg(TAG, -1, "Retrying update config value");
                                try {
                                    IRcsProfileManager.getInstance(mContext, data
                                            .getInteger("shannon.rcsservice.userequipment.ed_slotId")).getProfile()
                                            .getUserCapabilityServiceRule().init(
                                            data.getInteger("shannon.rcsservice.userequipment.sim.ed.subscriptionId"));
                                } catch (RuntimeException | RcsProfileIllegalStateException e1) {
                                    e1.printStackTrace();
                                }
                            }, 1000);
                        }
                    } catch (RuntimeException | RcsProfileIllegalStateException e2) {
                        // Profile errors and runtime failures for this event are printed, and the
                        // event is then dropped.
                        e2.printStackTrace();
                    }
                    break;
                default:
                    SLogger.dbg(TAG, -1, "onSimEvent Unexpected SIM state");
                    break;
            }

        } else {
            SLogger.dbg(TAG, -1, "onSimEvent no TelephonyEvent");
        }
    }

    @Override
    public void onCallEvent(TelephonyEvent e) {
    }

    @Override
    public void onUserEquipmentEvent(TelephonyEvent e) {
    }

    @Override
    public void onSmsEvent(TelephonyEvent e) {
    }
}
