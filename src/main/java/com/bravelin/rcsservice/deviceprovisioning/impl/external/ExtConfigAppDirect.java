/*
 * External provisioning driven by a separate client app over broadcasts. While the base class is
 * being constructed, it registers a receiver for the provisioning-completed action. start then
 * broadcasts a ready intent to the client package. When the client's completion broadcast arrives,
 * the receiver imports the configuration and passes it to the adaptor, and destroy unregisters
 * that receiver.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.external;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningCallback;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

public class ExtConfigAppDirect extends ExternalConfiguration {
    private static final String TAG = "[DEVP]";
    /**
     * Created in registerEventReceiver, which runs from the superclass constructor; because this
     * field has no initializer, the value set there is kept once the subclass constructor runs.
     */
    private ExternalConfigurationListener externalConfigurationListener;

    public ExtConfigAppDirect(Context context, int slotId, DeviceProvisioningCallback listener) {
        super(context, slotId, listener);
    }

    @Override
    protected void prepareExternalEnvironment() {
        registerEventReceiver();
    }

    private void registerEventReceiver() {
        SLogger.dbg(TAG, mSlotId, "registerEventReceiver()");
        if (mContext == null) {
            SLogger.dbg(TAG, mSlotId, "Context is not ready",
                    LoggerTopic.ABNORMAL_EVENT);
            return;
        }
        if(externalConfigurationListener == null) {
            externalConfigurationListener = new ExternalConfigurationListener(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garvivan.services.rcs.ext.action.SERVICE_PROVISIONING_COMPLETED");
        // The permission argument limits which senders can deliver the completion broadcast, and
        // RECEIVER_EXPORTED lets broadcasts from other apps reach this receiver.
        mContext.registerReceiver(externalConfigurationListener, filter,
                "com.garvivan.services.permission.RCS", null, Context.RECEIVER_EXPORTED);
    }

    @Override
    protected void startInternal() {
        sendReadyMessage();
    }

    private void sendReadyMessage() {
        SLogger.dbg(TAG, mSlotId, "sendReadyMessage()");
        Intent readyIntent = new Intent();
        readyIntent.setAction("com.garvivan.services.rcs.ext.action.SERVICE_PROVISIONING_READY");
        readyIntent.setPackage("com.bravelin.rcs.client");
        getContext().sendBroadcast(readyIntent);
    }

    @Override
    protected void destroyInternal() {
        if (externalConfigurationListener != null) {
            getContext().unregisterReceiver(externalConfigurationListener);
        }
    }
}
