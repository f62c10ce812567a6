/*
 * Carrier-specific device provisioning rules layered over DevProvRule60. The overrides decide how
 * autoconfiguration failures are handled (403 rejection, the no-retries exit, other HTTP errors),
 * when the cached configuration is invalidated (forced first detection, factory reset, version
 * change), where message store URLs and file validity are read from the configuration tree, and
 * which configuration paths count as private data. Most overrides log, optionally run the base
 * behaviour first, and then act on the persisted configuration or on the autoconfiguration
 * listeners.
 */
package com.bravelin.rcsservice.compatibility.devprov;

import android.content.Context;

import com.bravelin.rcsservice.compatibility.ConfPathHelper;
import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfClient;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfOps;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfiguration;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.UserNotification;
import com.bravelin.rcsservice.interfaces.compatibility.general.IGeneralRule;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.deviceprovisioning.impl.gsma.autoconfiguration.IAutoConfProperties;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.StringUtil;

import java.util.Date;
import java.util.Set;

public class DevProvRule60Att extends DevProvRule60 {
    public DevProvRule60Att(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    public void forceFirstDetectionConfigurationState(boolean state) {
        // Only a true state is acted on: a false argument skips both the base call and the
        // invalidation, so the first-detection state is left as it was.
        if (state) {
            super.forceFirstDetectionConfigurationState(state);
            SLogger.dbg("[COMP]", mSlotId, "forceFirstDetectionConfigurationState, client is changed invalidating...");
            getConfManageable().invalidate();
        }
    }

    /**
     * Invalidates the cached configuration and schedules a retry after the configured
     * no-retries exit delay.
     */
    @Override
    public void applyClientNoRetriesPolicy(AutoConfiguration autoConf) {
        SLogger.dbg("[COMP]", mSlotId, "applyClientNoRetriesPolicy");
        // The delay comes from DevProvNoRetriesExitMilli under the device operator profile; when
        // it is absent the default 864000000 ms, that is 10 days, applies.
        final ConfPath confPath2Value = mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                .append("DevProvNoRetriesExitMilli").build();
        final long retryLaterMilli = mConfig.getLongObjectValue(confPath2Value, Long.valueOf
                (864000000L));
        // The persisted configuration is dropped first, then any pending retry is cancelled before
        // a single new one is requested at now plus the delay, so only one retry remains
        // scheduled.
        IConfPersistManager.getInstance(mContext,mSlotId).getManageInterface().invalidate();
        final AutoConfiguration.IAutoConfiguration listener = autoConf.getListener();
        listener.onRetryCancelled();
        listener.onRetryRequested(new Date(System.currentTimeMillis() + retryLaterMilli));
    }

    /**
     *  In case of rejection, "403 FORBIDDEN",  manage the error
     */
    @Override
    public boolean applyClientForbiddenPolicy(AutoConfOps autoConfOps, String respBody) {
        SLogger.dbg("[COMP]", mSlotId, "applyClientForbiddenPolicy");
        // The 403 status and response body go to the client listener before the
        // FAILED/ACCESS_DENIED status change, and the method always returns true.
        autoConfOps.getClient().getListener().onHttpErrorResponse(403, respBody);
        autoConfOps.getClient().getListener().onStatusChanged(AutoConfClient.Status.FAILED,
                AutoConfClient.ReasonCode.ACCESS_DENIED);
        return true;
    }

    /**
     * Retries as per the configured error retry delays, indexed by the client's retry counter.
     * @param responseCode the HTTP response code of the failed request
     */
    @Override
    public boolean handleOtherErrorRetryPolicy(AutoConfClient client, int responseCode) {
        SLogger.dbg("[COMP]", mSlotId, "handleOtherErrorRetryPolicy, responseCode: " + responseCode);
        // The retry counter is used as a zero-based index into the list of delays, so each
        // successive failure picks the next entry.
        int retryCount = client.getRetryCounter();
        final ConfPath confPath2Value = mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                .append("DevProvErrorRetryDelays" ).build();
        // DevProvErrorRetryDelays is a semicolon-separated list of seconds; when it is missing,
        // the single default delay is used, which covers only the first retry (counter 0).
        String retryDelays = mConfig.getStringValue(confPath2Value,
                String.valueOf(defaultRetryAfterDelay()));
        int retryDelaySeconds = 0;
        String[] multipleRetryDelaySeconds = retryDelays.split(";");
        // Example: with "30;60;120" and a retry counter of 1, the delay is 60; a counter of 3 or
        // more leaves the delay at 0.
        if (multipleRetryDelaySeconds.length > retryCount) {
            retryDelaySeconds = Integer.parseInt(multipleRetryDelaySeconds[retryCount]);
        }
        SLogger.dbg("[COMP]", mSlotId,
                "handleOtherErrorRetryPolicy, errorRetryDelays.length: " + multipleRetryDelaySeconds.length
                        + ", retryCount: " + retryCount + ", retryDelay: " + retryDelaySeconds, LoggerTopic.MODULE);
        //Reset client status to Idle before performing retry.
        client.setStatus(AutoConfClient.State.IDLE);
        if (retryDelaySeconds > 0) {
            // A retry is scheduled and FAILED/RETRY_ERROR is reported only for a positive delay.
            client.retryError(retryDelaySeconds);
            client.getListener().onStatusChanged(AutoConfClient.Status.FAILED, AutoConfClient.ReasonCode.RETRY_ERROR);
        } else {
            // With no usable delay, nothing is scheduled or reported beyond this log, yet the
            // method still returns true.
            SLogger.dbg("[COMP]", mSlotId, "handleOtherErrorRetryPolicy, unhandled exception, retry delay <= 0");

        }
        return true;
    }

    @Override
    public void showUserNotification(UserNotification userNotification) {
        SLogger.dbg("[COMP]", mSlotId, "userNotification");
        // A null notification is only logged, so callers need no null check of their own.
        if (userNotification != null) {
            userNotification.showUserNotification();
        } else {
            SLogger.dbg("[COMP]", mSlotId, "User Notification Object is null", LoggerTopic.ABNORMAL_EVENT);
        }
    }

    @Override
    public void removeUserNotification(UserNotification userNotification) {
        SLogger.dbg("[COMP]", mSlotId, "cancelNotification");
        if (userNotification != null) {
            userNotification.removeUserNotification();
        } else {
            SLogger.dbg("[COMP]", mSlotId, "User Notification Object is null", LoggerTopic.ABNORMAL_EVENT);
        }
    }

    @Override
    public UserNotification initUserNotification(Context context, int slotId, String channelId,
                                                 String channelName, int notificationId, int importance, int regIcon,
                                                 String title, String text) {
        // Builds a new notification on each call from the given arguments; the caller keeps it and
        // passes it back to show or remove it.
        return new UserNotification(context, slotId, channelId, channelName,
                notificationId, importance, regIcon, title, text);
    }

    /**
     * Invalidates the cached configuration and returns to the default configured state.
     */
    @Override
    public void handleFactoryResetEvent(AutoConfiguration.IAutoConfiguration autoConfiguration, int slotId) {
        SLogger.dbg("[COMP]", slotId, "handleFactoryResetEvent", LoggerTopic.MODULE);
        // Uses the slotId argument rather than mSlotId both for logging and for the persist
        // manager, and then reports DEFAULT_CONFIGURED with no specific reason.
        IConfPersistManager.getInstance(mContext, slotId).getManageInterface().invalidate();
        autoConfiguration.onStateChanged(AutoConfiguration.State.DEFAULT_CONFIGURED,
                AutoConfiguration.ReasonCode.UNSPECIFIED);
    }

    @Override
    public String getMessageStoreUrl() {
        // Read under SERVICEPROVIDEREXT/NMS_URL below this rule's own path builder.
        ConfPath msgStoreConfPath = getConfPathBuilder().append("SERVICEPROVIDEREXT").append("NMS_URL")
                .build();
        // When the value is absent, the fallback text itself is returned, so callers receive that
        // message rather than null.
        String messageStoreUrl = mConfig.getStringValue(msgStoreConfPath, "Not received in Configuration Document");
        SLogger.dbg("[COMP]", mSlotId, "getMessageStoreUrl, messageStoreUrl: " + messageStoreUrl, LoggerTopic.MODULE);
        return messageStoreUrl;
    }

    @Override
    public String getMessageStoreNotificationUrl() {
        // Same lookup pattern as getMessageStoreUrl, using NC_URL under SERVICEPROVIDEREXT, with
        // the same fallback text.
        ConfPath messageStoreNotificationConfPath = getConfPathBuilder().append("SERVICEPROVIDEREXT").
                append("NC_URL").build();
        String messageStoreNotificationUrl = mConfig.getStringValue(messageStoreNotificationConfPath, "Not received in Configuration Document");
        SLogger.dbg("[COMP]", mSlotId, "getMessageStoreNotificationUrl, messageStoreNotificationUrl: " + messageStoreNotificationUrl);
        return messageStoreNotificationUrl;
    }

    @Override
    public long getConfigFileValidity() {
        // Built from a fresh root builder rather than getConfPathBuilder, so VERS/validity is read
        // from the top of the tree; 0 is returned when it is absent.
        ConfPath versionConfPath = new ConfPath.Builder().append("VERS").append("validity")
                .build();
        long configFileValidity = mConfig.getLongObjectValue(versionConfPath, 0L);
        SLogger.dbg("[COMP]", mSlotId, "getConfigFileValidity, validity: " + configFileValidity, LoggerTopic.MODULE);
        return configFileValidity;
    }

    @Override
    public String[] getAcsUrlPresets() {
        SLogger.dbg("[COMP]", mSlotId, "getAcsUrlPresets");
        // Returns a new array on each call, with "None" ahead of three host names.
        return new String[]{
                "None",
                "acs-a.example",
                "acs-b.example",
                "acs-c.example"
        };

    }

    /*
     * Pass through, keeps the configuration tree VERS unchanged.
     */
    @Override
    public int calculateVers(int conftreeVers) {
        // Returns the input unchanged, replacing whatever the base class computes.
        SLogger.dbg("[COMP]", mSlotId, "calculateVers, vers: " + conftreeVers);
        return conftreeVers;
    }

    @Override
    public Set getTargetPrivateDataSet() {
        SLogger.dbg("[COMP]", mSlotId, "getTargetPrivateDataSet");
        // The extra paths are added into the set that the base implementation returns; duplicates
        // are absorbed by the Set.
        Set hashSet = super.getTargetPrivateDataSet();
        // The token path is built from the tree root, while the others are resolved by
        // ConfPathHelper relative to this rule.
        hashSet.add(new ConfPath.Builder().append("TOKEN").append("token").build());
        // File transfer server credentials are listed under both the IM and the
        // MESSAGING/FileTransfer layouts, so either layout is covered.
        hashSet.add(ConfPathHelper.buildPath(this, "IM", "ftHTTPCSURI"));
        hashSet.add(ConfPathHelper.buildPath(this, "IM", "ftHTTPCSUser"));
        hashSet.add(ConfPathHelper.buildPath(this, "IM", "ftHTTPCSPwd"));
        hashSet.add(ConfPathHelper.buildPath(this, "MESSAGING","FileTransfer", "ftHTTPCSURI"));
        hashSet.add(ConfPathHelper.buildPath(this, "MESSAGING","FileTransfer", "ftHTTPCSUser"));
        hashSet.add(ConfPathHelper.buildPath(this, "MESSAGING","FileTransfer", "ftHTTPCSPwd"));
        hashSet.add(ConfPathHelper.buildPath(this, "MESSAGING", "MessageStore", "MsgStoreUrl"));
        hashSet.add(ConfPathHelper.buildPath(this, "MESSAGING", "MessageStore", "MsgStoreNotifUrl"));
        hashSet.add(ConfPathHelper.buildPath(this, "MESSAGING", "MessageStore", "MsgStoreAuth"));
        hashSet.add(ConfPathHelper.buildPath(this, "MESSAGING", "MessageStore", "MsgStoreUserName"));
        hashSet.add(ConfPathHelper.buildPath(this, "MESSAGING", "MessageStore", "MsgStoreUserPwd"));
        // A single-segment path for the message store URL, in addition to the MessageStore entries
        // above.
        hashSet.add(ConfPathHelper.buildPath(this, "NMS_URL"));
        return hashSet;
    }

    @Override
    public String getMyContactUri() {
        // The E.164 SIP URI is preferred and the tel URI is the fallback; null results if the
        // profile is not ready or both URIs are null.
        String uri = null;
        try {
            IGeneralRule generalRule = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile().getGeneralRule();
            uri = generalRule.getContactUriHolder().getE164SipUri();
            if (uri == null) {
                uri = generalRule.getContactUriHolder().getTelUri();
            }
        }  catch (RcsProfileIllegalStateException e) {
            SLogger.dbg("[COMP]", mSlotId, "RcsProfile is not ready", LoggerTopic.ABNORMAL_EVENT);
        }
        return uri;
    }

    @Override
    public void checkRequiredValues(IAutoConfProperties autoConfProperties) throws IllegalStateException {
        // The base checks run first, so their failures surface before the ones below.
        super.checkRequiredValues(autoConfProperties);

        // All three of MSISDN, IMSI and IMEI must be non-empty; the message includes the whole
        // properties object as text.
        if (StringUtil.isEmpty(autoConfProperties.getMsisdn())
                || StringUtil.isEmpty(autoConfProperties.getImsi())
                || StringUtil.isEmpty(autoConfProperties.getImei())) {
            throw new IllegalStateException("check required values:" + autoConfProperties);
        }
    }

    @Override
    public void OnShannonRcsVersionChanged(String prevVersion, String newVersion) {

        // The base handling runs before the cached configuration is invalidated.
        super.OnShannonRcsVersionChanged(prevVersion, newVersion);
        SLogger.dbg("[COMP]", mSlotId, "cached configuration is purging...", LoggerTopic.MODULE);
        getConfManageable().invalidate();
    }
}
