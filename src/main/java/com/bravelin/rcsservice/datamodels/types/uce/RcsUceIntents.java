package com.bravelin.rcsservice.datamodels.types.uce;

import android.content.Context;
import android.content.Intent;

import com.bravelin.rcsservice.log.SLogger;

public class RcsUceIntents {
    private static final String TAG = "[UCE#]";

    /** Retrieve the capabilities of the specified contacts. */
    public static final String ACTION_DISCOVER_CONTACT_CAPS = "com.garvivan.services.rcs.capability.ext.action.RCS_ACTION_DISCOVER_CONTACT_CAPS";

    /** Force if the contact'capabilities are cached. */
    public static final String EXTRA_DISCOVERY_FORCE = "EXTRA_DISCOVERY_FORCE";

    /** Force if the non RCS phone number's capabilities are cached. */
    public static final String EXTRA_DISCOVERY_FORCE_IF_NON_RCS = "EXTRA_DISCOVERY_FORCE_IF_NON_RCS";

    /** Individual SUBSCRIBE suggestion. */
    public static final String EXTRA_INDIVIDUAL_SUBSCRIBE = "EXTRA_INDIVIDUAL_SUBSCRIBE";

    /** Contains the phone number(s) */
    public static final String EXTRA_PHONE_NUMBERS = "EXTRA_PHONE_NUMBERS";

    /**
     * Broadcast carrying a capability update for a phone number.
     * Extra :
     *          * EXTRA_PHONE_NUMBERS : phone number (String)
     *          * EXTRA_CAPABILITIES : capabilities (int)
     */
    public static final String ACTION_CAPS_UPDATE = "com.garvivan.services.rcs.capability.ext.action.CAPS_UPDATE";
    public static final String EXTRA_CAPABILITIES = "EXTRA_CAPABILITIES";

    /**
     * Broadcasts the capabilities of the given number to receivers holding the UCE permission
     */
    public static void sendCapsUpdate(Context context, String number, int capabilityInt) {
        // A null context skips the broadcast. Nothing is sent, and the only trace is a debug log,
        // so callers get no error.
        if (context == null) {
            SLogger.dbg(TAG, -1, "Context is not ready");
            return;
        }

        Intent capUpdateIntent = new Intent(ACTION_CAPS_UPDATE);
        // Despite the plural extra name, a single number String is sent per broadcast.
        capUpdateIntent.putExtra(EXTRA_PHONE_NUMBERS, number);
        capUpdateIntent.putExtra(EXTRA_CAPABILITIES, capabilityInt);
        // 0x01000000: also deliver to background receivers
        capUpdateIntent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        // Only receivers that hold this permission get the intent. Receivers without it never see
        // the number or its capabilities.
        context.sendBroadcast(capUpdateIntent, "com.bravelin.rcsservice.ext.permission.UCE");
    }
}
