package com.bravelin.rcsservice.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravelin.rcsservice.log.SLogger;

/**
 * BroadcastReceiver for receiving local broadcasts, {@link #LOCAL_BROADCAST_UPDATE_STANDBY_BROADCAST} and {@link #LOCAL_BROADCAST_SERVICE_UP}.
 */
public class LocalIntentBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "[UTIL]";

    /**
     * Local broadcast event action for service up. On receipt, the stored standby intents are
     * rebroadcast through {@link LocalIntentRebroadcaster}.
     */
    public static final String LOCAL_BROADCAST_SERVICE_UP = "LocalBroadcastServiceUp";

    /**
     * Local broadcast event action for updating standby intent which will be broadcast when service up.
     */
    public static final String LOCAL_BROADCAST_UPDATE_STANDBY_BROADCAST = "LocalBroadcastUpdateStandbyBroadcast";

    /**
     * An intent extra information key for phoneId.
     */
    public static final String EXTRA_PHONE_ID = "ExtraPhoneId";

    /**
     * <p>
     * An intent extra information key for marking current broadcast is the second one for standby intent.
     * <br>
     * This extra is added to the standby intent when it is rebroadcast on service up.
     * </p>
     */
    public static final String EXTRA_REBROADCAST_ON_SERVICE_UP = "RebroadcastOnServiceUp";

    /**
     * Both handlers lock the same object, so storing a standby intent and rebroadcasting on
     * service up never interleave.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        SLogger.dbg(TAG, -1, "Broadcast received: " + action);

        // A null action throws NullPointerException at this String switch.
        switch(action) {
            case LOCAL_BROADCAST_UPDATE_STANDBY_BROADCAST:
                // Stores the wrapped intent, replacing any earlier one for the same phone ID.
                LocalIntentRebroadcaster.handleUpdatePendingIntentBroadcast(context, intent);
                break;
            case LOCAL_BROADCAST_SERVICE_UP:
                // Sends every stored intent and clears the IDs that were sent.
                LocalIntentRebroadcaster.handleServiceUp(context);
                break;
            default:
                SLogger.warn(TAG, -1, "Unknown action received, not doing anything.");
        }
    }
}
