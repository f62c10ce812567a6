/*
 * Supplies the default device-provisioning behaviour for one SIM slot. It fills the
 * autoconfiguration request properties, answers retry, notification, mechanism and policy queries,
 * and stores a few provisioning values. Most values are read from configuration paths under
 * DEVICE_OPERATOR_PROFILE through getConfInterface() or mConfig, with hard-coded fallbacks when
 * the stored value is empty. initAutoConfClientProperties is the main entry point: it runs the
 * init helpers in a fixed order, each writing into the client's IAutoConfProperties. When no
 * server FQDN is configured, one is built from the MCC and MNC already held in those properties.
 * The class is abstract and its hooks are non-final, so a subclass can replace a single policy and
 * inherit the rest.
 */
package com.bravelin.rcsservice.compatibility.devprov;

import android.content.Context;
import android.os.Build;

import com.bravelin.rcsservice.compatibility.ServiceRuleBase;
import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.IConfPersistManageable;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.compatibility.devprov.TemporarilyRevertedPolicy;
import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisionedDataType;
import com.bravelin.rcsservice.datamodels.types.settings.DeviceProvisioning;
import com.bravelin.rcsservice.datamodels.useragent.UserAgent;
import com.bravelin.rcsservice.datamodels.useragent.UserAgentProduct;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningCallback;
import com.bravelin.rcsservice.deviceprovisioning.impl.DefaultConfiguration;
import com.bravelin.rcsservice.deviceprovisioning.impl.external.ExternalConfiguration;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.CcmiDeviceConfiguration;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.ServiceProviderDeviceConfiguration;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfClient;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfOps;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfiguration;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.UserNotification;
import com.bravelin.rcsservice.interfaces.compatibility.devprov.IDevProvRule;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.deviceprovisioning.impl.gsma.autoconfiguration.IAutoConfProperties;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.proxy.ProxyValueMacro;
import com.bravelin.rcsservice.util.StringUtil;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is a base class to apply various policies related to Device Provisioning. These
 * policies should be implemented in the subclass.
 *
 * @see com.bravelin.rcsservice.interfaces.compatibility.devprov.IDevProvRule
 * @see ServiceRuleBase
 */
public abstract class DevProvRule extends ServiceRuleBase implements IDevProvRule {

    private static final String TAG = "[COMP]";
    protected static final String DEFAULT_CLIENT_VENDOR = "SLSI";
    protected static final String DEFAULT_CLIENT_VERSION = "RCSAndrd-1.0";
    /**
     * Not read by any method in this class; kept for subclasses along with the other protected
     * constants.
     */
    protected static final String DEFAULT_TERMINAL_VALUE = "te";
    protected static final String REGEX_EMPTY = "";
    /**
     * Passed to replaceAll as a regular expression, so only plain spaces are stripped from build
     * strings; tabs and other whitespace stay.
     */
    protected static final String REGEX_SP = " ";
    /**
     * Length caps applied after spaces are removed; the vendor cap is used only when no
     * TerminalVendor is configured, while the model and software-version caps always apply.
     */
    private static final int MAX_TERMINAL_VENDOR_LENGTH = 4;
    private static final int MAX_TERMINAL_MODEL_LENGTH = 10;
    private static final int MAX_TERMINAL_SW_VERSION_LENGTH = 10;
    /**
     * Manage interface of this slot's persistence manager, fetched once in the constructor;
     * applySimChangePolicy invalidates through it and getConfManageable exposes it to subclasses.
     */
    private final IConfPersistManageable mCm;

    /**
     * Both constructors look up the same per-slot IConfPersistManager, so mCm is never left unset
     * whichever constructor a subclass chooses.
     */
    public DevProvRule(Context context, int slotId, ConfPath.Root root) {
        super(context, slotId, root);
        IConfPersistManager manager = IConfPersistManager.getInstance(context, slotId);
        mCm = manager.getManageInterface();
    }

    public DevProvRule(Context context, int slotId) {
        super(context, slotId);
        IConfPersistManager manager = IConfPersistManager.getInstance(context, slotId);
        mCm = manager.getManageInterface();
    }

    @Override
    public void initAutoConfClientProperties(AutoConfClient autoConfClient) {
        SLogger.dbg(TAG, mSlotId,"initAutoConfClientProperties");

        IAutoConfProperties properties = autoConfClient.getProperties();
        initServerUrl(properties);
        initServiceState(properties);
        initRcsProfile(properties);
        initClientVendor(properties);
        initClientVersion(properties);
        initToken(properties);
        initTerminalVendor(properties);
        initTerminalModel(properties);
        initTerminalSwVersion(properties);
        initDefaultSmsApp(properties);
        initDefaultVvmApp(properties);
        initExtHeaders(properties);
    }

    void initServerUrl(IAutoConfProperties properties) {
        // The scheme is fixed here; a subclass that needs a different protocol must override
        // initServerUrl itself.
        properties.setProtocol("http");
        prepareServerFqdn(properties);
    }

    /**
     * Chooses the FQDN in three steps: a non-empty test-feature override wins, then the configured
     * ACSFqdn, then a 3GPP-style name made from the padded MNC and the MCC. For example, MNC "01"
     * with MCC "262" yields the prefix config.rcs.mnc001.mcc262 followed by the fixed
     * public-domain suffix.
     */
    private void prepareServerFqdn(IAutoConfProperties properties) {
        String testFqdn = SettingsUtil.getStringFromTestFeature(
                getConfInterface(), DeviceProvisioning.HTTP_SERVER_FQDN, "");
        // Returning early means a test FQDN skips the ACSFqdn lookup entirely, even when one is
        // configured.
        if(!testFqdn.isEmpty()) {
            SLogger.dbg(TAG, mSlotId,"testFqdn is not empty");
            properties.setFqdn(testFqdn);
            return;
        }
        SLogger.dbg(TAG, mSlotId,"testFqdn is empty");

        ConfPath fqdnPath = getConfInterface().
                getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE).
                append("ACSFqdn").build();
        String fqdn = getConfInterface().getStringValue(fqdnPath, "");
        // The null check guards the stored value itself; the default "" only covers a missing
        // entry.
        if (fqdn == null || fqdn.isEmpty()) {
            SLogger.dbg(TAG, mSlotId,  "fqdn is null OR empty");
            fqdn = "config.rcs"
                    + ".mnc" + padOutMnc(properties.getMnc())
                    + ".mcc" + properties.getMcc()
                    + ".pub.3gppnetwork.org";
        }
        properties.setFqdn(fqdn);
    }

    /**
     * Left-pads a two-digit MNC to three digits ("45" becomes "045"); a three-digit value such as
     * "310" is returned unchanged. The caller must supply a non-null string.
     */
    private String padOutMnc(String mnc) {
        if (mnc.length() == 2) {
            return "0" + mnc;
        }
        return mnc;
    }

    /**
     * With a positive version, rcsState first takes the version and is then overwritten by
     * SERVICES/rcsDisabledState if that string parses as an int. Example: version 3 with
     * rcsDisabledState "-1" gives rcsState -1, while "abc" keeps 3. A version of 0 or less forces
     * rcsState to 0. vers itself is always stored.
     */
    void initServiceState(IAutoConfProperties properties) {
        int vers = getVersionValue();
        if (vers > 0) {
            SLogger.dbg(TAG, mSlotId,  "versionValue > 0", LoggerTopic.MODULE);
            properties.setRcsState(vers);
            String rcsDisabledState = getRcsDisabledState();
            if (!StringUtil.isEmpty(rcsDisabledState)) {
                try {
                    // A non-numeric disabled state is swallowed on purpose, so the version value
                    // set just above stays in effect.
                    int rcsState = Integer.parseInt(rcsDisabledState);
                    properties.setRcsState(rcsState);
                } catch (NumberFormatException ignore) {

                }
            }
        } else {
            SLogger.dbg(TAG, mSlotId,
                    "versionValue <= 0", LoggerTopic.MODULE);
            properties.setRcsState(0);
        }
        properties.setVers(vers);
    }

    void initRcsProfile(IAutoConfProperties properties) {
        ConfPath rcsProfilePath = getConfInterface().
                getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE).
                append("RcsProfile").build();
        String rcsProfile = getConfInterface().getStringValue(rcsProfilePath, "");
        // The profile is left untouched when nothing is configured, so any value the properties
        // already hold survives.
        if(!rcsProfile.isEmpty()) {
            SLogger.dbg(TAG, mSlotId,"RcsProfile is not empty");
            properties.setRcsProfile(rcsProfile);
        }
    }
    void initClientVendor(IAutoConfProperties properties) {
        ConfPath clientVendorPath = getConfInterface().
                getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE).
                append("ClientVendor").build();
        String clientVendor = getConfInterface().getStringValue(clientVendorPath, "");
        // Falls back to DEFAULT_CLIENT_VENDOR only when the stored value is empty; a configured
        // value is used verbatim with no length cap.
        if(clientVendor.isEmpty()) {
            SLogger.dbg(TAG, mSlotId,"clientVendor is empty");
            clientVendor = DEFAULT_CLIENT_VENDOR;
        }
        properties.setClientVendor(clientVendor);
    }

    void initClientVersion(IAutoConfProperties properties) {
        ConfPath clientVersionPath = getConfInterface().
                getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE).
                append("ClientVersion").build();
        String clientVersion = getConfInterface().getStringValue(clientVersionPath, "");
        if(clientVersion.isEmpty()) {
            SLogger.dbg(TAG, mSlotId,"clientVersion is empty");
            clientVersion = DEFAULT_CLIENT_VERSION;
        }
        properties.setClientVersion(clientVersion);
    }

    void initToken(IAutoConfProperties properties) {
        String tokenValue = getTokenValue();
        // Sets the token even when it is empty, so an earlier token in the properties is always
        // replaced.
        properties.setToken(tokenValue);
    }

    void initTerminalVendor(IAutoConfProperties properties) {
        ConfPath terminalVendorPath = getConfInterface().
                getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE).
                append("TerminalVendor").build();
        String terminalVendor = getConfInterface().getStringValue(terminalVendorPath, "");
        // Only the fallback path is normalised: spaces are removed, then the result is cut to four
        // characters. Example: "Ab Cdef" becomes "AbCdef" and then "AbCd". A null manufacturer
        // gives "".
        if (terminalVendor.isEmpty()) {
            SLogger.dbg(TAG, mSlotId,"terminalVendor is empty");
            terminalVendor = getBuildManufacturer() != null ?
                    getBuildManufacturer().replaceAll(REGEX_SP, REGEX_EMPTY) : REGEX_EMPTY;
            int terminalVendorLength = Integer.min(terminalVendor.length(),
                    MAX_TERMINAL_VENDOR_LENGTH);

            // Integer.min keeps the end index within the string, so names shorter than the cap
            // pass through whole.
            terminalVendor = terminalVendor.substring(0, terminalVendorLength);
        }
        properties.setTerminalVendor(terminalVendor);
    }

    /**
     * Package-private seam over Build.MANUFACTURER; initTerminalVendor calls it twice, so an
     * override should return a stable value.
     */
    String getBuildManufacturer() {
        return Build.MANUFACTURER;
    }

    void initTerminalModel(IAutoConfProperties properties) {
        // Always derived from the build model, with no configured override. Example: "Model X
        // 1234567" loses its spaces to "ModelX1234567" and is cut to "ModelX1234".
        String terminalModel = getBuildModel() != null ?
                getBuildModel().replaceAll(REGEX_SP, REGEX_EMPTY) : REGEX_EMPTY;
        int terminalModelLength =
                Integer.min(terminalModel.length(), MAX_TERMINAL_MODEL_LENGTH);
        terminalModel = terminalModel.substring(0, terminalModelLength);
        properties.setTerminalModel(terminalModel);
    }

    String getBuildModel() {
        return Build.MODEL;
    }

    void initTerminalSwVersion(IAutoConfProperties properties) {
        // Same strip-then-truncate rule with a ten-character cap, applied to the incremental build
        // version.
        String terminalSwVersion = getBuildVersionIncremental() != null ?
                getBuildVersionIncremental().replaceAll(REGEX_SP, REGEX_EMPTY) : REGEX_EMPTY;
        int terminalSwVersionLength = Integer.min(terminalSwVersion.length(),
                MAX_TERMINAL_SW_VERSION_LENGTH);
        terminalSwVersion = terminalSwVersion.substring(0,terminalSwVersionLength);

        properties.setTerminalSwVersion(terminalSwVersion);
    }

    String getBuildVersionIncremental() {
        return Build.VERSION.INCREMENTAL;
    }

    void initDefaultSmsApp(IAutoConfProperties properties) {
        ConfPath defaultSmsAppPath = getConfInterface().
                getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE).
                append("DevProvDefaultSmsApp").build();
        // -1 is the value used when the entry is missing.
        properties.setDefaultSmsApp(getConfInterface().getIntegerObjectValue(defaultSmsAppPath, -1));
    }

    void initDefaultVvmApp(IAutoConfProperties properties) {
        ConfPath defaultVvmAppPath = getConfInterface().
                getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE).
                append("DevProvDefaultVvmApp").build();
        properties.setDefaultVvmApp(getConfInterface().getIntegerObjectValue(defaultVvmAppPath, -1));
        // Runs here rather than in a separate step. getMyContactId can return null when the RCS
        // profile is not ready, so the MSISDN may still be empty afterwards.
        if (StringUtil.isEmpty(properties.getMsisdn())) {
            properties.setMsisdn(getMyContactId());
        }
    }

    void initExtHeaders(IAutoConfProperties properties) {
        ConfPath extHeadersPath = getConfInterface().
                getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE).
                append("DevProvExtHeaders").build();
        // Configured as a semicolon-separated list; each entry is expanded by
        // ProxyValueMacro.toValueString for this slot before it is added. An empty segment such as
        // the middle of "a;;b" is passed through as "", while trailing empty segments are dropped
        // by String.split.
        String extHeaders = getConfInterface().getStringValue(extHeadersPath, "");
        if(!extHeaders.isEmpty()) {
            SLogger.dbg(TAG, mSlotId,"extHeaders is not empty");
            String[] extHeaderArray = extHeaders.split(";");
            for(String header: extHeaderArray) {
                properties.addExtHeader(ProxyValueMacro.toValueString(getSlotId(), mContext, header));
            }
        }
    }

    /**
     * Read from an absolute SERVICES path rather than the operator-profile root; an empty result
     * leaves initServiceState using the version value.
     */
    private String getRcsDisabledState() {
        String rcsDisabledState = getConfInterface().getStringValue(new ConfPath.Builder().
                append("SERVICES").
                append("rcsDisabledState").
                build(), "");
        SLogger.dbg(TAG, mSlotId,"getRcsDisabledState: [" + rcsDisabledState + "]", LoggerTopic.MODULE);
        return rcsDisabledState;
    }

    @Override
    public int getVersionValue() {
        // Absolute VERS/version path; 0 when missing, which initServiceState treats as disabled.
        int versionValue = getConfInterface().getIntegerObjectValue(new ConfPath.Builder().
                append("VERS").
                append("version").
                build(), 0);
        SLogger.dbg(TAG, mSlotId, "getVersionValue: [" + versionValue + "]", LoggerTopic.MODULE);
        return versionValue;
    }

    @Override
    public int calculateVers(int vers) {
        // Do nothing
        return vers;
    }

    /**
     * Absolute TOKEN/token path. The log masks any non-empty token as "****", so the secret never
     * reaches the log.
     */
    private String getTokenValue() {
        String tokenValue = getConfInterface().getStringValue(new ConfPath.Builder().
                append("TOKEN").
                append("token").
                build(), "");
        SLogger.dbg(TAG, mSlotId, "getTokenValue: [" + (StringUtil.isEmpty(tokenValue) ? "" : "****") + "]",
                LoggerTopic.MODULE);
        return tokenValue;
    }

    @Override
    public int getMaxErrorRetryTrials() {
        // Fixed cap of five error retries; subclasses override to change it.
        return 5;
    }

    @Override
    public int getDelayByErrorRetryPolicy(AutoConfClient autoConfClient, int responseCode) {
        SLogger.dbg(TAG, mSlotId,"getDelayByErrorRetryPolicy, responseCode: " + responseCode);

        int retryCount = autoConfClient.getRetryCounter();
        int retryDelay = 0;
        // The default "0" makes the target list contain only 0, so a real HTTP response code never
        // matches unless codes are configured.
        String strTargetCodes = mConfig.getStringValue(mConfig.getConfPathBuilder(
                        ConfPath.Root.DEVICE_OPERATOR_PROFILE).
                append("DevProvTargetErrorResponseCodes").build(), "0");

        String[] arrTargetCodes = strTargetCodes.split(";");

        // When no delay list is configured, the single delay is defaultRetryAfterDelay(), which
        // applies only to the first retry (index 0).
        String strErrorRetryDelays = mConfig.getStringValue(mConfig.getConfPathBuilder(
                        ConfPath.Root.DEVICE_OPERATOR_PROFILE).
                append("DevProvErrorRetryDelays").build(),
                String.valueOf(defaultRetryAfterDelay()));

        String[] errorRetryDelays = strErrorRetryDelays.split(";");
        for (String code: arrTargetCodes){
            // Every target entry must parse as an int, because parseInt is not wrapped here and a
            // bad entry ends the method with NumberFormatException.
            int target = Integer.parseInt(code);
            if(target == responseCode){
                SLogger.dbg(TAG, mSlotId,"code: "+target+", responseCode: "+responseCode);
                // Only a matching code with a delay available at this index stops the loop;
                // otherwise later target codes are still checked.
                if(errorRetryDelays.length > retryCount) {
                    retryDelay = Integer.parseInt(errorRetryDelays[retryCount]);
                    break;
                }
            }
        }
        SLogger.dbg(TAG, mSlotId,"getDelayByErrorRetryPolicy, " +
                "errorRetryDelays.length: " + errorRetryDelays.length +
                ", retryCount: " + retryCount +
                ", retryDelay: " + retryDelay, LoggerTopic.MODULE);
        return retryDelay;
    }

    @Override
    public int defaultRetryAfterDelay() {
        int defaultRetryAfterDelay = getConfInterface().getIntegerObjectValue(
                getConfInterface().getConfPathBuilder(
                        ConfPath.Root.DEVICE_OPERATOR_PROFILE).
                        append("DevProvDefaultRetryAfterDelay").build(), 0);
        SLogger.dbg(TAG, mSlotId,"defaultRetryAfterDelay: " + defaultRetryAfterDelay);
        return defaultRetryAfterDelay;
    }

    @Override
    public boolean applyClientForbiddenPolicy(AutoConfOps ops, String url) {
        SLogger.dbg(TAG, mSlotId,"applyClientForbiddenPolicy");
        // need to invalidate settings
        IConfPersistManager manager = IConfPersistManager.
                getInstance(mContext, mSlotId);
        manager.getManageInterface().invalidate();
        return false;
    }

    @Override
    public boolean handleOtherErrorRetryPolicy(AutoConfClient autoConfClient, int responseCode) {
        // Default: no extra handling for other error codes; always false.
        return false;
    }

    @Override
    public UserNotification initUserNotification(Context context, int slotId, String channelId,
            String channelName, int notificationId, int importance, int regIcon,
            String title, String text) {
        // The base class creates no notification; the show and remove hooks below are empty, so a
        // null here is never dereferenced by them.
        return null;
    }

    @Override
    public void showUserNotification(UserNotification userNotification) {

    }

    @Override
    public void removeUserNotification(UserNotification notification) {

    }

    @Override
    public void applyClientNoRetriesPolicy(AutoConfiguration autoConfiguration) {
        SLogger.dbg(TAG, mSlotId,  "applyClientNoRetriesPolicy");
    }

    @Override
    public String parseKeyOfExternalConfiguration(String key) {
        SLogger.dbg(TAG, mSlotId,  "parseKeyOfExternalConfiguration, key: " + key);
        // Keys are used as given unless a subclass maps them.
        return key;
    }

    @Override
    public void forceFirstDetectionConfigurationState(boolean isUpdated) {
        if (mConfig.setValue(new ConfPath.Builder().
                append("xDevProv").
                append("AvailableRequestTimeMillis").
                build(), 0L)) {
            SLogger.dbg(TAG, mSlotId,"forceFirstDetectionConfigurationState, " +
                    "request will be triggered instantly");
        }
    }

    @Override
    public AutoConfiguration getAutoConfiguration(Context context, int slotId,
            AutoConfiguration.IAutoConfiguration listener) {
        // Factory hooks that let a subclass supply its own AutoConfiguration or AutoConfClient
        // subtype.
        return new AutoConfiguration(context, slotId, listener);
    }

    @Override
    public AutoConfClient getAutoConfClient(Context context, int slotId,
            TelephonyInfo telephonyInfo, AutoConfClient.IAutoConfClient listener) {
        return new AutoConfClient(context, slotId, telephonyInfo, listener);
    }

    @Override
    public List<ProvisionedDataType> getTargetExternalKeys() {
        // Returns a new, empty, modifiable list on each call, so the base class requests no
        // external keys.
        return new ArrayList<>();
    }

    @Override
    public void applySimChangePolicy() {
        SLogger.dbg(TAG, mSlotId,  "applySimChangePolicy");

        // The stored string must match an enum constant name exactly. An unknown name makes
        // valueOf throw, which is caught and logged so that a SIM change never fails here. NONE,
        // the default, does nothing.
        String simChangePolicy = getConfInterface().getStringValue(
                getConfInterface().getConfPathBuilder(
                        ConfPath.Root.DEVICE_OPERATOR_PROFILE).
                        append("DevProvSimChangePolicy").build(), "NONE");
        try {
            DevProvRule.SimChangePolicy policy = SimChangePolicy.valueOf(simChangePolicy);
            switch (policy) {
                case INVALIDATE:
                    mCm.invalidate();
                    break;
                case NONE:
                default:
                    break;
            }
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId,"applySimChangePolicy", e);
        }
    }

    @Override
    public UserAgent getUserAgent() {
        UserAgent userAgent = null;
        try {
            userAgent = IRcsProfileManager.getInstance(mContext, mSlotId).
            getProfile().getGeneralRule().
            getUserAgentBase();
            userAgent.addIdentifier(UserAgentProduct.valueOf(mSlotId, getConfInterface().
                getStringValue(getConfInterface().getConfPathBuilder(
                                ConfPath.Root.DEVICE_OPERATOR_PROFILE).
                        append("DevProvHttpUserAgentSuffix").
                        build(), "")));
        } catch (IllegalArgumentException | RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId,"no prefix for bootstrapping. Ignore.");
        }
        SLogger.dbg(TAG, mSlotId,"getUserAgent:" + userAgent, LoggerTopic.MODULE);
        return userAgent;
    }

    @Override
    public int getPreferredMechanism() {
        // The value is returned as stored, 0 when missing; it is not validated against any
        // mechanism list here.
        return getConfInterface().getIntegerObjectValue(
                getConfInterface().getConfPathBuilder(
                        ConfPath.Root.DEVICE_OPERATOR_PROFILE).
                        append("DevProvPrefMechanism").build(),
                0);
    }

    @Override
    public com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioning getMechanism(
            com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioning.Mechanism preferredMechanism,
            Context context, DeviceProvisioningCallback callback)
            throws RcsProfileIllegalStateException {
        com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioning deviceProvisioning;
        SLogger.dbg(TAG, mSlotId, "getMechanism, initializing " + preferredMechanism, LoggerTopic.MODULE);
        switch (preferredMechanism) {
            case EXTERNAL_CONFIGURATION:
                deviceProvisioning = getExternalConfigurationMechanism(context, callback);
                break;
            case SERVICE_PROVIDER_DEVICE_CONFIGURATION:
                deviceProvisioning = getServiceDeviceConfigurationMechanism(context, callback);
                break;
            default:
                SLogger.dbg(TAG, mSlotId, "prepareAndStart, No match preferred mechanism value:"
                        + preferredMechanism + " initializing Default Configuration");
                deviceProvisioning = new DefaultConfiguration(context, mSlotId, callback);
                break;
        }
        return deviceProvisioning;
    }

    protected ExternalConfiguration getExternalConfigurationMechanism(Context context,
            DeviceProvisioningCallback callback) {
        return new ExternalConfiguration(context, mSlotId, callback);
    }

    protected ServiceProviderDeviceConfiguration getServiceDeviceConfigurationMechanism(
            Context context, DeviceProvisioningCallback callback) throws RcsProfileIllegalStateException {
        // Subclasses override this to choose a different ServiceProviderDeviceConfiguration; the
        // base returns the Ccmi variant.
        return new CcmiDeviceConfiguration(context, mSlotId, callback);
    }

    @Override
    public int getDesignatedSmsPort() {
        return 37273;
    }

    @Override
    public TemporarilyRevertedPolicy getTemporarilyRevertedPolicy() {
        // Unlike applySimChangePolicy, valueOf is not caught here, so a stored name that matches
        // no TemporarilyRevertedPolicy constant throws IllegalArgumentException to the caller.
        String policy = getConfInterface().getStringValue(
                getConfInterface().getConfPathBuilder(
                        ConfPath.Root.DEVICE_OPERATOR_PROFILE).
                        append("DevProvTemporarilyRevertedPolicy").
                        build(), "NONE");
        return TemporarilyRevertedPolicy.valueOf(policy);
    }

    @Override
    public long getServerRequestThrottlingDelayMilli() {
        // 0 ms by default, meaning no throttling delay unless one is configured.
        long delayMilli = getConfInterface().getLongObjectValue(
                getConfInterface().getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE).
                        append("DevProvServerRequestThrottlingDelayMilli").
                        build(), 0L);
        SLogger.dbg(TAG, mSlotId,  "getServerRequestThrottlingDelayMilli: " + delayMilli);

        return delayMilli;
    }

    @Override
    public long getSmsTimeGuardMilli() {
        // Defaults to 180000 ms, which is three minutes, when nothing is configured.
        long delayMilli = getConfInterface().getLongObjectValue(
                getConfInterface().getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE).
                        append("DevProvSmsTimeGuardMilli").
                        build(), 180000L);
        SLogger.dbg(TAG, mSlotId,  "getSmsTimeGuardMilli: " + delayMilli);

        return delayMilli;
    }

    @Override
    public String getPackageNameOfExtConfigApp(){
        SLogger.dbg(TAG, mSlotId,  "getPackageNameOfExtConfigApp");
        return "com.bravelin.rcs.client";
    }

    @Override
    public String getReadyMessageToExtConfigApp(){
        SLogger.dbg(TAG, mSlotId,  "getReadyMessageToExtConfigApp: DEFAULT_READY_TO_EXT_APP");
        return "com.bravelin.rcsservice.deviceprovisioning.action.ext_config_ready_to_ext_app";
    }

    @Override
    public String getCompleteMessageFromExtConfigApp(){
        SLogger.dbg(TAG, mSlotId,  "getCompleteMessageFromExtConfigApp: DEFAULT_COMPLETE_FROM_EXT_APP");
        return "com.bravelin.rcsservice.deviceprovisioning.action.ext_config_complete_from_ext_app";
    }

    @Override
    public void handleFactoryResetEvent(AutoConfiguration.IAutoConfiguration listener, int slotId){
        SLogger.dbg(TAG, slotId,  "handleFactoryResetEvent");
    }

    @Override
    public String fetchAcsUrl(TelephonyInfo telephonyInfo) {
        // Uses the same test-override, then ACSFqdn, then generated-name order as
        // prepareServerFqdn, but takes the MCC and MNC from TelephonyInfo without padding. With
        // null telephonyInfo and nothing configured, the result stays empty.
        String fqdn = SettingsUtil.getStringFromTestFeature(mConfig,
                DeviceProvisioning.HTTP_SERVER_FQDN, "");
        if(fqdn.isEmpty()) {
            fqdn = mConfig.getStringValue(
                    mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE).
                            append("ACSFqdn").build(), "");
            if (telephonyInfo != null && (fqdn == null || fqdn.isEmpty())) {
                fqdn = "config.rcs" +
                        ".mnc" + telephonyInfo.getMnc() +
                        ".mcc" + telephonyInfo.getMcc() +
                        ".pub.3gppnetwork.org";
            }
        }
        SLogger.dbg(TAG, mSlotId,  "fetchAcsUrl, testFqdn: " + fqdn);

        return fqdn;
    }

    @Override
    public String getMessageStoreUrl() {
        SLogger.dbg(TAG, mSlotId,  "getMessageStoreUrl");
        return "";
    }

    @Override
    public String getMessageStoreNotificationUrl() {
        SLogger.dbg(TAG, mSlotId,  "getMessageStoreNotificationUrl");
        return "";
    }

    @Override
    public long getConfigFileValidity() {
        SLogger.dbg(TAG, mSlotId,  "fetchConfigFileValidity");
        // 0 when the base class has no validity value.
        return 0;
    }

    @Override
    public String[] getAcsUrlPresets() {
        SLogger.dbg(TAG, mSlotId,  "getAcsUrlPresets");
        // A single "None" preset in a new array on each call.
        return new String[] {
                "None"
        };
    }

    @Override
    public Set<ConfPath> getTargetPrivateDataSet() {
        // A new set on each call, holding only the xDevProv/doc path.
        Set<ConfPath> confPaths = new HashSet<>();
        confPaths.add(new ConfPath.Builder().
                append("xDevProv").
                append("doc").
                build());
        return confPaths;
    }
    @Override
    public String getMyContactId(){
        // Stays null when the RCS profile is not ready; callers such as initDefaultVvmApp must
        // accept a null MSISDN.
        String myContactId = null;
        try {
            myContactId = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getGeneralRule().getContactUriHolder().getMsisdnFromUri();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready", LoggerTopic.ABNORMAL_EVENT);
        }
        return myContactId;
    }

    @Override
    public void OnShannonRcsVersionChanged(String oldVersion, String newVersion) {
        // Null versions are logged as "" so the message never shows "null"; nothing else reacts to
        // the change here.
        String old = oldVersion == null ? "" : oldVersion;
        String ver = newVersion == null ? "" : newVersion;
        SLogger.dbg(TAG, mSlotId, "old Version:[" + old + "] newVersion[" + ver + "]", LoggerTopic.MODULE);
    }

    @Override
    public String retrieveStoredClientInfo() {
        // retrieveStoredClientInfo and storeClientInfo share the DevProvClientInfo path, so a
        // stored value is what the next read returns; "" when nothing has been stored.
        ConfPath cp = mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                .append("DevProvClientInfo").build();

        return mConfig.getStringValue(cp, "");
    }

    @Override
    public void storeClientInfo(String value) {
        ConfPath cp = mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                .append("DevProvClientInfo").build();
        mConfig.setValue(cp, value);
    }

    @Override
    public boolean retrieveStoredClientActivationState() {
        // Paired with storeClientActivationState on the same DevProvClientActivationState path;
        // false until a value is stored.
        ConfPath cp = mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                .append("DevProvClientActivationState").build();

        return mConfig.getBooleanObjectValue(cp, false);
    }

    @Override
    public void storeClientActivationState(boolean isActivated) {
        ConfPath cp = mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                .append("DevProvClientActivationState").build();
        mConfig.setValue(cp, isActivated);
    }

    @Override
    public void checkRequiredValues(IAutoConfProperties properties)
            throws IllegalStateException {
        boolean hasError = false;

        if (StringUtil.isEmpty(properties.getProvisioningVersion())
                || StringUtil.isEmpty(properties.getTerminalVendor())
                || StringUtil.isEmpty(properties.getTerminalModel())
                || StringUtil.isEmpty(properties.getTerminalSwVersion())
                || StringUtil.isEmpty(properties.getRcsVersion())
                || StringUtil.isEmpty(properties.getClientVendor())
                || StringUtil.isEmpty(properties.getClientVersion())) {
            hasError = true;
        }

        if (hasError) {
            SLogger.err(TAG, mSlotId, "check required values:" + properties);
        }
    }

    protected IConfPersistManageable getConfManageable() {
        return mCm;
    }

    /**
     * Allowed values of DevProvSimChangePolicy; the stored string must match one of these names
     * exactly.
     */
    protected enum SimChangePolicy {
        INVALIDATE,
        NONE
    }

}
