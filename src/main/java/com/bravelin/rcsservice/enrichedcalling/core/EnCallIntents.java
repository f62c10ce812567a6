/*
 * Tells the default dialer app, by broadcast, that a shared sketch, shared map or post-call item
 * has arrived for a contact. When the context is null, each public sender logs with slot -1 and
 * sends nothing. Otherwise it builds the intent through createIntent, logs the target package and
 * sends the broadcast.
 */
package com.bravelin.rcsservice.enrichedcalling.core;

import android.content.Context;
import android.content.Intent;

import com.bravelin.rcsservice.enrichedcalling.utils.Utils;
import com.bravelin.rcsservice.log.SLogger;

public class EnCallIntents {
    private static final String TAG = "[GSMA][ENCL]";

    private static final String ACTION_NEW_SHARED_SKETCH_INVITE = "com.garvivan.services.rcs.encall.action.SHARED_SKETCH_INVITE";
    private static final String ACTION_NEW_SHARED_MAP_INVITE = "com.garvivan.services.rcs.encall.action.SHARED_MAP_INVITE";
    private static final String ACTION_NEW_POSTCALL_DATA = "com.garvivan.services.rcs.encall.action.POSTCALL_DATA";
    private static final String ACTION_NEW_CALLCOMPOSER_DATA = "com.garvivan.services.rcs.encall.action.CALLCOMPOSER_DATA";

    /**
     * Extra key under which every broadcast carries the contact string exactly as passed in,
     * without formatting.
     */
    private static final String KEY_CONTACT = "contact";

    public static void sendSharedSketchInviteIntent(Context context, int slotId, String contact) {
        if (context == null) {
            SLogger.dbg(TAG, -1, "Context is not ready");
        } else {
            Intent intent = createIntent(context, ACTION_NEW_SHARED_SKETCH_INVITE, contact);
            SLogger.dbg(TAG, slotId, "Send Shared Sketch intent broadcast for: "
                    + contact  + " to package: " + intent.getPackage());
            context.sendBroadcast(intent);
        }
    }

    public static void sendSharedMapInviteIntent(Context context, int slotId, String contact) {
        if (context == null) {
            SLogger.dbg(TAG, -1, "Context is not ready");
        } else {
            Intent intent = createIntent(context, ACTION_NEW_SHARED_MAP_INVITE, contact);
            SLogger.dbg(TAG, slotId, "Send Shared Map intent broadcast for: " + contact + " to package: " + intent.getPackage());
            context.sendBroadcast(intent);
        }
    }

    public static void sendPostCallInviteIntent(Context context, int slotId, String contact) {
        if (context == null) {
            SLogger.dbg(TAG, -1, "Context is not ready");
        } else {
            Intent intent = createIntent(context, ACTION_NEW_POSTCALL_DATA, contact);
            SLogger.dbg(TAG, slotId, "Send PostCall MT intent broadcast for: " + contact + ", to package: " + intent.getPackage());
            context.sendBroadcast(intent);
        }
    }

    private static Intent createIntent(Context context, String action, String contact) {
        // The action, the contact extra, the target package and the flag are set the same way for
        // every broadcast, so only the action tells them apart.
        Intent intent = new Intent(action);
        intent.putExtra(KEY_CONTACT, contact);
        // Setting the package limits delivery to the app that Utils reports as the default dialer.
        intent.setPackage(Utils.getDefaultDialerPackageName(context));
        // 0x01000000: Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND (hidden API)
        intent.addFlags(16777216);
        return intent;
    }
}
