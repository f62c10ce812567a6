/*
 * Collects the operator-specific policy a device provisioning flow consults: which mechanism to
 * use, how autoconfiguration clients are built and how they retry on errors, where the ACS and
 * message store live, how client information is stored and how user notifications are shown. It
 * also covers handoff to an external configuration app through action strings and a package name.
 * It defines reactions to factory reset, SIM change and version change as well.
 */
package com.bravelin.rcsservice.interfaces.compatibility.devprov;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.datamodels.types.compatibility.devprov.TemporarilyRevertedPolicy;
import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisionedDataType;
import com.bravelin.rcsservice.datamodels.useragent.UserAgent;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioning;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningCallback;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfClient;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfOps;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfiguration;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.UserNotification;
import com.bravelin.rcsservice.interfaces.compatibility.IServiceRuleBase;
import com.bravelin.rcsservice.interfaces.deviceprovisioning.impl.gsma.autoconfiguration.IAutoConfProperties;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;

import java.util.List;
import java.util.Set;

public interface IDevProvRule extends IServiceRuleBase {
    /**
     * Nested in an interface, so it is implicitly public and static; it holds default action
     * strings for the external configuration exchange, one telling the external app that
     * configuration is ready and one for its completion reply.
     */
    public static class ExternalConfigurationMessage {
        /**
         * These are compile-time constants, so their text is copied into any code that reads them;
         * changing one requires recompiling those callers.
         */
        public static final String DEFAULT_READY_TO_EXT_APP = "com.bravelin.rcsservice.deviceprovisioning.action.ext_config_ready_to_ext_app";
        public static final String DEFAULT_COMPLETE_FROM_EXT_APP = "com.bravelin.rcsservice.deviceprovisioning.action.ext_config_complete_from_ext_app";
    }

    /**
     * Throws the checked RcsProfileIllegalStateException, so every caller must catch or declare
     * it.
     */
    DeviceProvisioning getMechanism(DeviceProvisioning.Mechanism mechanism, Context context, DeviceProvisioningCallback callback) throws RcsProfileIllegalStateException;

    int getPreferredMechanism();

    UserAgent getUserAgent();

    String getMyContactId();

    /**
     * Takes the client and the error code it hit; the int result is a delay, in a unit the
     * implementation defines.
     */
    int getDelayByErrorRetryPolicy(AutoConfClient autoConfClient, int errCode);

    boolean handleOtherErrorRetryPolicy(AutoConfClient autoConfClient, int errCode);

    String getReadyMessageToExtConfigApp();

    String getCompleteMessageFromExtConfigApp();

    String getPackageNameOfExtConfigApp();

    AutoConfiguration getAutoConfiguration(Context context, int slotId, AutoConfiguration.IAutoConfiguration autoConf);

    String[] getAcsUrlPresets();

    TemporarilyRevertedPolicy getTemporarilyRevertedPolicy();

    String fetchAcsUrl(TelephonyInfo telephonyInfo);

    boolean applyClientForbiddenPolicy(AutoConfOps storedOpsInfo, String acsUrl);

    int getDesignatedSmsPort();

    String getMessageStoreUrl();

    String getMessageStoreNotificationUrl();

    void handleFactoryResetEvent(AutoConfiguration.IAutoConfiguration autoConf, int slotId);

    /**
     * The capitalized name is part of the interface, so implementations must match it exactly.
     */
    void OnShannonRcsVersionChanged(String oldVersion, String newVersion);

    void forceFirstDetectionConfigurationState(boolean value);

    void applySimChangePolicy();

    String retrieveStoredClientInfo();

    boolean retrieveStoredClientActivationState();

    void storeClientInfo(String clientInfo);

    void storeClientActivationState(boolean isActivated);

    String parseKeyOfExternalConfiguration(String key);

    List<ProvisionedDataType> getTargetExternalKeys();

    int getVersionValue();

    /**
     * IllegalStateException is unchecked, so this throws clause documents the failure mode without
     * forcing callers to handle it.
     */
    void checkRequiredValues(IAutoConfProperties operatorProfile) throws IllegalStateException;

    long getSmsTimeGuardMilli();

    int getMaxErrorRetryTrials();

    long getConfigFileValidity();

    void initAutoConfClientProperties(AutoConfClient autoConfClient);

    long getServerRequestThrottlingDelayMilli();

    void applyClientNoRetriesPolicy(AutoConfiguration autoConfiguration);

    int defaultRetryAfterDelay();

    AutoConfClient getAutoConfClient(Context context, int slotId, TelephonyInfo telephonyInfo, AutoConfClient.IAutoConfClient autoConf);

    int calculateVers(int rcsVersValue);

    /**
     * There are several adjacent String and int parameters of the same types. Passing title and
     * text, or notificationId and importance, in the wrong order still compiles.
     */
    UserNotification initUserNotification(Context context, int slotId, String channelId, String channelName, int notificationId, int importance, int regIcon, String title, String text);

    /**
     * Takes a UserNotification such as the one initUserNotification builds; removeUserNotification
     * below takes the same type.
     */
    void showUserNotification(UserNotification userNotification);

    void removeUserNotification(UserNotification userNotification);

    Set<ConfPath> getTargetPrivateDataSet();
}
