package com.bravelin.rcsservice.deviceprovisioning;

import java.util.Date;

/**
 * Interface definitionn for a set of callbacks through which clients of Device Provisioning Service
 * can receive request information/results/status.
 * All callbacks are invoked asynchronously if there are changes in provisioning status or controls
 * and received messages from auto-configuration server.
 */
public interface IDeviceProvisioningCallback {

    /**
     * This method is invoked when a user consent message is received and valid
     *
     * @param phoneId the phone identifier
     * @param msg     the received user consent message
     */
    void onUserConsentReceived(int phoneId, byte[] msg);

    /**
     * This method is invoked when a configuration message is received and valid
     *
     * @param phoneId the phone identifier
     * @param msg     the received configuration message
     */
    void onConfigurationReceived(int phoneId, byte[] msg);

    /**
     * This method is invoked when a new state of provisioning is detected.
     *
     * @param phoneId the phone identifier
     * @param state   the new state
     * @param reason  reason code if any, otherwise {@code null}
     * @param msg     error message if any, otherwise {@code null}
     */
    void onProvisioningState(int phoneId,
                             State state,
                             ReasonCode reason,
                             String msg);

    /**
     * This method is invoked when calibrated retry timer expires
     *
     * @param phoneId the phone identifier
     * @param when    retry time
     */
    void onRetryRequested(int phoneId, Date when);

    /**
     * This method is invoked when server requests client to stop
     *
     * @param phoneId the phone identifier
     */
    void onRetryCancelled(int phoneId);

    /**
     * This method is invoked when retry counter expires
     *
     * @param phoneId  the phone identifier
     * @param attempts the number of already made retries
     * @param when     retry time
     */
    void onRetryRequested(int phoneId, int attempts, Date when);

    /**
     * This method is invoked when an Http error response is received
     *
     * @param phoneId the phone identifier
     * @param code    http error code
     * @param msg     http error message
     */
    void onHttpErrorResponseReceived(int phoneId, int code, String msg);
}
