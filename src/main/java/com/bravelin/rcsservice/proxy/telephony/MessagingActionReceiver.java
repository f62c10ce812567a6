/*
 * Reads a default-messaging-package state from a received broadcast and stores it as the default
 * messaging method in the common configuration for the SIM slot given at construction.
 */
package com.bravelin.rcsservice.proxy.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravelin.rcsservice.datamodels.types.gsma.MessagingMethod;
import com.bravelin.rcsservice.interfaces.ICommonConfiguration;

public class MessagingActionReceiver extends BroadcastReceiver {
    public static final String DEFAULT_APP_CHANGED =
            "com.motorola.messaging.action.DEFAULT_SMS_PACKAGE_CHANGED";
    private static final String DEFAULT_SMS_PACKAGE_STATE
            = "com.motorola.messaging.extra.DEFAULT_SMS_PACKAGE_STATE";
    int mSlotId;

    public MessagingActionReceiver(int id){
        mSlotId = id;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // If the broadcast carries no state extra, the int value of AUTOMATIC is used as the
        // default.
        int state = intent.getIntExtra(DEFAULT_SMS_PACKAGE_STATE,
                MessagingMethod.AUTOMATIC.getValue());
         // The configuration is looked up by the slot id fixed in the constructor.
         ICommonConfiguration.getInstance(context, mSlotId).setDefaultMessagingMethod(
                 MessagingMethod.getEnumByInt(state));
    }
}
