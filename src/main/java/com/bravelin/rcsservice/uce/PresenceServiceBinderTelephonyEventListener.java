/*
 * Watches telephony events for one slot and acts only on SIM state changes that report LOADED. It
 * then resets the publisher of the slot named in the event and initializes the user capability
 * service rule from the event's subscription id. If that initialization returns 1, it is tried
 * once more 1000 ms later on the main thread. Call, SMS and user equipment events are ignored.
 */
package com.bravelin.rcsservice.uce;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.telephony.ITelephonyProxy;
import com.bravelin.rcsservice.util.telephony.TelephonyEvent;
import com.bravelin.rcsservice.util.telephony.TelephonyEvent.Sim.State;
import com.bravelin.rcsservice.util.telephony.TelephonyEventData;


class PresenceServiceBinderTelephonyEventListener implements ITelephonyProxy {
    private static final String TAG = "[UCE#]";

    Context mContext;
    int mSlotId;

    public PresenceServiceBinderTelephonyEventListener(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
    }

    @Override
    public void onSimEvent(TelephonyEvent event) {
        // A null event is rejected with IllegalArgumentException rather than skipped.
        if (event != null) {
            String name = event.getName();
            if ("shannon.rcsservice.userequipment.sim.e_simStateChanged".equals(name)) {
                TelephonyEventData eventData = event.getData();
                // The publisher reset below uses this slot id from the event data, while
                // setDefaultCapabilityConfiguration uses this listener's own mSlotId.
                int slotId = eventData.getInteger("shannon.rcsservice.userequipment.ed_slotId");

                // Enum.valueOf throws IllegalArgumentException for a string that names no State
                // constant, and NullPointerException for null.
                TelephonyEvent.Sim.State simState = TelephonyEvent.Sim.State.valueOf(
                        eventData.getString("shannon.rcsservice.userequipment.sim.ed_simState"));
                if (simState == TelephonyEvent.Sim.State.LOADED) {
                    // Reset the publisher's state
                    PublisherDefault.getInstance(mContext, slotId).reset();

                    setDefaultCapabilityConfiguration(event.getData().getInteger(
                            "shannon.rcsservice.userequipment.sim.ed.subscriptionId"));
                }
            }
        } else {
            throw new IllegalArgumentException("Event is null.");
        }
    }

    @Override
    public void onCallEvent(TelephonyEvent event) {
        // ignore
    }

    @Override
    public void onSmsEvent(TelephonyEvent event) {
        // ignore
    }

    @Override
    public void onUserEquipmentEvent(TelephonyEvent event) {
        // ignore
    }

    @Override
    public String toString() {
        return TAG + " SlotId: " + mSlotId + ", " + getClass().getSimpleName() + "("
                + this.hashCode() + ")";
    }

    void setDefaultCapabilityConfiguration(final int subId) {

        SLogger.dbg(TAG, mSlotId, "setDefaultCapabilityConfiguration");
        try {
            IRcsProfileManager profileManager = IRcsProfileManager.getInstance(mContext, mSlotId);
            int updateCapRet = profileManager.getProfile().getUserCapabilityServiceRule().init(
                    subId);
            // A result of 1 schedules exactly one retry; the retry's own result is not looked at.
            if (updateCapRet == 1) {
                SLogger.dbg(TAG, -1, "Failed updating config value. Trying update after 1sec");
                // The Runnable captures subId and fetches the profile manager again when it runs,
                // since the profile may have changed state in the meantime. A profile that is
                // still not ready on the retry is only printed.
                mContext.getMainThreadHandler().postDelayed(new Runnable() {
                    public void run() {

                        SLogger.dbg(TAG, -1, "Retrying update config value");
                        try {
                            IRcsProfileManager profileManager = IRcsProfileManager
                                    .getInstance(mContext, mSlotId);
                            profileManager.getProfile().getUserCapabilityServiceRule().init(subId);
                        } catch (RcsProfileIllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }
        } catch (RcsProfileIllegalStateException ex) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }
    }
}
