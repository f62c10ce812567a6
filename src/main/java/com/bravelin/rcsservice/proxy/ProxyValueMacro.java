/*
 * Expands bracketed tokens in a template string, such as "[OS_version]" or "[Model]", into values
 * read from the device, telephony and profile sources. Each enum constant owns one or more token
 * spellings. toValueString walks every constant, resolves its value once through
 * getProxyValueFromMacro, and replaces each spelling in turn with a regex replaceAll. A null value
 * becomes an empty string, and the token is then removed together with one leading space. The enum
 * keeps no mutable state, so each call reads the sources afresh.
 */
package com.bravelin.rcsservice.proxy;

import android.app.ActivityThread;
import android.content.Context;

import com.bravelin.rcsservice.interfaces.deviceprovisioning.DeviceProvisioningManager;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.proxy.device.DeviceProxy;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

public enum ProxyValueMacro {
    TELEPHONY_IMEI(new String[]{"[IMEI]"}),
    DEVICE_OS_NAME(new String[]{"[OS]"}),
    DEVICE_OS_VERSION(new String[]{"[OS_version]"}),
    DEVICE_PRODUCT_NAME(new String[]{"[Device firmware]"}),
    /**
     * Three template spellings share one value, and each is replaced with the same model name.
     */
    DEVICE_MODEL_NAME(new String[]{"[Device model]", "[Model]", "[Device model number]"}),
    DEVICE_BRAND_NAME(new String[]{"[Brand]"}),
    DEVICE_INCREMENTAL_VERSION(new String[]{"[Incremental_Version]", "[Device software version]"}),
    DEVICE_DATE(new String[]{"[date]"}),
    DEVICE_UNIQUE_ID(new String[]{"[uniqueID]"}),
    DEVICE_MANUFACTURER_NAME(new String[]{"[Device OEM name]"});

    private static final String TAG = "[PROX]";
    /**
     * Literal token spellings for this constant, brackets included; every spelling gets the same
     * resolved value.
     */
    private final String[] mMacro;

    ProxyValueMacro(String[] macro) {
        mMacro = macro;
    }

    /**
     * Converts macro values to actual value from the source from {@link DeviceProxy} or
     * {@link TelephonyProxy}
     */
    public static String toValueString(int phoneId, Context context, String filePathWithBracket) {
        SLogger.dbg(TAG, phoneId, "toValueString template: " + filePathWithBracket);
        // Each constant is resolved once per call, whether or not its tokens appear in the
        // template, so every source is queried on every call.
        for (ProxyValueMacro macro : ProxyValueMacro.values()) {
            String value = getProxyValueFromMacro(phoneId, context, macro);
            for (String item : macro.mMacro) {
                // Brackets are escaped so the token matches literally rather than as a character
                // class: "[OS_version]" becomes the pattern \[OS_version\].
                String regex = item.replaceAll("([\\[\\]])", "\\\\$1");

                if (null == value) {
                    SLogger.dbg(TAG, phoneId, "target value is null for " + item);
                    // Once replaced with "", the value stays empty for the remaining spellings of
                    // this constant, so later spellings skip this log.
                    value = "";
                }
                // If the value is empty, the space in front of the macro is removed as well.
                if (value.isEmpty()) {
                    // Example: the template "v1 [Brand] x" with an empty brand uses the pattern "
                    // \[Brand\]" and yields "v1 x". A token at the very start of the template has
                    // no leading space, so this pattern does not match it.
                    regex = " " + regex;
                }
                filePathWithBracket = filePathWithBracket.replaceAll(regex, value);
            }
        }

        // matches() tests the whole string, so the warning fires only when the entire result is a
        // single bracketed word such as "[abc]". Tokens inside longer text do not trigger it.
        if (filePathWithBracket.matches("\\[\\w+]")) {
            SLogger.warn(TAG, phoneId, "toValueString could be remaining not converted value");
        }
        SLogger.vrb(TAG, phoneId, "toValueString applied: " + filePathWithBracket);
        return filePathWithBracket;
    }

    /**
     * Reduces a profile version to its family by prefix: "UP_2.4" and "UP2.0" give "UP2", "UP1.0"
     * gives "UP1", and anything else, including "", gives "".
     */
    private static String getProfileValue(String rcsVersion) {
        if (rcsVersion.startsWith("UP_1") || rcsVersion.startsWith("UP1")) {
            return "UP1";
        }
        if (rcsVersion.startsWith("UP_2") || rcsVersion.startsWith("UP2")) {
            return "UP2";
        }
        return "";
    }

    /**
     * Reads the live value for one constant; the caller turns a null result into an empty string.
     */
    private static String getProxyValueFromMacro(int phoneId, final Context context,
            final ProxyValueMacro macro) {
        String value;

        switch (macro) {
            case TELEPHONY_IMEI:
                value = TelephonyProxy.get().getReceivable()
                        .getTelephonySubscriptionProfile(phoneId).getImei();
                break;
            case DEVICE_OS_NAME:
                value = DeviceProxy.getInstance().getOperatingSystemName();
                break;
            case DEVICE_OS_VERSION:
                value = DeviceProxy.getInstance().getOperatingSystemVersion();
                break;
            case DEVICE_PRODUCT_NAME:
                value = DeviceProxy.getInstance().getProductName();
                break;
            case DEVICE_MODEL_NAME:
                value = DeviceProxy.getInstance().getModelName();
                break;
            case DEVICE_BRAND_NAME:
                value = DeviceProxy.getInstance().getBrandName();
                break;
            case DEVICE_INCREMENTAL_VERSION:
                value = DeviceProxy.getInstance().getIncrementalVersion();
                break;
            case DEVICE_DATE:
                value = DeviceProxy.getInstance().getCurrentDate();
                break;
            case DEVICE_UNIQUE_ID:
                String rcsVersion = "";
                // Any exception here is dropped, and rcsVersion keeps whatever was last assigned.
                // Its initial value "" maps to "" in getProfileValue.
                try {
                    // The profile's version is read first; an empty string falls back to the
                    // provisioning manager's client profile for this phone id.
                    rcsVersion = IRcsProfileManager.getInstance(
                            ActivityThread.currentApplication(), phoneId).getProfile()
                            .getGeneralRule().getRcsProfileVersion();
                    if (rcsVersion.isEmpty()) {
                        rcsVersion = DeviceProvisioningManager
                                .getInstance(ActivityThread.currentApplication())
                                .getClientRcsProfile(phoneId);
                    }
                } catch (Exception e) {
                }
                value = getProfileValue(rcsVersion);
                break;
            case DEVICE_MANUFACTURER_NAME:
                value = DeviceProxy.getInstance().getManufacturer();
                break;
            default:
                value = "";
                break;
        }
        return value;
    }
}
