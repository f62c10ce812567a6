/*
 * Receives provisioning status for one slot and turns it into work on the inner handler. Each of
 * the three handled outcomes posts a CONFIGURATION_RESPONSE to the slot's service proxy carrying
 * INFO_RESULT: true for onProvisioned, false for onFailed and onUnprovisioned. onProvisioned and
 * onUnprovisioned also post a ProvisioningHandler when the owner reports its connectivity
 * prepared, so the registration layer can react. onFailed only notifies the proxy, and the
 * remaining callbacks have empty bodies.
 */
package com.bravelin.rcsservice.registration;

import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisioningMessage;
import com.bravelin.rcsservice.deviceprovisioning.ProvisioningStatusCallback;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxy;
import com.bravelin.rcsservice.log.SLogger;

import java.util.HashMap;

class ProvisioningCallback implements ProvisioningStatusCallback {
    private static final String TAG = "[SHAN]";
    private final int mSlotId;
    /** This is owner instance. */
    RcsRegistrationImpl mParent;

    ProvisioningCallback(int slotId, RcsRegistrationImpl parent) {
        this.mSlotId = slotId;
        this.mParent = parent;
    }

    @Override
    public void onConfigurationReceived(byte[] configuration) {
        // To do in the future
    }

    @Override
    public void onHttpErrorResponseReceived(int responseCode, String responseData) {
        // To do in the future
    }

    @Override
    public void onProvisioningReady() {
        // To do in the future
    }

    @Override
    public void onProvisioned() {
        SLogger.dbg(TAG, mSlotId, "DeviceProvisioningCallback, onProvisioned");
        // The proxy notification is built and sent on the inner handler rather than on the calling
        // thread, and it is posted before any ProvisioningHandler below.
        ShannonRcsService.getInnerHandler().post(() -> {
                HashMap message = new HashMap<>();
                message.put(ProvisioningMessage.INFO_RESULT, true);
                IRcsServiceProxy.getInstance(mSlotId).notifyProxyMessage(
                        ProvisioningMessage.CONFIGURATION_RESPONSE,
                        message);
            });
        // Without prepared connectivity nothing more is posted, so the provisioned event does not
        // reach the registration state handling from here.
        if (mParent.isConnectivityPrepared()) {
            ShannonRcsService.getInnerHandler().post(new ProvisioningHandler(mSlotId, mParent));
        }

    }

    @Override
    public void onUserConsentReceived(byte[] userConsent) {
        // To do in the future
    }

    @Override
    public void onFailed() {
        SLogger.dbg(TAG, mSlotId, "DeviceProvisioningCallback, Failed");
        ShannonRcsService.getInnerHandler().post(() -> {
            HashMap message = new HashMap<>();
            message.put(ProvisioningMessage.INFO_RESULT, false);
            IRcsServiceProxy.getInstance(mSlotId)
                    .notifyProxyMessage(
                            ProvisioningMessage.CONFIGURATION_RESPONSE,
                            message);
        });
    }

    @Override
    public void onUnprovisioned() {
        SLogger.dbg(TAG, mSlotId, "DeviceProvisioningCallback, Unprovisioned");
        ShannonRcsService.getInnerHandler().post(() -> {
            HashMap message = new HashMap<>();
            message.put(ProvisioningMessage.INFO_RESULT, false);
            IRcsServiceProxy.getInstance(mSlotId).notifyProxyMessage(
                    ProvisioningMessage.CONFIGURATION_RESPONSE,
                    message);
        });
        // Unprovisioning goes through the same ProvisioningHandler as provisioning, so a
        // REGISTERED owner gets onProvisionedEvent and a REGISTERING one gets the pending flag in
        // either case.
        if (mParent.isConnectivityPrepared()) {
            ShannonRcsService.getInnerHandler().post(new ProvisioningHandler(mSlotId, mParent));
        }
    }
}
