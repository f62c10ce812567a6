/*
 * Handles each configuration state reported by ConfigurationStateResolver by either asking for a
 * new configuration document or forwarding the one already stored. The stored XML comes in through
 * onConfigurationLoaded. If it has not arrived or is empty when transferConfig runs, the listener
 * is told the default configuration applies instead. The idle, authorized, disabled and dormant
 * states go through triggerQueryConfig. That method requests a document unless the helper's
 * available-request time is still in the future; if so, it reschedules the retry and forwards the
 * stored copy.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import com.bravelin.rcsservice.interfaces.network.adaptor.config.IConfigurationAdaptor;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.util.Date;

public class ActionPreConfigDefault implements ConfigurationStateResolver.Callback<String> {

    private static final String TAG = "[DEVP]";
    private final AutoConfiguration mAutoConfiguration;
    private final AutoConfigurationHelper mHelper;
    private final AutoConfiguration.IAutoConfiguration mListener;
    private final IConfigurationAdaptor mAdaptor;
    /**
     * Stays null until onConfigurationLoaded runs; transferConfig checks it with
     * StringUtil.isEmpty before forwarding it.
     */
    private String mStoredConfigXml;

    ActionPreConfigDefault(AutoConfiguration conf, AutoConfigurationHelper helper,
            IConfigurationAdaptor adaptor) {
        mAutoConfiguration = conf;
        // The listener is read once here, and every callback keeps using this reference.
        mListener = conf.getListener();
        mHelper = helper;
        mAdaptor = adaptor;
    }

    @Override
    public void onConfigurationLoaded(String configXml) {
        mStoredConfigXml = configXml;
    }

    @Override
    public void onIdle() {
        triggerQueryConfig();
    }

    @Override
    public void onServicesAuthorized() {
        triggerQueryConfig();
    }

    @Override
    public void onRevertedTemporarily() {
        transferConfig();
    }

    @Override
    public void onRevertedPermanently() {
        transferConfig();
    }

    @Override
    public void onRevertedUntilUserRequest() {
        transferConfig();
    }

    @Override
    public void onDisabledTemporarily() {
        triggerQueryConfig();
    }

    @Override
    public void onDisabledPermanently() {
        triggerQueryConfig();
    }

    @Override
    public void onDisabledUntilUserRequest() {
        triggerQueryConfig();
    }

    @Override
    public void onDormant() {
        triggerQueryConfig();
    }

    @Override
    public void onRcsTurnedOff() {
        // Unlike the states routed through triggerQueryConfig, this one skips the
        // available-request-time check and passes true instead of false.
        mAutoConfiguration.requestConfigurationDocument(true);
    }

    @Override
    public void onError(int state) {
        // The resolver sends any state it could not map here, and it is always reported as FAILED
        // with OTHER_ERROR.
        SLogger.dbg(TAG, Integer.valueOf(mAutoConfiguration.mSlotId), "Unexpected state:" + state,
                LoggerTopic.MODULE);
        mListener.onStateChanged(AutoConfiguration.State.FAILED, AutoConfiguration.ReasonCode.OTHER_ERROR);
    }

    private void triggerQueryConfig() {
        Date now = new Date(System.currentTimeMillis());
        long available = getAvailableRequestTimeMillis();
        Date availableTime = new Date(available);

        // Requests are not allowed yet: reschedule and use the stored config meanwhile
        if (availableTime.after(now)) {
            // If the available time is 10:05 and now is 10:00, after() is true, so a retry is set
            // for 10:05 and the stored config is used meanwhile. If the time is now or earlier, a
            // request goes out at once.
            SLogger.dbg(TAG, Integer.valueOf(mAutoConfiguration.mSlotId),
                    "triggerQueryConfig, [" + (mHelper.isAvailableRequestTimeRemovable() ? "Removable" : "Normal") + "] type available request time [" + availableTime + "]",
                    LoggerTopic.MODULE);
            resetScheduling(availableTime);
            transferConfig();

        } else {
            mAutoConfiguration.requestConfigurationDocument(false);
        }
    }

    private long getAvailableRequestTimeMillis() {
        return mHelper.retrieveAvailableRequestTimeMillis();
    }

    private void resetScheduling(Date nextRetryAfterTime) {
        // The cancel comes first so that the new retry time replaces whatever was scheduled
        // before.
        mListener.onRetryCancelled();
        mListener.onRetryRequested(nextRetryAfterTime);
    }

    private void transferConfig() {
        // With nothing stored, no document is forwarded. The state becomes DEFAULT_CONFIGURED with
        // an UNSPECIFIED reason.
        if (StringUtil.isEmpty(mStoredConfigXml)) {
            SLogger.dbg(TAG, Integer.valueOf(mAutoConfiguration.mSlotId), "stored config is empty",
                    LoggerTopic.MODULE);
            mListener.onStateChanged(AutoConfiguration.State.DEFAULT_CONFIGURED,
                    AutoConfiguration.ReasonCode.UNSPECIFIED);
            return;
        }

        mAdaptor.transferConfigurationDocument(mStoredConfigXml, mAutoConfiguration);
    }

}
