/*
 * Receives the auto-configuration's callbacks for one parent ServiceProviderDeviceConfiguration
 * and passes them on to the parent's listener, adding the parent's slot id. onStateChanged
 * translates the auto-configuration state and reason into the provisioning State and ReasonCode
 * and stores the state on the parent before notifying. The other callbacks are forwarded with
 * their arguments unchanged.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma;

import com.bravelin.rcsservice.deviceprovisioning.ReasonCode;
import com.bravelin.rcsservice.deviceprovisioning.State;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfiguration;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Date;

/**
 * Hands what the auto-configuration yields to the provisioning callback of its mechanism, as
 * provisioning states.
 */
public class AutoConfigurationCallback implements AutoConfiguration.IAutoConfiguration {

    private static final String TAG = "[DEVP]";

    private final ServiceProviderDeviceConfiguration mParent;

    public AutoConfigurationCallback(ServiceProviderDeviceConfiguration parent) {
        mParent = parent;
    }

    @Override
    public void onStateChanged(AutoConfiguration.State state,
            AutoConfiguration.ReasonCode reasonCode) {
        SLogger.dbg(TAG, mParent.mSlotId, "onStateChanged, state: " + state + ", reasonCode: "
                + reasonCode, LoggerTopic.MODULE);
        State provisioningState;
        // Every AutoConfiguration state not listed here is reported as IDLE.
        switch (state) {
            case CONFIGURED:
                provisioningState = State.PROVISIONED;
                break;
            // DEFAULT_CONFIGURED with any reason other than ASYNC_SUCCESS, including a null-free
            // UNSPECIFIED-like reason, is reported as UNPROVISIONED.
            case DEFAULT_CONFIGURED:
                // ASYNC_SUCCESS: the server will send the OTP, the run goes on
                provisioningState = reasonCode == AutoConfiguration.ReasonCode.ASYNC_SUCCESS
                        ? State.PROVISIONING : State.UNPROVISIONED;
                break;
            case FAILED:
                provisioningState = State.FAILED;
                break;
            default:
                provisioningState = State.IDLE;
                break;
        }
        ReasonCode code;
        // Reasons are translated by matching names, and any reason not listed becomes UNSPECIFIED.
        // The original reason's name is still passed as the last argument. For example, FAILED
        // with NO_RETRIES reaches the listener as FAILED, NO_RETRIES, "NO_RETRIES".
        switch (reasonCode) {
            case ASYNC_SUCCESS:
                code = ReasonCode.ASYNC_SUCCESS;
                break;
            case ILLEGAL_STATE:
                code = ReasonCode.ILLEGAL_STATE;
                break;
            case NO_RETRIES:
                code = ReasonCode.NO_RETRIES;
                break;
            case RETRY_AFTER:
                code = ReasonCode.RETRY_AFTER;
                break;
            default:
                code = ReasonCode.UNSPECIFIED;
                break;
        }
        // The parent's state is updated before the listener is called, so the listener runs after
        // the new state has been set.
        mParent.setState(provisioningState);
        mParent.mListener.onProvisioningState(mParent.mSlotId, provisioningState, code,
                reasonCode.name());
    }

    @Override
    public void onRetryRequested(Date date) {
        // The retry time is passed through unchanged, tagged only with the parent's slot.
        mParent.mListener.onRetryRequested(mParent.mSlotId, date);
    }

    @Override
    public void onRetryCancelled() {
        mParent.mListener.onRetryCancelled(mParent.mSlotId);
    }

    @Override
    public void onHttpErrorResponseReceived(int statusCode, String reason) {
        mParent.mListener.onHttpErrorResponseReceived(mParent.mSlotId, statusCode, reason);
    }

    @Override
    public void onConfigurationProvisioned(byte[] configuration) {
        mParent.mListener.onConfigurationReceived(mParent.mSlotId, configuration);
    }

    @Override
    public void onUserConsentProvisioned(byte[] configuration) {
        mParent.mListener.onUserConsentReceived(mParent.mSlotId, configuration);
    }
}
