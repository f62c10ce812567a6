/*
 * Reports whether the registration instance for the slot named in an intent's "slotId" extra says
 * it is registered.
 */
package com.bravelin.rcsservice.configuration;

import android.content.Context;
import android.content.Intent;

import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

public class RegistrationStatusQueryHandler {

    private static final String SLOT_ID = "slotId";

    static boolean startGetRegistrationStatusAction(Context context, Intent intent) {
        // A null context returns false, which callers cannot tell apart from "not registered".
        if (context == null) {
            SLogger.dbg("[CONF]", -1, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
            return false;
        }

        // The slot arrives as a string extra, and parseInt throws NumberFormatException if it is
        // missing or not numeric.
        int slotId = Integer.parseInt(intent.getStringExtra(SLOT_ID));
        return IRcsRegistration.getInstance(context.getApplicationContext(), slotId).isRegistered();
    }
}
