package com.bravelin.rcsservice.deviceprovisioning;

/**
 * This is the per-slot provisioning listener, registered through ResolveRegisterCallback and
 * removed through ResolveUnregisterCallback.
 */
public interface ProvisioningStatusCallback {

    /**
     * Callback for Wakeup
     */
    void onProvisioningReady();

    /**
     * Callback for User Consent
     */
    void onUserConsentReceived(byte[] msg);

    /**
     * Callback for Configuration
     */
    void onConfigurationReceived(byte[] msg);

    /**
     * Callback for Provisioning Success
     */
    void onProvisioned();

    /**
     * Callback for Unprovisioning
     */
    void onUnprovisioned();

    /**
     * Callback for Provisioning Fail
     */
    void onFailed();

    void onHttpErrorResponseReceived(int responseStatus, String responseData);
}
