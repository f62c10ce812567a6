/*
 * Starts ShannonRcsService through an explicit intent carrying the boot-completed action, logging
 * the call first.
 */
package com.bravelin.rcsservice;

import android.content.Context;
import android.content.Intent;

import com.bravelin.rcsservice.log.SLogger;

public class Launcher {
    private static final String TAG = "[SHAN]";

    public static void startShannonRcsService(Context context) {
        SLogger.dbg(TAG, -1, "[Launcher]startShannonRcsService");
        Intent intent = new Intent(context, ShannonRcsService.class);
        // The intent the service receives carries the boot-completed action rather than no action.
        intent.setAction(Intent.ACTION_BOOT_COMPLETED);
        context.startService(intent);
    }
}
