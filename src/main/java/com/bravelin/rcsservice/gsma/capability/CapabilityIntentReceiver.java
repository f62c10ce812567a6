/*
 * Handles the contact-capability discovery broadcast for one slot and turns its extras into a call
 * on that slot's ICapabilityHelper. The individual flag chooses per-contact or list methods.
 * Discovery type 0 chooses OPTIONS, and any other type chooses presence. Presence calls always
 * pass the intent flag as true, so results and failures are broadcast back.
 */
package com.bravelin.rcsservice.gsma.capability;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bravelin.rcsservice.interfaces.gsma.capability.ICapabilityHelper;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.log.SensitiveDataUtil;
import com.bravelin.rcsservice.uce.RcsOptionsManager;

import java.util.Arrays;

public class CapabilityIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "[GSMA][CAPA]";
    private final int mSlotId;

    public CapabilityIntentReceiver(int slotId) {
        mSlotId = slotId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SLogger.dbg(TAG, mSlotId, "onReceive, Intent Received: ", intent);
        String action = intent.getAction();
        if ("com.garvivan.services.rcs.capability.ext.action.RCS_ACTION_DISCOVER_CONTACT_CAPS".equals(action)) {
            requestCapabilities(context, intent);
        } else {
            SLogger.err(TAG, mSlotId, "onReceive, UnExcepted intent action received: " + action);
        }
    }

    /**
     * Does nothing when the intent has no extras or no phone-number array.
     */
    public void requestCapabilities(Context context, Intent intent) {
        SLogger.dbg(TAG, mSlotId, "requestCapabilities, intent: ", intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String[] contacts = bundle.getStringArray("EXTRA_PHONE_NUMBERS");
            // The numbers are registered with SensitiveDataUtil before they appear in the log
            // below.
            SensitiveDataUtil.addSensitiveData(contacts);
            boolean isForced = bundle.getBoolean("EXTRA_DISCOVERY_FORCE");
            boolean isIndividual = bundle.getBoolean("EXTRA_INDIVIDUAL_SUBSCRIBE");
            boolean isForcedNonRcs = bundle.getBoolean(
                    "EXTRA_DISCOVERY_FORCE_IF_NON_RCS", false);
            int capabilityDiscoveryType = RcsOptionsManager.getCapabilityDiscoveryType(context, mSlotId);
            ICapabilityHelper capaHelper = ICapabilityHelper.getInstance(context, mSlotId);
            SLogger.dbg(TAG, mSlotId, "requestCapabilities, contacts: " + Arrays.toString(contacts) +
                    ", isForced: " + isForced + ", isForcedNonRcs: " + isForcedNonRcs + ", isIndividual: " +
                    isIndividual);
            if (contacts != null) {
                if (isIndividual) {
                    // The force flags are used only on the individual presence path; the OPTIONS
                    // and list paths ignore them.
                    if (capabilityDiscoveryType == 0) {
                        SLogger.dbg(TAG, mSlotId, "requestCapabilities, trigger Options");
                        capaHelper.triggerIndividualCapabilityOptions(contacts);
                    } else {
                        capaHelper.triggerIndividualCapabilityPresence(contacts, isForced,
                                isForcedNonRcs, true);
                    }
                } else {
                    if (capabilityDiscoveryType == 0) {
                        SLogger.dbg(TAG, mSlotId, "requestCapabilities, trigger Options");
                        capaHelper.triggerParticipantCapabilityOptions(contacts);
                    } else {
                        capaHelper.triggerListCapabilityPresence(contacts, true);
                    }
                }
            }
        }
    }
}
