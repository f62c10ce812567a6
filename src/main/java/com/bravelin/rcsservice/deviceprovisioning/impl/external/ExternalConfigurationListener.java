/*
 * Broadcast receiver that ExtConfigAppDirect registers for its completion action. On that
 * broadcast it reads the slot's provisioned configuration as a string, decodes it and stores the
 * result as the PROVISIONED_IMS configuration. It then hands the same string to the owner's
 * adaptor as a configuration document, and ignores any other action.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.external;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravelin.rcsservice.configuration.ConfDocumentDecoder;
import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.IConfPersistManageable;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

class ExternalConfigurationListener extends BroadcastReceiver {
    final ExtConfigAppDirect owner;

    ExternalConfigurationListener(ExtConfigAppDirect owner) {
        this.owner = owner;
    }

    /* This method is assumed that it is called on Main thread */
    @Override
    public void onReceive(Context context, Intent intent) {
        SLogger.dbg("[DEVP]", owner.mSlotId, "onReceive()", intent, LoggerTopic.MODULE);
        // Putting the constant on the left means an intent with a null action is simply ignored
        // instead of throwing.
        if ("com.garvivan.services.rcs.ext.action.SERVICE_PROVISIONING_COMPLETED".equals(intent.getAction())) {
            SLogger.dbg("[DEVP]", owner.mSlotId, "Received COMPLETED broadcast message");
            IConfPersistManageable manager = IConfPersistManager.getInstance(context, owner.mSlotId).getManageInterface();
            String conf = manager.exportProvisionedAsString();
            // The string is turned back into a UTF-8 byte stream because the decoder reads from an
            // input stream.
            manager.updateByConfType(ConfPath.Root.PROVISIONED_IMS,
                    ConfDocumentDecoder.get()
                            .run(new BufferedInputStream(new ByteArrayInputStream(conf.getBytes(StandardCharsets.UTF_8)))));
            owner.mAdaptor.transferConfigurationDocument(conf, null);
        }
    }
}
