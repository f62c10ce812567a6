/*
 * Builds and sends the provisioning-state broadcast to the RCS client package. The two public
 * helpers differ only in the state string, PROVISIONED or PROVISIONING, placed under the state
 * extra. A null context is logged as abnormal and nothing is sent.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

class DeviceProvisioningServiceIntents {
    private static final String TAG = "[DEVP]";

    public static void broadcastProvisioned(int phoneId, Context context) {
        SLogger.dbg(TAG, phoneId, "broadcastProvisioned");
        sendProvisioningBroadcast(phoneId, context, "PROVISIONED");
    }

    public static void broadCastProvisioning(int phoneId, Context context) {
        SLogger.dbg(TAG, phoneId, "broadCastProvisioning");
        sendProvisioningBroadcast(phoneId, context, "PROVISIONING");
    }

    /**
     * The state string is passed through unchecked, so callers decide which values receivers see.
     */
    static void sendProvisioningBroadcast(int phoneId, Context context, String state) {
        if (context == null) {
            SLogger.dbg(TAG, phoneId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
        } else {
            Intent intent = new Intent();
            intent.setAction("com.garvivan.services.rcs.action.SERVICE_PROVISIONING_DATA_CHANGED");
            // setPackage restricts delivery to this one package, so other apps listening for the
            // action do not receive it.
            intent.setPackage("com.bravelin.rcs.client");
            Bundle extras = new Bundle();
            extras.putString("com.garvivan.services.rcs.ext.extra.PROVISIONING_STATE", state);
            intent.putExtras(extras);
            context.sendBroadcast(intent);
        }
    }
}
