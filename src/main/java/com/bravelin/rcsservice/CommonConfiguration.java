/*
 * Gives the rest of the service one SIM slot's RCS user settings and identity, drawn from three
 * sources: the persisted configuration store (display name, battery threshold, raw provisioned
 * values, validity), the current RCS profile's provisioning and chat rules (own contact ID and
 * URI, messaging UX), and the registration object (whether RCS is the default messaging method).
 * Each lookup is bound to the context and slot given at construction, and the store and profile
 * are fetched again on every call rather than kept. Between calls this object keeps only the
 * cached own contact ID and the registration handle. The profile-backed getters shown catch
 * RcsProfileIllegalStateException as "not ready" and return null or a default instead of throwing.
 */
package com.bravelin.rcsservice;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.gsma.MessagingMethod;
import com.bravelin.rcsservice.datamodels.types.gsma.MessagingMode;
import com.bravelin.rcsservice.datamodels.types.gsma.MinimumBatteryLevel;
import com.bravelin.rcsservice.datamodels.types.settings.UserPreferredMode;
import com.bravelin.rcsservice.interfaces.ICommonConfiguration;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfile;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.Collections;
import java.util.Map;

public class CommonConfiguration implements ICommonConfiguration {
    /**
     * Held per instance, so each slot keeps its own cached contact ID, and setMyContactId replaces
     * it only for this instance.
     */
    private volatile String myContactId = null;

    private static final String TAG = "[GSMA]";
    private final Context mContext;
    private final int mSlotId;

    /**
     * Looked up once in the constructor for this slot; the default-messaging-method getter and
     * setter both read and write RCS activation through it.
     */
    IRcsRegistration mRcsRegistration = null;

    public CommonConfiguration(final Context context, final int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mContext = context;
        mSlotId  = slotId;
        mRcsRegistration = IRcsRegistration.getInstance(mContext, mSlotId);
    }

    @Override
    public String getMyDisplayName() {
        // The alias lives under a test-feature configuration path built from
        // UserPreferredMode.ALIAS; an unset alias yields an empty string, not null.
        final IConfPersistAccessible confAccess = IConfPersistManager.getInstance(mContext, mSlotId).getAccessInterface();
        final String displayName = SettingsUtil.getStringFromTestFeature(confAccess, UserPreferredMode.ALIAS, "");
        SLogger.dbg(TAG, mSlotId,"getMyDisplayName: " + displayName);
        return displayName;
    }

    @Override
    public void setMyDisplayName(final String displayName) {
        final IConfPersistAccessible confAccess = IConfPersistManager.getInstance(mContext, mSlotId).getAccessInterface();
        // Writes through the same test-feature path the getter reads, then reads it back so the
        // log shows what was actually stored.
        confAccess.setValue(SettingsUtil.buildTestFeatureConfPath(confAccess, UserPreferredMode.ALIAS), displayName);
        SLogger.dbg(TAG, mSlotId,"setMyDisplayName: " + SettingsUtil.getStringFromTestFeature(confAccess, UserPreferredMode.ALIAS, ""));
    }

    @Override
    public String getMyContactIdString() {
        final IShannonContactId contactId = getMyContactId();
        // Null when no contact ID could be resolved, for example when the profile is not ready or
        // neither source has a value.
        return contactId != null ? contactId.toString() : null;
    }

    @Override
    public IShannonContactId getMyContactId() {
        // Only a null or empty cache triggers resolution; any other cached value, including one
        // set through setMyContactId, is returned directly without consulting the profile.
        if ((myContactId == null) || ("".equals(myContactId))) {
            try {
                // The profile's provisioning rule is the first source; a value found there is
                // cached in myContactId for later calls.
                final IRcsProfile profile = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile();
                if (profile != null && profile.getDeviceProvisioningRule() != null) {
                    myContactId = profile.getDeviceProvisioningRule().getMyContactId();
                }
            } catch (RcsProfileIllegalStateException e) {
                SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
                // An unready profile ends the lookup at once, skipping the MSISDN fallback, so
                // nothing is cached and a later call tries again.
                return null;
            }

            if (myContactId != null) {
                SLogger.vrb(TAG, mSlotId, "getMyContactId : " + myContactId);
                return IShannonContactId.fromString(mContext, mSlotId, myContactId);
            }

            // Fall back to the MSISDN of the subscription
            final TelephonyInfo telephonyInfo = TelephonyProxy.get().getReceivable()
                    .getTelephonySubscriptionProfile(mSlotId);
            // A found MSISDN is cached just like a provisioned ID; if there is no telephony info
            // or it has no MSISDN, myContactId stays null and the method returns null below.
            if (telephonyInfo != null) {
                myContactId = telephonyInfo.getMsisdn();
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "getMyContactId: " + myContactId);
            return IShannonContactId.fromString(mContext, mSlotId, myContactId);
        }
        if (myContactId != null) {
            SLogger.vrb(TAG, mSlotId, "getMyContactId : " + myContactId);
            return IShannonContactId.fromString(mContext, mSlotId,myContactId);
        } else {
            SLogger.dbg(TAG, mSlotId, "getMyContactId : ContactId not available");
            return null;
        }
    }

    @Override
    public void setMyContactId(final String contactId) {
        // Overwrites the cache with no checks; passing null or "" makes the next getMyContactId
        // call resolve again from the profile and then the MSISDN.
        myContactId = contactId;
    }

    @Override
    public String getContactUri() {
        String myContactUri = null;
        try {
            final IRcsProfile rcsProfile = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile();
            if (rcsProfile != null) {
                // Unlike getMyContactId there is no caching and no MSISDN fallback: the URI comes
                // only from the provisioning rule, and a null or unready profile gives null.
                myContactUri = rcsProfile.getDeviceProvisioningRule().getMyContactUri();
            }
            SLogger.dbg(TAG, mSlotId, "getContactUri : " + myContactUri);
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }

        return myContactUri;
    }

    @Override
    public String buildFromUri() {
        SLogger.dbg(TAG, mSlotId, "buildFromUri");
        final String displayName = getMyDisplayName();
        final String contactUri = getContactUri();
        // Without a URI no From value can be formed, so null is returned whatever the display name
        // is.
        if (contactUri == null) {
            return null;
        }

        // Example: name "Home" and URI "tel:+100" give "\"Home\" <tel:+100>"; an empty or null
        // name gives just "<tel:+100>".
        if ((displayName != null) && !"".equals(displayName)) {
            return "\"" + displayName + "\" <" + contactUri + ">";
        }
        else {
            return "<" + contactUri + ">";
        }
    }

    @Override
    public boolean isConfigValid() {
        final IConfPersistAccessible confAccess = IConfPersistManager.getInstance(mContext, mSlotId).getAccessInterface();
        // Validity is whatever the persisted configuration store reports for this slot; the RCS
        // profile is not consulted.
        final boolean validValue = confAccess.isValid();
        SLogger.dbg(TAG, mSlotId,"isConfigValid: " + validValue);
        return validValue;
    }

    @Override
    public MessagingMode getMessagingUX() {
        // NONE is kept when the profile is not ready; otherwise the chat service rule's integer is
        // mapped through MessagingMode.getEnumByInt.
        MessagingMode mode = MessagingMode.NONE;
        try {
            mode = MessagingMode.getEnumByInt(IRcsProfileManager.getInstance(mContext, mSlotId).getProfile().getChatServiceRule().getMessagingUX());
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }
        SLogger.dbg(TAG, mSlotId, "getMessagingUX : " + mode);
        return mode;
    }

    @Override
    public MessagingMethod getDefaultMessagingMethod() {
        MessagingMethod rcsDefaultMethod;

        // The method is derived from the activation state alone: RCS activated means RCS_CLIENT,
        // anything else THIRD_PARTY.
        if (mRcsRegistration.isModeActivated(UserPreferredMode.IS_RCS_ACTIVATED)) {
            rcsDefaultMethod = MessagingMethod.RCS_CLIENT;
        }
        else {
            rcsDefaultMethod = MessagingMethod.THIRD_PARTY;
        }
        SLogger.dbg(TAG, mSlotId, "getDefaultMessagingMethod: " + rcsDefaultMethod);
        return rcsDefaultMethod;
    }

    @Override
    public void setDefaultMessagingMethod(final MessagingMethod method) {
        // Only RCS_CLIENT requests activation; every other method, THIRD_PARTY included, passes
        // false.
        mRcsRegistration.setActivationMode(method == MessagingMethod.RCS_CLIENT);
        SLogger.dbg(TAG, mSlotId, "setDefaultMessagingMethod: " + method);
    }

    @Override
    public MinimumBatteryLevel getMinimumBatteryLevel() {
        MinimumBatteryLevel batteryLevel = MinimumBatteryLevel.NONE;
        final IConfPersistAccessible confAccess = IConfPersistManager.getInstance(mContext, mSlotId).getAccessInterface();
        // A missing setting defaults to "0"; a non-numeric stored string makes parseInt throw,
        // which the catch below turns into a NONE result.
        final String strMinBatteryLevel = SettingsUtil.getStringFromTestFeature(confAccess, UserPreferredMode.MINIMUM_BATTERY_LEVEL, "0");

        try {
            batteryLevel = MinimumBatteryLevel.getEnumByInt(Integer.parseInt(strMinBatteryLevel));
            SLogger.dbg(TAG, mSlotId,"getMinimumBatteryLevel: " + batteryLevel);
        }
        catch (Exception e) {
            // Any failure here, whether parsing or enum mapping, leaves batteryLevel at NONE
            // rather than propagating.
            SLogger.err(TAG, mSlotId,"An error occurred while getting value from the database ", e);
        }
        return batteryLevel;
    }

    @Override
    public void setMinimumBatteryLevel(final MinimumBatteryLevel level) {
        // Stored as the enum's integer value in string form, the same form the getter parses back
        // with Integer.parseInt.
        final String batteryLevel = String.valueOf(level.getValue());
        final IConfPersistAccessible confAccess = IConfPersistManager.getInstance(mContext, mSlotId).getAccessInterface();
        confAccess.setValue(SettingsUtil.buildTestFeatureConfPath(confAccess, UserPreferredMode.MINIMUM_BATTERY_LEVEL), batteryLevel);
        SLogger.dbg(TAG, mSlotId,"getMinimumBatteryLevel: " + SettingsUtil.getStringFromTestFeature(confAccess, UserPreferredMode.MINIMUM_BATTERY_LEVEL, batteryLevel));
    }

    @Override
    public String getProvisionedValue(String key) {
        IRcsProfile profile = null;
        String confValue = null;
        String parsedKey;

        try {
            profile = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile();
            // The external key is first translated by the provisioning rule into an internal
            // configuration path, and the value is then read from the persisted store at that
            // path; if the profile is not ready, null is returned.
            parsedKey = profile.getDeviceProvisioningRule().parseKeyOfExternalConfiguration(key);
            final IConfPersistAccessible confAccess = IConfPersistManager.getInstance(mContext, mSlotId).getAccessInterface();
            confValue = confAccess.getStringValue(new ConfPath(parsedKey));
            SLogger.dbg(TAG, mSlotId, "getProvisionedValue, key : " + key + ", parsedKey : " + parsedKey + ", confValue : " + confValue);
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }
        return confValue;
    }

    @Override
    public void setProvisionedValue(String key, String value) {
        final IConfPersistAccessible confAccess = IConfPersistManager.getInstance(mContext, mSlotId).getAccessInterface();
        // The key is used as the configuration path directly, without the translation
        // getProvisionedValue applies, so the two methods address the same entry only when that
        // translation leaves the key unchanged.
        confAccess.setValue(new ConfPath(key), value);
    }

    @Override
    public Map getProvisionedValues() {
        SLogger.dbg(TAG, mSlotId, "getProvisionedValues, Not implemented");
        return Collections.EMPTY_MAP;
    }

    @Override
    public void setProvisionedValues(Map values) {
        SLogger.dbg(TAG, mSlotId, "setProvisionedValues, Not implemented");
    }
}
