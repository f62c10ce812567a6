/*
 * Wraps two configuration stores behind small typed getters and setters for provisioning state.
 * Single values go through the accessor, and whole documents go through the manager. Each value
 * lives at a fixed two-part ConfPath made once as a static field. Readers supply a default for
 * absent values: 0 for version, validity and request time, an empty string for the token and XML
 * string, and true for the removable flag. calculateRetryValidity turns a validity into a retry
 * period by applying an operator ratio.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import com.bravelin.rcsservice.configuration.ConfDocument;
import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.IConfPersistManageable;

class AutoConfigurationHelper {
    private final IConfPersistAccessible mConfig;
    private final IConfPersistManageable mConfigManage;

    /**
     * Each key is a section name followed by a parameter name; the last three share the xDevProv
     * section.
     */
    private static final ConfPath PATH_VERS_VERSION =
            new ConfPath.Builder().append("VERS").append("version").build();

    private static final ConfPath PATH_VERS_VALIDITY =
            new ConfPath.Builder().append("VERS").append("validity").build();

    private static final ConfPath PATH_SERVICES_RCS_DISABLED_STATE =
            new ConfPath.Builder().append("SERVICES").append("rcsDisabledState").build();

    private static final ConfPath PATH_TOKEN =
            new ConfPath.Builder().append("TOKEN").append("token").build();

    private static final ConfPath PATH_EXT_AVAILABLE_REQUEST_TIME_TYPE =
            new ConfPath.Builder().append("xDevProv").append("isAvailableRequestTimeRemovable").build();

    private static final ConfPath PATH_EXT_AVAILABLE_REQUEST_TIME_MILLIS =
            new ConfPath.Builder().append("xDevProv").append("AvailableRequestTimeMillis").build();

    private static final ConfPath PATH_EXT_CONFIG_DOC =
            new ConfPath.Builder().append("xDevProv").append("doc").build();

    AutoConfigurationHelper(IConfPersistAccessible config, IConfPersistManageable configManage) {
        mConfig = config;
        mConfigManage = configManage;
    }

    int retrieveStoredVersVersion() {
        return mConfig.getIntegerObjectValue(PATH_VERS_VERSION, 0);
    }

    long retrieveStoredVersValidity() {
        return mConfig.getLongObjectValue(PATH_VERS_VALIDITY, 0L);
    }

    boolean updateStoredVersVersion(int version) {
        return mConfig.setValue(PATH_VERS_VERSION, version);
    }

    boolean updateStoredVersValidity(long validity) {
        return mConfig.setValue(PATH_VERS_VALIDITY, validity);
    }

    String retrieveStoredToken() {
        return mConfig.getStringValue(PATH_TOKEN, "");
    }

    boolean updateStoredToken(String token) {
        return mConfig.setValue(PATH_TOKEN, token);
    }

    /**
     * Unlike the other readers this one passes no default value, so an absent entry is not
     * replaced by a fallback here.
     */
    String retrieveStoredRcsStateOrNull() {
        return mConfig.getStringValue(PATH_SERVICES_RCS_DISABLED_STATE);
    }

    boolean storeRcsDisabledState(String rcsState) {
        return mConfig.setValue(PATH_SERVICES_RCS_DISABLED_STATE, rcsState);
    }

    boolean isAvailableRequestTimeRemovable() {
        return mConfig.getBooleanObjectValue(PATH_EXT_AVAILABLE_REQUEST_TIME_TYPE, true);
    }

    boolean setAvailableRequestTimeRemovable(boolean status) {
        return mConfig.setValue(PATH_EXT_AVAILABLE_REQUEST_TIME_TYPE, status);
    }

    long retrieveAvailableRequestTimeMillis() {
        return mConfig.getLongObjectValue(PATH_EXT_AVAILABLE_REQUEST_TIME_MILLIS, 0L);
    }

    boolean updateAvailableRequestTimeMillis(long millis) {
        return mConfig.setValue(PATH_EXT_AVAILABLE_REQUEST_TIME_MILLIS, millis);
    }

    /**
     * Applies the document on top of the manager's current state, without the invalidate step that
     * replaceConfigDocument performs first.
     */
    void updateConfigDocument(ConfDocument configDocument) {
        mConfigManage.update(configDocument);
    }

    void replaceConfigDocument(ConfDocument configDocument) {
        // Invalidation must run before update so that the new document is the last thing applied;
        // swapping the order would invalidate it immediately after it is written.
        mConfigManage.invalidate();
        mConfigManage.update(configDocument);
    }

    String retrieveConfigXmlString() {
        return mConfig.getStringValue(PATH_EXT_CONFIG_DOC, "");
    }

    boolean updateConfigXmlString(String xmlString) {
        return mConfig.setValue(PATH_EXT_CONFIG_DOC, xmlString);
    }

    /**
     * Scales validity by a percentage read from the device operator profile root rather than from
     * the fixed paths, defaulting to 100 when unset.
     */
    long calculateRetryValidity(long validity) {
        long retryPeriodPercentage =
                mConfig.getLongObjectValue(
                        mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                                .append("DevProvExpirationRatio")
                                .build(),
                        100L);

        // Large values are divided first, which keeps the product small but drops any remainder
        // below 100. With a ratio of 80, a validity of 250 gives (250/100)*80 = 160. Even the
        // default ratio of 100 turns 250 into 200. Small values are multiplied first so the
        // division does not truncate them to zero: 50 gives 50*80/100 = 40.
        return validity >= 100
                ? ((validity / 100) * retryPeriodPercentage)
                : ((validity * retryPeriodPercentage) / 100);
    }
}
