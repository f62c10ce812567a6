/*
 * Collects the string constants used to reach an external login client through a content provider.
 * These cover the packages allowed to own the provider, the telephony features the device needs,
 * the two provider authorities with their content URIs, and the selection, column, mode and type
 * names used in queries and deletes.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

public interface VzwLoginClientContracts {
    String PACKAGE_NAME_LOGIN_ENGINE_UNBRANDED = "com.verizon.loginengine.unbranded";
    String PACKAGE_NAME_SSO_DOWNLOADABLE = "com.motricity.verizon.ssodownloadable";
    String PACKAGE_NAME_SSO_ENGINE = "com.motricity.verizon.ssoengine";
    String PACKAGE_NAME_MIPS_SERVICES = "com.verizon.mips.services";

    /**
     * Packages trusted to own the login client provider.
     */
    String[] TARGET_PACKAGE_NAMES = {
            PACKAGE_NAME_LOGIN_ENGINE_UNBRANDED,
            PACKAGE_NAME_SSO_DOWNLOADABLE,
            PACKAGE_NAME_SSO_ENGINE,
            PACKAGE_NAME_MIPS_SERVICES
    };

    /**
     * Radio access capabilities of which the device needs one to run the login client.
     */
    String[] TARGET_SYSTEM_FEATURES = {
            "android.hardware.telephony.gsm",
            "android.hardware.telephony.cdma"
    };

    String PROVIDER_AUTHORITY_STANDALONE = "com.verizon.loginclient";
    String PROVIDER_AUTHORITY_MVS = "com.verizon.services.loginclient";

    String CONTENT_URI_STANDALONE = "content://" + PROVIDER_AUTHORITY_STANDALONE;
    String CONTENT_URI_MVS = "content://" + PROVIDER_AUTHORITY_MVS;

    String PARAM_SUBSCRIPTION_ID_INT = "subscriptionId";
    String PARAM_DELETE_ALL_BOOLEAN = "deleteAll";
    String PARAM_ALWAYS_RETURNS_SUBSCRIPTION_ID_BOOLEAN = "alwaysReturnSubscriptionId";

    /**
     * Both selections take two ? arguments, the subscription id first and a boolean second, for
     * example "subscriptionId = ? AND deleteAll = ?" for deletes.
     */
    String SELECTION_QUERY =
            PARAM_SUBSCRIPTION_ID_INT + " = ? AND " + PARAM_ALWAYS_RETURNS_SUBSCRIPTION_ID_BOOLEAN
                    + " = ?";
    String SELECTION_DELETE =
            PARAM_SUBSCRIPTION_ID_INT + " = ? AND " + PARAM_DELETE_ALL_BOOLEAN + " = ?";

    /**
     * Reuses the parameter name, so the same "subscriptionId" string serves as both selection key
     * and result column. COLUMN_TOKEN_STRING and TYPE_APP_TOKEN are likewise both "token".
     */
    String COLUMN_SUBSCRIPTION_ID_INT = PARAM_SUBSCRIPTION_ID_INT;
    String COLUMN_TOKEN_STRING = "token";

    String MODE_SILENT = "silent";
    String TYPE_AUTH_TOKEN = "authtoken";
    String TYPE_APP_TOKEN = "token";
}
