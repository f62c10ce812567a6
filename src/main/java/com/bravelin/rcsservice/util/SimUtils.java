/*
 * Maps a SIM slot index to its subscription id through the platform SubscriptionManager, returning
 * -1 when the slot or the subscription is not valid.
 */
package com.bravelin.rcsservice.util;

import android.telephony.SubscriptionManager;

import com.bravelin.rcsservice.log.SLogger;

/**
 * Provide utility method for sim card related.
 */
public class SimUtils {

    private final static String TAG = "[CONN][SIM#]";
    public static final int INVALID_ID_VALUE = -1;

    /**
     *  Return subscription id based on slot id.
     */
    public static int getSubId(int phoneId) {
        int subId = INVALID_ID_VALUE;
        // An invalid slot skips the lookup entirely and returns -1 without logging.
        if (SubscriptionManager.isValidSlotIndex(phoneId)) {
            int[] subIds = SubscriptionManager.getSubId(phoneId);
            if (subIds != null && subIds.length > 0) {
                // When a slot reports several ids, only the first is used.
                subId = subIds[0];
            }
            if (!SubscriptionManager.isValidSubscriptionId(subId)) {
                SLogger.warn(TAG, phoneId, "Invalid sub id: " + subId + " with slot id: " + phoneId);
                // Any invalid id is normalised to -1, so callers test a single value.
                subId = INVALID_ID_VALUE;
            }
        }
        return subId;
    }
}
