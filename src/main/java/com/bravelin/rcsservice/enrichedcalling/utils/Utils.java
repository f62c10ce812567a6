/*
 * Finds the default dialer app's package name through the telecom system service, or returns null.
 */
package com.bravelin.rcsservice.enrichedcalling.utils;

import android.content.Context;
import android.telecom.TelecomManager;

public class Utils {

    public static String getDefaultDialerPackageName(Context context) {
        // A null context or an absent telecom service yields null instead of throwing.
        TelecomManager tm = context != null ? (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE) : null;
        return tm == null ? null : tm.getDefaultDialerPackage();
    }
}
