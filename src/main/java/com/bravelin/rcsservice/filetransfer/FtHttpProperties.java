/*
 * Holds per-slot settings and subscriber identity for HTTP file transfer, and builds the
 * Authorization header value. The constructor reads identity fields once from TelephonyInfo and
 * registers them with SensitiveDataUtil; callers fill the remaining fields through setters.
 * Authorization needs calls in order: setAuthenticate stores the challenge text, getAuthType
 * parses it into mAuthenticateType through FtHttpAuthenticate, and getAuthorization then picks
 * FtHttpAuthenticate or the GBA authenticator by that type. Both authenticators are created in the
 * constructor and can be swapped through their setters.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;

import com.bravelin.rcsservice.authentication.HttpAuthenticate;
import com.bravelin.rcsservice.datamodels.types.authentication.AuthChallengeInfo;
import com.bravelin.rcsservice.interfaces.authentication.gba.IHttpGbaAuthenticator;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.log.SensitiveDataUtil;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;

public class FtHttpProperties {
    private static final String TAG = "[FT##]";

    /**
     * Standard HTTP header names, used as header map keys, for example in
     * FtHttpOpsInitial.onGetHeadersMap.
     */
    public static final String HEADER_USER_AGENT = "User-Agent";
    public static final String HEADER_WWW_AUTHENTICATE = "WWW-Authenticate";
    public static final String HEADER_RETRY_AFTER = "Retry-After";
    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_CONTENT_RANGE = "Content-Range";
    public static final String HEADER_CONTENT_LEN = "Content-Length";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_RANGE = "Range";
    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

    private final String mImei;
    private final String mImsi;
    private final String mImpi;
    private final String mMcc;
    private final String mMnc;
    private final String mDomain;
    private final String[] mImpus;
    private final int mSlotId;
    private String mMsisdn;
    /**
     * Starts as NONE and changes when getAuthType parses mAuthenticate or package code assigns it
     * directly; getAuthorization switches on it, so it must be refreshed after a new challenge is
     * stored.
     */
    HttpAuthenticate.AuthenticateType mAuthenticateType = HttpAuthenticate.AuthenticateType.NONE;
    private String mMethod;
    @SuppressWarnings("FieldCanBeLocal")
    private int mVers = 0;
    private String mTerminalVendor = "";
    private String mTerminalModel = "";
    private String mTerminalSwVersion = "";
    private int mRcsState = 0;
    private String mRcsVersion = "";
    private String mClientVendor = "";
    private String mClientVersion = "";
    private int mDefaultSmsApp = 0;
    private int mDefaultVvmApp = 0;
    private String mProtocol = "";
    private String mFqdn = "";
    /**
     * Holds the last value getAuthorization produced for BASIC or DIGEST_OTHER, or whatever
     * setAuthorization stored; GBA results are returned without being kept here.
     */
    private String mAuthorization = "";
    private String mAuthenticate = "";
    private String mUserAgent = "";
    private String mProvisioningVersion = "2.0";

    private IHttpGbaAuthenticator mHttpGbaAuthenticator;
    FtHttpAuthenticate mFtHttpAuthenticate;

    public FtHttpProperties(Context context, int slotId, final TelephonyInfo telInfo) {
        // The slotId argument is used for logging and for creating the two authenticators, while
        // mSlotId, returned by getSlotId and used in later log lines, comes from
        // telInfo.getPhoneId().
        SLogger.dbg(TAG, slotId, "Constructor");
        mFtHttpAuthenticate = new FtHttpAuthenticate(context, slotId);
        mHttpGbaAuthenticator = IHttpGbaAuthenticator.create(slotId);
        mSlotId = telInfo.getPhoneId();
        mMcc = telInfo.getMcc();
        mMnc = telInfo.getMnc();
        mImei = telInfo.getImei();
        mImpi = telInfo.getImpi();
        mImsi = telInfo.getImsi();
        mImpus = telInfo.getImpus();
        // Goes through setMsisdn so the number is registered as sensitive data like the
        // identifiers below.
        setMsisdn(telInfo.getMsisdn());
        mDomain = telInfo.getDomain();
        SensitiveDataUtil.addSensitiveData(mImei);
        SensitiveDataUtil.addSensitiveData(mImpi);
        SensitiveDataUtil.addSensitiveData(mImsi);
        SensitiveDataUtil.addSensitiveData(mImpus);
    }

    public String getMethod() {
        return mMethod;
    }

    public void setMethod(String method) {
        mMethod = method;
    }

    public String getProtocol() {
        return mProtocol;
    }

    public void setProtocol(String protocol) {
        mProtocol = protocol;
    }

    public String getFqdn() {
        return mFqdn;
    }

    public void setFqdn(String fqdn) {
        mFqdn = fqdn;
    }

    public int getSlotId() {
        return mSlotId;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getAuthorization() {
        return mAuthorization;
    }

    /**
     * Returns null when the type is null, when it is NONE and the GBA authenticator is not valid,
     * or for a type with no case here. Example: once getAuthType has set BASIC, a call returns
     * getBasicAuth() and also caches it in mAuthorization; for DIGEST_GBA the url is first passed
     * to the GBA authenticator as its FQDN, and the digest is then computed for the given method.
     */
    public String getAuthorization(String method, String url) {
        String auth = null;
        if (mAuthenticateType == null) {
            SLogger.dbg(TAG, mSlotId, "Authentication type is null, mAuthenticateType: " + mAuthenticateType);
        } else {
            switch (mAuthenticateType) {
                case DIGEST_OTHER:
                    auth = mFtHttpAuthenticate.getNonGbaDigest(method);
                    mAuthorization = auth;
                    break;
                case BASIC:
                    auth = mFtHttpAuthenticate.getBasicAuth();
                    mAuthorization = auth;
                    break;
                case DIGEST_GBA:
                    mHttpGbaAuthenticator.setFqdn(url);
                    auth = mHttpGbaAuthenticator.getDigestAuthorization(method);
                    break;
                // With no parsed challenge, a GBA digest is still tried whenever the GBA
                // authenticator reports itself valid; otherwise auth stays null.
                case NONE:
                    if (mHttpGbaAuthenticator.isValid()) {
                        mHttpGbaAuthenticator.setFqdn(url);
                        auth = mHttpGbaAuthenticator.getDigestAuthorization(method);
                    }
                    break;
                default:
                    break;
            }
        }
        return auth;
    }

    public String[] getImpus() {
        return mImpus;
    }

    public int getDefaultVvmApp() {
        return mDefaultVvmApp;
    }

    public void setDefaultVvmApp(int value) {
        mDefaultVvmApp = value;
    }

    public int getDefaultSmsApp() {
        return mDefaultSmsApp;
    }

    public void setDefaultSmsApp(int value) {
        mDefaultSmsApp = value;
    }

    public String getClientVersion() {
        return mClientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.mClientVersion = clientVersion;
    }

    public String getClientVendor() {
        return mClientVendor;
    }

    public void setClientVendor(String clientVendor) {
        this.mClientVendor = clientVendor;
    }

    public String getRcsVersion() {
        return mRcsVersion;
    }

    public void setRcsVersion(String rcsVersion) {
        this.mRcsVersion = rcsVersion;
    }

    public String getTerminalSwVersion() {
        return mTerminalSwVersion;
    }

    public int getRcsState() {
        return mRcsState;
    }

    public void setRcsState(int value) {
        mRcsState = value;
    }

    public void setTerminalSwVersion(String terminalSwVersion) {
        this.mTerminalSwVersion = terminalSwVersion;
    }

    public String getTerminalModel() {
        return mTerminalModel;
    }

    public void setTerminalModel(String terminalModel) {
        this.mTerminalModel = terminalModel;
    }

    public String getTerminalVendor() {
        return mTerminalVendor;
    }

    public void setTerminalVendor(String terminalVendor) {
        this.mTerminalVendor = terminalVendor;
    }

    public int getVers() {
        return mVers;
    }

    public void setVers(int vers) {
        mVers = vers;
    }

    public String getProvisioningVersion() {
        return mProvisioningVersion;
    }

    public void setProvisioningVersion(String provisioningVersion) {
        this.mProvisioningVersion = provisioningVersion;
    }

    public void setAuthorization(String auth) {
        mAuthorization = auth;
    }

    public String getAuthenticate() {
        return mAuthenticate;
    }

    public void setAuthenticate(String authenticate) {
        mAuthenticate = authenticate;
    }

    /**
     * Has a side effect: it re-parses mAuthenticate and overwrites mAuthenticateType, so it must
     * run after setAuthenticate and before getAuthorization for a new challenge to count.
     */
    public HttpAuthenticate.AuthenticateType getAuthType() {
        mAuthenticateType = mFtHttpAuthenticate.getAuthType(mAuthenticate);
        return mAuthenticateType;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public void setUserAgent(String userAgent) {
        this.mUserAgent = userAgent;
    }

    public String getMcc() {
        return mMcc;
    }

    public String getMnc() {
        return mMnc;
    }

    public String getImei() {
        return mImei;
    }

    public String getImsi() {
        return mImsi;
    }

    public String getImpi() {
        return mImpi;
    }

    public String getMsisdn() {
        return mMsisdn;
    }

    public void setMsisdn(String msisdn) {
        mMsisdn = msisdn;
        // Every call registers the new value, so each number ever set here is marked sensitive.
        SensitiveDataUtil.addSensitiveData(mMsisdn);
    }

    public void setGbaAuthString(String authString) {
        // Forwards to the current GBA authenticator; if setGbaAuthenticator later replaces it,
        // this class does not pass this value to the new instance.
        mHttpGbaAuthenticator.setAuthString(authString);
    }

    public void setGbaAuthChallengeInfo(AuthChallengeInfo authChallengeInfo) {
        mHttpGbaAuthenticator.setAuthChallengeInfo(authChallengeInfo);
    }

    void setGbaAuthenticator(IHttpGbaAuthenticator digestGbaAuthenticator) {
        this.mHttpGbaAuthenticator = digestGbaAuthenticator;
    }

    public void setFtHttpAuthenticate(FtHttpAuthenticate ftHttpAuthenticate) {
        this.mFtHttpAuthenticate = ftHttpAuthenticate;
    }
}
