package com.bravelin.rcsservice.uce;

import android.telephony.SubscriptionManager;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.ITelephonyProxy;
import com.bravelin.rcsservice.util.telephony.TelephonyEvent;

/**
 * Every SIM event that carries a subscription id, whatever its state, turns UCE on for that
 * subscription.
 */
class TelephonyListener implements ITelephonyProxy {

    private static final String TAG = "[UCE#]";

    @Override
    public void onSimEvent(TelephonyEvent event) {
        // Reads the data without checking hasData, unlike ShannonRcsFeatureTelephonyProxyListener.
        Integer subId = event.getData().getInteger("shannon.rcsservice.userequipment.sim.ed.subscriptionId");
        // An event without a subscription id has no subscription to turn UCE on for.
        if (subId == null) {
            return;
        }
        SLogger.dbg(TAG, subId, "Enabled Subscription");
        // Repeated events write the same "1" again, so each write gives the same result.
        SubscriptionManager.setSubscriptionProperty(subId, "ims_rcs_uce_enabled",
                "1");
    }

    @Override
    public void onUserEquipmentEvent(TelephonyEvent event) {

    }

    @Override
    public void onCallEvent(TelephonyEvent event) {

    }

    @Override
    public void onSmsEvent(TelephonyEvent event) {

    }
}
