/*
 * A null intent returns at once. An intent without an action logs a warning, and any other intent
 * is passed whole to the debug log, with no other side effect.
 */
package com.bravelin.rcsservice.uce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravelin.rcsservice.log.SLogger;

/**
 * Receives the default messaging app change broadcast; onReceive() only logs it.
 */
class DefaultMessagingAppChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "[UCE#]";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;

        if (intent.getAction() == null) {
            SLogger.warn(TAG, -1, "onReceive action is null");
        } else {
            SLogger.dbg(TAG, -1, "onReceive: ", intent);
        }
    }
}
