/*
 * Turns the resolved state of a received configuration XML into the final outcome reported to the
 * listener. onConfigurationLoaded must run first to set mConfigXml. Each provisioning callback
 * then passes that XML to the listener as bytes before reporting its state: CONFIGURED for
 * authorized services, or DEFAULT_CONFIGURED with a matching reason for reverted, disabled,
 * dormant and RCS-off states. Idle and error states report FAILED and pass on no configuration.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfiguration.IAutoConfiguration;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfiguration.ReasonCode;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfiguration.State;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

/**
 *
 * Handles the configuration state callbacks after a configuration XML is loaded.
 *
 */
public class ActionPostConfigDefault implements ConfigurationStateResolver.Callback<String> {

    private static final String TAG = "[DEVP]";
    protected final IAutoConfiguration mListener;
    private final int mSlotId;
    /**
     * Protected so subclasses can read it. It stays null until onConfigurationLoaded runs.
     */
    protected String mConfigXml;

    ActionPostConfigDefault(int slotId, IAutoConfiguration listener) {
        mSlotId = slotId;
        mListener = listener;
    }

    @Override
    public void onConfigurationLoaded(String configuration) {
        mConfigXml = configuration;
    }

    @Override
    public void onIdle() {
        // Idle is reported with UNSPECIFIED, while onError uses OTHER_ERROR.
        mListener.onStateChanged(State.FAILED, ReasonCode.UNSPECIFIED);
    }

    @Override
    public void onServicesAuthorized() {
        // Notify and finish -> CONFIGURED
        notifyConfigurationProvisioned(mConfigXml);
        // The state change is reported even when notification was skipped because the XML was
        // null.
        mListener.onStateChanged(State.CONFIGURED, ReasonCode.UNSPECIFIED);
    }

    @Override
    public void onRevertedTemporarily() {
        // Notify and finish -> DEFAULT_CONFIGURED(REVERTED_TEMPORARILY)
        notifyConfigurationProvisioned(mConfigXml);
        mListener.onStateChanged(State.DEFAULT_CONFIGURED, ReasonCode.REVERTED_TEMPORARILY);
    }

    @Override
    public void onRevertedPermanently() {
        // Notify and finish -> DEFAULT_CONFIGURED(REVERTED_PERMANENTLY)
        notifyConfigurationProvisioned(mConfigXml);
        mListener.onStateChanged(State.DEFAULT_CONFIGURED, ReasonCode.REVERTED_PERMANENTLY);
    }

    @Override
    public void onRevertedUntilUserRequest() {
        // Notify and finish -> DEFAULT_CONFIGURED(REVERTED_UNTIL_USER_REQUEST)
        notifyConfigurationProvisioned(mConfigXml);
        mListener.onStateChanged(State.DEFAULT_CONFIGURED, ReasonCode.REVERTED_UNTIL_USER_REQUEST);
    }

    @Override
    public void onDisabledTemporarily() {
        // Notify and finish -> DEFAULT_CONFIGURED(DISABLED_TEMPORARILY)
        notifyConfigurationProvisioned(mConfigXml);
        mListener.onStateChanged(State.DEFAULT_CONFIGURED, ReasonCode.DISABLED_TEMPORARILY);
    }

    @Override
    public void onDisabledPermanently() {
        // Notify and finish -> DEFAULT_CONFIGURED(DISABLED_PERMANENTLY)
        notifyConfigurationProvisioned(mConfigXml);
        mListener.onStateChanged(State.DEFAULT_CONFIGURED, ReasonCode.DISABLED_PERMANENTLY);
    }

    @Override
    public void onDisabledUntilUserRequest() {
        // Notify and finish -> DEFAULT_CONFIGURED(DISABLED_UNTIL_USER_REQUEST)
        notifyConfigurationProvisioned(mConfigXml);
        mListener.onStateChanged(State.DEFAULT_CONFIGURED, ReasonCode.DISABLED_UNTIL_USER_REQUEST);
    }

    @Override
    public void onDormant() {
        // Notify and finish -> DEFAULT_CONFIGURED(DORMANT)
        notifyConfigurationProvisioned(mConfigXml);
        mListener.onStateChanged(State.DEFAULT_CONFIGURED, ReasonCode.DORMANT);
    }

    @Override
    public void onRcsTurnedOff() {
        // Notify and finish -> DEFAULT_CONFIGURED(RCS_TURN_OFF)
        notifyConfigurationProvisioned(mConfigXml);
        mListener.onStateChanged(State.DEFAULT_CONFIGURED, ReasonCode.RCS_TURN_OFF);
    }

    @Override
    public void onError(int errorCode) {
        SLogger.dbg(TAG, mSlotId, "Unexpected state:" + errorCode, LoggerTopic.MODULE);
        // The numeric code is only logged; the listener always receives OTHER_ERROR.
        mListener.onStateChanged(State.FAILED, ReasonCode.OTHER_ERROR);
    }

    /**
     * A null XML is turned into an exception that is caught at once, so the only effect is an
     * abnormal-event log entry and the caller goes on to report its state. A non-null XML is
     * converted with the platform default charset.
     */
    private void notifyConfigurationProvisioned(String xmlContent) {
        try {
            if(xmlContent == null){
                throw new IllegalArgumentException("received config is null");
            }else{
                mListener.onConfigurationProvisioned(xmlContent.getBytes());
            }
        }catch (IllegalArgumentException e){
            SLogger.dbg(TAG, mSlotId, e.getMessage(), LoggerTopic.ABNORMAL_EVENT);
        }
    }

}
