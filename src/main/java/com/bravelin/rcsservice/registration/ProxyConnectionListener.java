/*
 * Listens on the service proxy connection for one slot. An end notification from the proxy
 * triggers de-registration on the owner, and a CONFIGURATION_REQUEST message triggers a forced
 * provisioning request for the slot. Every other message is only logged.
 */
package com.bravelin.rcsservice.registration;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisioningMessage;
import com.bravelin.rcsservice.interfaces.deviceprovisioning.DeviceProvisioningManager;
import com.bravelin.rcsservice.interfaces.proxy.IProxyConnection;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Map;

public class ProxyConnectionListener implements IProxyConnection {
    private static final String TAG = "[SHAN]";
    Context mContext;
    int mSlotId;
    private final RcsRegistrationImpl mParent;

    public ProxyConnectionListener(Context context, int slotId, RcsRegistrationImpl parent) {
        this.mContext = context;
        this.mSlotId = slotId;
        this.mParent = parent;
    }

    /**
     * De-registration is requested directly on the calling thread.
     */
    @Override
    public void onReadyToEnd() {
        SLogger.dbg(TAG, mSlotId, "IProxyConnection, onReadyToEnd");
        mParent.requestDeRegister();
    }

    @Override
    public void onProxyMessage(ProvisioningMessage message, Map messages) {
        SLogger.dbg(TAG, mSlotId, "IProxyConnection, onProxyMessage");
        if (ProvisioningMessage.CONFIGURATION_REQUEST == message) {
            // A RuntimeException from the forced request is logged and not rethrown, so the
            // proxy's callback returns normally even when forcing fails.
            try {
                DeviceProvisioningManager.getInstance(mContext).requestForced(mSlotId);
            } catch (RuntimeException e) {
                SLogger.dbg(TAG, mSlotId, "IProxyConnection, Forced provision is failed", e);
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "IProxyConnection, ignore: " + message);
        }
    }
}
