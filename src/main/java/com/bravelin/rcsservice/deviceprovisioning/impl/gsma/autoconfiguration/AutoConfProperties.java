/*
 * Holds the request state for one SIM slot's HTTP auto-configuration exchange. The identity values
 * (IMEI, IMSI, IMPI, IMPUs, MSISDN) are copied from TelephonyInfo once, at construction, and
 * registered with SensitiveDataUtil. Callers then fill in the request properties through setters,
 * and getQueries turns them into QueryParameters. For the vers value it asks the RCS profile's
 * device provisioning rule, which also supplies the user agent. Cookies are not kept here but in
 * the shared CookieBox, keyed by the current FQDN, so setFqdn should be called before getCookie or
 * setCookie.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import android.content.Context;

import com.bravelin.rcsservice.connection.http.ConnectionInfo;
import com.bravelin.rcsservice.connection.http.Method;
import com.bravelin.rcsservice.connection.http.QueryParameters;
import com.bravelin.rcsservice.datamodels.cookie.CookieBox;
import com.bravelin.rcsservice.datamodels.useragent.UserAgent;
import com.bravelin.rcsservice.interfaces.deviceprovisioning.impl.gsma.autoconfiguration.IAutoConfProperties;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerModule;
import com.bravelin.rcsservice.log.LoggerMonitor;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.log.SensitiveDataUtil;
import com.bravelin.rcsservice.log.Traceable;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.StringUtil;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AutoConfProperties
    implements
        IAutoConfProperties,
        Traceable {

    /**
     * Log tag; the constructor also uses it to pick the LoggerMonitor category.
     */
    private static final String TAG = "[DEVP]";

    private final Context mContext;
    private final int mSlotId;
    private final int mSubId;

    /**
     * MCC and MNC are final and have no setters, so they keep the values TelephonyInfo had at
     * construction.
     */
    private final String mMcc;
    private final String mMnc;
    private String mImei;

    private String mImsi;
    private String mMsisdn;
    private String mImpi;

    /**
     * Final and registered as sensitive once in the constructor; getImpus hands out this same
     * array, not a copy.
     */
    private final String[] mImpus;
    private String mDomain;


    /* Properties begin */
    private int mVers = 0;
    /**
     * Property strings start empty rather than null, so the null checks on the terminal fields in
     * getQueries pass unless a setter stores null.
     */
    private String mProvisioningVersion = "";
    private String mTerminalVendor = "";
    private String mTerminalModel = "";
    private String mTerminalSwVersion = "";
    private String mFriendlyDeviceName = "";
    /**
     * Appears in toString and toDumpString only; getQueries never sends it.
     */
    private int mSmsPort = 0;
    private String mToken = "";
    /**
     * Sent as rcs_state on every request, including the default 0.
     */
    private int mRcsState = 0;
    private String mRcsVersion = "";
    private String mRcsProfile = "";
    private String mClientVendor = "";
    private String mClientVersion = "";
    /**
     * Sent only while within 0..2; the default 0 is in range, so it is sent unless changed.
     */
    private int mDefaultSmsApp = 0;
    /**
     * Sent only while within 0..1.
     */
    private int mDefaultVvmApp = 0;
    /**
     * Not sent by getQueries; toDumpString reports only whether it is set.
     */
    private String mOtp = "";
    /**
     * Besides its getter, this value is the key used for CookieBox lookups.
     */
    private String mFqdn = "";

    /* Properties end */

    private String mProtocol = "http";
    /**
     * Null until setConnectionInfo is called.
     */
    private ConnectionInfo mConnectionInfo;
    private Method mMethod = Method.GET;
    /**
     * Raw list of app ids; addAppId keeps it free of duplicates, and getQueries emits one "app"
     * query per entry.
     */
    private final List mAppIds = new ArrayList<>();
    /**
     * Raw map of extra query parameters, cast to String entries in getQueries and appended after
     * the standard parameters.
     */
    private final Map mExtParameter = new HashMap<>();

    private String mAuthenticate = "";
    private String mAuthorization = "";

    /**
     * Filled by either addExtHeader overload; getExtHeaders returns this live map.
     */
    private final Map mExtHeaders = new HashMap<>();

    /**
     * The IMEI, IMPI, IMSI and MSISDN go through their setters so each is registered with
     * SensitiveDataUtil; the IMPU array is registered directly.
     */
    public AutoConfProperties(Context context, TelephonyInfo telephonyInfo) {
        mContext = context;
        mSlotId = telephonyInfo.getPhoneId();
        mSubId = telephonyInfo.getSubId();
        mMcc = telephonyInfo.getMcc();
        mMnc = telephonyInfo.getMnc();
        setImei(telephonyInfo.getImei());
        setImpi(telephonyInfo.getImpi());
        setImsi(telephonyInfo.getImsi());
        mImpus = telephonyInfo.getImpus();
        SensitiveDataUtil.addSensitiveData(mImpus);
        setMsisdn(telephonyInfo.getMsisdn());
        mDomain = telephonyInfo.getDomain();

        SLogger.dbg(TAG, mSlotId, "Constructor");
        // Registers this object with the slot's LoggerMonitor container under the simple class
        // name; this is the last step, after every field is assigned.
        LoggerMonitor.getInstance(LoggerModule.getCategoryFromTag(TAG)).getContainer(mSlotId)
                .traceParameter(this.getClass().getSimpleName(), this);
    }

    @Override
    public int getVers() {
        return mVers;
    }

    @Override
    public void setVers(int vers) {
        mVers = vers;
    }

    @Override
    public void setImsi(String imsi) {
        // Each call registers the new value with SensitiveDataUtil, as setImei, setImpi and
        // setMsisdn do.
        mImsi = imsi;
        SensitiveDataUtil.addSensitiveData(imsi);
    }

    @Override
    public void setImpi(String impi) {
        mImpi = impi;
        SensitiveDataUtil.addSensitiveData(impi);
    }

    @Override
    public String getProvisioningVersion() {
        return mProvisioningVersion;
    }

    @Override
    public void setProvisioningVersion(String provisioningVersion) {
        mProvisioningVersion = provisioningVersion;
    }

    @Override
    public String getTerminalVendor() {
        return mTerminalVendor;
    }

    @Override
    public void setTerminalVendor(String terminalVendor) {
        mTerminalVendor = terminalVendor;
    }

    @Override
    public String getTerminalModel() {
        return mTerminalModel;
    }

    @Override
    public void setTerminalModel(String terminalModel) {
        mTerminalModel = terminalModel;
    }

    @Override
    public String getTerminalSwVersion() {
        return mTerminalSwVersion;
    }

    @Override
    public void setTerminalSwVersion(String terminalSwVersion) {
        mTerminalSwVersion = terminalSwVersion;
    }

    @Override
    public void setImei(String imei) {
        mImei = imei;
        SensitiveDataUtil.addSensitiveData(imei);
    }

    @Override
    public String getFriendlyDeviceName() {
        return mFriendlyDeviceName;
    }

    @Override
    public void setFriendlyDeviceName(String friendlyDeviceName) {
        mFriendlyDeviceName = friendlyDeviceName;
    }

    @Override
    public int getSmsPort() {
        return mSmsPort;
    }

    @Override
    public void setSmsPort(int smsPort) {
        this.mSmsPort = smsPort;
    }

    @Override
    public String getToken() {
        return mToken;
    }

    @Override
    public void setToken(String token) {
        this.mToken = token;
    }

    @Override
    public int getRcsState() {
        return mRcsState;
    }

    @Override
    public void setRcsState(int rcsState) {
        mRcsState = rcsState;
    }

    @Override
    public String getRcsVersion() {
        return mRcsVersion;
    }

    @Override
    public void setRcsVersion(String rcsVersion) {
        mRcsVersion = rcsVersion;
    }

    @Override
    public String getRcsProfile() {
        return mRcsProfile;
    }

    @Override
    public void setRcsProfile(String rcsProfile) {
        mRcsProfile = rcsProfile;
    }

    @Override
    public String getClientVendor() {
        return mClientVendor;
    }

    @Override
    public void setClientVendor(String clientVendor) {
        mClientVendor = clientVendor;
    }

    @Override
    public String getClientVersion() {
        return mClientVersion;
    }

    @Override
    public void setClientVersion(String clientVersion) {
        mClientVersion = clientVersion;
    }

    @Override
    public int getDefaultSmsApp() {
        return mDefaultSmsApp;
    }

    @Override
    public void setDefaultSmsApp(int defaultSmsApp) {
        mDefaultSmsApp = defaultSmsApp;
    }

    @Override
    public int getDefaultVvmApp() {
        return mDefaultVvmApp;
    }

    @Override
    public void setDefaultVvmApp(int defaultVvmApp) {
        mDefaultVvmApp = defaultVvmApp;
    }

    @Override
    public String getFqdn() {
        return mFqdn;
    }

    @Override
    public void setFqdn(String fqdn) {
        mFqdn = fqdn;
    }

    @Override
    public String getAuthorization() {
        return mAuthorization;
    }

    @Override
    public void setAuthorization(String authorization) {
        mAuthorization = authorization;
    }

    @Override
    public String getAuthenticate() {
        return mAuthenticate;
    }

    @Override
    public void setAuthenticate(String authenticate) {
        mAuthenticate = authenticate;
    }

    /**
     * Read from the current RCS profile on every call; returns null when the profile throws
     * RcsProfileIllegalStateException, so callers must handle null.
     */
    @Override
    public UserAgent getUserAgent() {
        try {
            return IRcsProfileManager.getInstance(mContext, mSlotId).getProfile().
                    getDeviceProvisioningRule().getUserAgent();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready", LoggerTopic.ABNORMAL_EVENT);
            return null;
        }
    }

    @Override
    public String getCookie() {
        // Keyed by the current getFqdn() value; before setFqdn is called, the key is the empty
        // default.
        return CookieBox.getInstance().getCookie(getFqdn());
    }

    @Override
    public void setCookie(String cookie) {
        // Stored in the process-wide CookieBox under the current FQDN, so a later setFqdn makes
        // getCookie look under a different key.
        CookieBox.getInstance().setCookie(getFqdn(), cookie);
    }

    @Override
    public String getOtp() {
        return mOtp;
    }

    @Override
    public void setOtp(String otp) {
        mOtp = otp;
    }

    @Override
    public int getPhoneId() {
        // The phone id is the slot id taken from TelephonyInfo.getPhoneId().
        return mSlotId;
    }

    @Override
    public String getMcc() {
        return mMcc;
    }

    @Override
    public String getMnc() {
        return mMnc;
    }

    @Override
    public String getImei() {
        return mImei;
    }

    @Override
    public String getImsi() {
        return mImsi;
    }

    @Override
    public String getImpi() {
        return mImpi;
    }

    @Override
    public String[] getImpus() {
        return mImpus;
    }

    @Override
    public String getMsisdn() {
        return mMsisdn;
    }

    @Override
    public void setMsisdn(String msisdn) {
        mMsisdn = msisdn;
        SensitiveDataUtil.addSensitiveData(msisdn);
    }

    @Override
    public String getProtocol() {
        return mProtocol;
    }

    @Override
    public void setProtocol(String protocol) {
        mProtocol = protocol;
    }

    @Override
    public String getDomain() {
        return mDomain;
    }

    @Override
    public void setDomain(String domain) {
        mDomain = domain;
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        return mConnectionInfo;
    }

    @Override
    public void setConnectionInfo(ConnectionInfo connectionInfo) {
        mConnectionInfo = connectionInfo;
    }

    @Override
    public Map getExtHeaders() {
        return mExtHeaders;
    }

    /**
     * A null name or value is logged and dropped; a name that is already present has its value
     * replaced.
     */
    @Override
    public void addExtHeader(String name, String value) {
        SLogger.dbg(TAG, mSlotId, "addExtHeader, name: " + name + ", value: " + value);
        if (name != null && value != null) {
            mExtHeaders.put(name, value);
        } else {
            SLogger.dbg(TAG, mSlotId,
                    "addExtHeader, name or value is null name: " + name + "/value: " + value);
            return;
        }
    }

    @Override
    public void addExtHeader(String header) {
        SLogger.dbg(TAG, mSlotId, "addExtHeader, header string: " + header);
        if (header != null) {
            // Splits on every colon and needs exactly two parts. "X-Foo: bar" becomes X-Foo / bar
            // after trimming. "X-Foo: a:b" gives three parts, and "X-Foo:" gives one because split
            // drops the trailing empty string; both are rejected.
            String[] strings = header.split(":");
            if (strings.length == 2) {
                SLogger.dbg(TAG, mSlotId,
                        "addExtHeader, header name: " + strings[0] + "/value: " + strings[1]);
                mExtHeaders.put(strings[0].trim(), strings[1].trim());
            } else {
                SLogger.dbg(TAG, mSlotId, "addExtHeader, invalid syntax of header: " + header,
                        LoggerTopic.MODULE);
                return;
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "addExtHeader, header string is null", LoggerTopic.MODULE);
            return;
        }
    }

    /**
     * Builds a fresh QueryParameters on each call, in a fixed order: vers, token, the identity and
     * terminal fields, rcs_state, the client fields, the default-app flags, then the app ids and
     * extension parameters.
     */
    @Override
    public QueryParameters getQueries() {
        QueryParameters queryParameters = new QueryParameters();

        // Stays 0 if the profile is not ready; otherwise the rule's calculateVers derives the
        // value sent from the stored mVers.
        int vers = 0;
        try {
            vers = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile().
                    getDeviceProvisioningRule().calculateVers(mVers);
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready", LoggerTopic.ABNORMAL_EVENT);
        }
        queryParameters.addQuery("vers", String.valueOf(vers));
        // A token parameter is always present, with an empty value when no token is set.
        if (!StringUtil.isEmpty(mToken)) {
            queryParameters.addQuery("token", mToken);
        } else {
            queryParameters.addQuery("token", "");
        }
        if (!StringUtil.isEmpty(mImsi)) {
            queryParameters.addQuery("IMSI", mImsi);
        }
        if (!StringUtil.isEmpty(mProvisioningVersion)) {
            queryParameters.addQuery("provisioning_version", mProvisioningVersion);
        }
        // The terminal fields are only null-checked, so an empty string is still sent as an empty
        // parameter, unlike the neighbouring fields, which are skipped when empty.
        if (mTerminalVendor != null) {
            queryParameters.addQuery("terminal_vendor", mTerminalVendor);
        }
        if (mTerminalModel != null) {
            queryParameters.addQuery("terminal_model", mTerminalModel);
        }
        if (mTerminalSwVersion != null) {
            queryParameters.addQuery("terminal_sw_version", mTerminalSwVersion);
        }
        if (!StringUtil.isEmpty(mImei)) {
            queryParameters.addQuery("IMEI", mImei);
        }
        if (!StringUtil.isEmpty(mFriendlyDeviceName)) {
            queryParameters.addQuery("friendly_device_name", mFriendlyDeviceName);
        }
        queryParameters.addQuery("rcs_state", String.valueOf(mRcsState));
        if (!StringUtil.isEmpty(mRcsVersion)) {
            queryParameters.addQuery("rcs_version", mRcsVersion);
        }
        if (!StringUtil.isEmpty(mRcsProfile)) {
            queryParameters.addQuery("rcs_profile", mRcsProfile);
        }
        if (!StringUtil.isEmpty(mClientVendor)) {
            queryParameters.addQuery("client_vendor", mClientVendor);
        }
        if (!StringUtil.isEmpty(mClientVersion)) {
            queryParameters.addQuery("client_version", mClientVersion);
        }
        // For example, -1 or 3 leaves default_sms_app out of the request entirely.
        if (mDefaultSmsApp >= 0 && mDefaultSmsApp <= 2) {
            queryParameters.addQuery("default_sms_app", String.valueOf(mDefaultSmsApp));
        }
        if (mDefaultVvmApp >= 0 && mDefaultVvmApp <= 1) {
            queryParameters.addQuery("default_vvm_app", String.valueOf(mDefaultVvmApp));
        }
        // Each app id is added as its own repeated "app" parameter, in insertion order.
        if (!mAppIds.isEmpty()) {
            for (String appId : (List<String>)mAppIds) {
                queryParameters.addQuery("app", appId);
            }
        }
        // HashMap iteration order is unspecified, so extension parameters can appear in any order
        // after the standard ones.
        if (!mExtParameter.isEmpty()) {
            for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>)mExtParameter
                    .entrySet()) {
                queryParameters.addQuery(entry.getKey(), entry.getValue());
            }
        }
        return queryParameters;
    }

    /**
     * Includes the raw identity values and the token; toDumpString is the reduced form.
     */
    @Override
    public String toString() {
        return "AutoConfProperties{"
                + "Vers=" + mVers
                + ", ProvisioningVersion='" + mProvisioningVersion + '\''
                + ", TerminalVendor='" + mTerminalVendor + '\''
                + ", TerminalModel='" + mTerminalModel + '\''
                + ", TerminalSwVersion='" + mTerminalSwVersion + '\''
                + ", FriendlyDeviceName='" + mFriendlyDeviceName + '\''
                + ", SmsPort=" + mSmsPort
                + ", Token='" + mToken + '\''
                + ", RcsState=" + mRcsState
                + ", RcsVersion='" + mRcsVersion + '\''
                + ", RcsProfile='" + mRcsProfile + '\''
                + ", ClientVendor='" + mClientVendor + '\''
                + ", ClientVersion='" + mClientVersion + '\''
                + ", DefaultSmsApp=" + mDefaultSmsApp
                + ", DefaultVvmApp=" + mDefaultVvmApp
                + ", Otp='" + mOtp + '\''
                + ", Fqdn='" + mFqdn + '\''
                + ", PhoneId=" + mSlotId
                + ", Mcc='" + mMcc + '\''
                + ", Mnc='" + mMnc + '\''
                + ", Imei='" + mImei + '\''
                + ", Imsi='" + mImsi + '\''
                + ", Msisdn='" + mMsisdn + '\''
                + ", Impi='" + mImpi + '\''
                + ", Impus=" + Arrays.toString(mImpus)
                + ", Domain='" + mDomain + '\''
                + ", AppIds=" + mAppIds
                + ", ExtHeaders=" + mExtHeaders
                + '}';
    }

    @Override
    public Method getMethod() {
        return mMethod;
    }

    @Override
    public void setMethod(Method method) {
        mMethod = method;
    }

    /**
     * Lets callers check a key before putExtParameter replaces an existing value.
     */
    @Override
    public boolean isContainExtParameter(String key) {
        return mExtParameter.containsKey(key);
    }

    @Override
    public void putExtParameter(String key, String value) {
        mExtParameter.put(key, value);
    }

    @Override
    public void removeExtParameter(String key) {
        mExtParameter.remove(key);
    }

    @Override
    public int getSubId() {
        return mSubId;
    }

    /**
     * Duplicates are found with equals(); they are logged and ignored, so each id is emitted only
     * once.
     */
    @Override
    public void addAppId(String appId) {
        if (mAppIds.contains(appId)) {
            SLogger.dbg(TAG, mSlotId, appId + " is already exist");
            return;
        }
        mAppIds.add(appId);
    }

    /**
     * Leaves out IMEI, IMSI, MSISDN, IMPI, IMPUs and the token, and reduces the OTP to "empty" or
     * "exist".
     */
    @Override
    public String toDumpString() {
        return "[Vers=" + mVers
                + "][ProvisioningVersion='" + mProvisioningVersion
                + "'][SmsPort=" + mSmsPort
                + "][RcsState=" + mRcsState
                + "][RcsVersion='" + mRcsVersion
                + "'][RcsProfile='" + mRcsProfile
                + "'][ClientVendor='" + mClientVendor
                + "'][ClientVersion='" + mClientVersion
                + "'][DefaultSmsApp=" + mDefaultSmsApp
                + "][Otp='" + (StringUtil.isEmpty(mOtp) ? "empty" : "exist")
                + "'][Fqdn='" + mFqdn
                + "'][SlotId=" + mSlotId
                + "][Mcc='" + mMcc
                + "'][Mnc='" + mMnc
                + "'][AppIds=" + mAppIds
                + "]";
    }
}
