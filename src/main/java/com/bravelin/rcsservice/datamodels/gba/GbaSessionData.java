package com.bravelin.rcsservice.datamodels.gba;

import android.net.Uri;
import android.telephony.gba.UaSecurityProtocolIdentifier;

import com.bravelin.rcsservice.connection.http.Method;
import com.bravelin.rcsservice.datamodels.http.IHttpSessionData;
import com.bravelin.rcsservice.datamodels.http.authentication.Authenticate;
import com.bravelin.rcsservice.datamodels.useragent.UserAgent;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.log.SensitiveDataUtil;
import com.bravelin.rcsservice.util.ByteArrayUtil;
import com.bravelin.rcsservice.util.StringUtil;

import java.util.Arrays;
import java.util.stream.IntStream;


/**
 * Per-session GBA data. Fields are boxed or references, so null means "not set", and
 * updateGbaSessionData relies on that to merge only the set values.
 */
public class GbaSessionData implements IHttpSessionData {
    private static final String TAG = "[DATM]";

    // Fixed data defined by users.
    Integer mSubId;
    Integer mToken;
    Integer mAppType;
    private Uri mNafUri;
    private UaSecurityProtocolIdentifier mSecurityProtocol;
    private Boolean mIsForcedBootstrapping;

    // Data retrieve from system and device.
    private Integer mPhoneId;
    private UserAgent mUserAgent;
    private String mPrivateUserIdentity;

    // Data retrieved from network during GBA session.
    private String mBtid;
    private byte[] mKsNaf;

    private Method mNafMethod;
    private String mNafEntity;
    private RealmParameterFirstPart mRealmParameterFirstPart;

    // holding data for process.
    private GbaBootstrappingParameters mGbaBp;
    private Authenticate mBsfAuthenticate;
    private byte[] mNafId;

    /**
     * Leaves every field null, so passing such an instance to update() changes nothing.
     */
    public GbaSessionData() {
    }

    /**
     * Create GbaSessionData instance.
     *
     * @param subId                Subscription Id.
     * @param token                User token to identify requestor.
     * @param appType              Application type, default, ISIM, USIM.
     * @param nafUri               NAF URI of the bootstrapping session.
     * @param securityProtocol     control the protocol and options that are used between the UE and
     *                             BSF and between the UE and the NAF.
     * @param forcedBootstrapping  flag to force re-run bootstrapping procedure.
     * @throws InvalidSubscriptionIdentifierException If the subscription id is invalid.
     * @throws InvalidAppTypeException                If the application type is not valid value.
     * @throws InvalidNafUriException                 If the NAF URI is invalid.
     * @throws InvalidUaSecurityProtocolException     If the UA Security protocol field is invalid.
     */
    public GbaSessionData(int subId, int token, int appType, Uri nafUri,
            byte[] securityProtocol, boolean forcedBootstrapping)
            throws InvalidSubscriptionIdentifierException, InvalidAppTypeException,
            InvalidNafUriException, InvalidUaSecurityProtocolException {

        // Validate subscription Id
        if (subId < 0) {
            // Subscription ids start at 0. Any negative id is rejected.
            throw new InvalidSubscriptionIdentifierException("subId: " + subId);
        }

        // Validate App type field.
        if (IntStream.of(0, 2, 5)
                .noneMatch(type -> type == appType)) {
            // Only application types 0, 2 and 5 are accepted.
            throw new InvalidAppTypeException("appType: " + appType);
        }

        // Validate NAF URI.
        try {
            // The URI needs a scheme, a non-empty authority, and user info that maps to a realm
            // parameter first part.
            if (nafUri == null
                    || nafUri.getScheme() == null
                    || nafUri.getAuthority() == null
                    || nafUri.getAuthority().length() == 0
                    || RealmParameterFirstPart.getRealmParameterFirstPartByString(
                    nafUri.getUserInfo()) == null) {
                throw new InvalidNafUriException("nafUri: " + nafUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the check, including the one thrown just above, is rethrown as
            // InvalidNafUriException.
            throw new InvalidNafUriException("nafUri: " + nafUri);
        }

        // Validate UA Security protocol field.
        UaSecurityProtocolIdentifier uaSecurityProtocolIdentifier;
        try {
            uaSecurityProtocolIdentifier =
                    getUaSecurityProtocolIdentifierFromByteArray(securityProtocol);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new InvalidUaSecurityProtocolException("securityProtocol: "
                    + Arrays.toString(securityProtocol));
        }

        mSubId = subId;
        mToken = token;
        mAppType = appType;
        mNafUri = nafUri;
        mSecurityProtocol = uaSecurityProtocolIdentifier;
        mIsForcedBootstrapping = forcedBootstrapping;
        // Parsed again from the same user info. The check above already rejected a null result for
        // it.
        mRealmParameterFirstPart =
                RealmParameterFirstPart.getRealmParameterFirstPartByString(mNafUri.getUserInfo());
    }

    /**
     * Return subscription Id.
     *
     * @return Subscription Id.
     */
    public Integer getSubId() {
        return mSubId;
    }

    /**
     * Set subscription Id.
     *
     * @param subId Subscription Id.
     */
    public void setSubId(Integer subId) {
        mSubId = subId;
    }

    /**
     * Return Token to identify requestor.
     *
     * @return Token.
     */
    public Integer getToken() {
        return mToken;
    }

    /**
     * Set Token to identify requestor.
     *
     * @param token Token value.
     */
    public void setToken(Integer token) {
        mToken = token;
    }

    /**
     * Return application type.
     *
     * @return Application type.
     */
    public Integer getAppType() {
        return mAppType;
    }

    /**
     * Set application type.
     *
     * @param appType Application type.
     */
    public void setAppType(Integer appType) {
        mAppType = appType;
    }

    /**
     * If it is required to force re-run bootstrapping procedure.
     *
     * @return boolean flag.
     */
    public Boolean isForcedBootstrapping() {
        return mIsForcedBootstrapping;
    }

    /**
     * Set bootstrapping flag.
     *
     * @param bootstrappingFlag boolean flag.
     */
    public void setForcedBootstrapping(boolean bootstrappingFlag) {
        mIsForcedBootstrapping = bootstrappingFlag;
    }

    /**
     * Return phone Id.
     *
     * @return Phone Id.
     */
    public Integer getPhoneId() {
        return mPhoneId;
    }

    /**
     * Set phone Id.
     *
     * @param phoneId phone Id.
     */
    public void setPhoneId(int phoneId) {
        mPhoneId = phoneId;
    }

    /**
     * Return user agent data.
     *
     * @return User agent data.
     */
    public UserAgent getUserAgent() {
        return mUserAgent;
    }

    /**
     * Set user agent data.
     *
     * @param userAgent User agent data.
     */
    public void setUserAgent(UserAgent userAgent) {
        mUserAgent = userAgent;
    }

    /**
     * Return IMPI(P2).
     *
     * @return IMPI.
     */
    public String getPrivateUserIdentity() {
        return mPrivateUserIdentity;
    }

    /**
     * Set IMPI (P2).
     *
     * @param privateUserIdentity IMPI.
     */
    public void setPrivateUserIdentity(String privateUserIdentity) {
        // The IMPI is registered before the log line below prints it. Keep this order.
        SensitiveDataUtil.addSensitiveData(privateUserIdentity);
        SLogger.dbg(TAG, -1, "IMPI (P2): "
                + privateUserIdentity
                + ", length of IMPI: "
                + (privateUserIdentity == null ? "null" : privateUserIdentity.length()));

        mPrivateUserIdentity = privateUserIdentity;
    }

    /**
     * Return NAF URI.
     *
     * @return NAF URI.
     */
    public Uri getNafUri() {
        return mNafUri;
    }

    /**
     * Set NAF URI.
     *
     * @param nafUri NAF URI.
     */
    public void setNafUri(Uri nafUri) {
        mNafUri = nafUri;
    }

    /**
     * Set NAF URI with string data.
     *
     * @param nafUri NAF URI string.
     */
    public void setNafUri(String nafUri) throws NullPointerException {
        // A null string throws NullPointerException, as declared.
        mNafUri = Uri.parse(nafUri);
    }

    /**
     * Return UA security protocol identifiers.
     *
     * @return UA security protocol identifiers.
     */
    public UaSecurityProtocolIdentifier getSecurityProtocol() {
        return mSecurityProtocol;
    }

    /**
     * Set UA security protocol identifiers.
     *
     * @param securityProtocol UA security protocol identifiers.
     */
    public void setSecurityProtocol(UaSecurityProtocolIdentifier securityProtocol) {
        mSecurityProtocol = securityProtocol;
    }

    /**
     * Return NAF method.
     *
     * @return NAF method.
     */
    public Method getNafMethod() {
        return mNafMethod;
    }

    /**
     * Set NAF method.
     *
     * @param nafMethod NAF method.
     */
    public void setNafMethod(Method nafMethod) {
        mNafMethod = nafMethod;
    }

    /**
     * Return NAF entity.
     *
     * @return NAF entity.
     */
    public String getNafEntity() {
        return mNafEntity;
    }

    /**
     * Set NAF entity.
     *
     * @param nafEntity NAF entity.
     */
    public void setNafEntity(String nafEntity) {
        mNafEntity = nafEntity;
    }

    /**
     * Return realm parameter first part.
     *
     * @return realm parameter first part.
     */
    public RealmParameterFirstPart getRealmParameterFirstPart() {
        return mRealmParameterFirstPart;
    }

    /**
     * Set realm parameter first part.
     *
     * @param realmParameterFirstPart realm parameter first part.
     */
    public void setRealmParameterFirstPart(
            RealmParameterFirstPart realmParameterFirstPart) {
        mRealmParameterFirstPart = realmParameterFirstPart;
    }

    /**
     * Return B-TID.
     *
     * @return B-TID.
     */
    public String getBtid() {
        return mBtid;
    }

    /**
     * Set B-TID.
     *
     * @param btid B-TID.
     */
    public void setBtid(String btid) {
        mBtid = btid;
    }

    /**
     * Return Ks_NAF.
     *
     * @return Ks_NAF.
     */
    public byte[] getKsNaf() {
        return mKsNaf;
    }

    /**
     * Set Ks_NAF.
     *
     * @param ksNaf Ks_NAF.
     */
    public void setKsNaf(byte[] ksNaf) {
        mKsNaf = ksNaf;
    }

    /**
     * Return GBA Bootstrapping parameters.
     *
     * @return GBA Bootstrapping parameters.
     */
    public GbaBootstrappingParameters getGbaBp() {
        return mGbaBp;
    }

    /**
     * Set GBA Bootstrapping parameters.
     *
     * @param gbaBp GBA Bootstrapping parameters.
     */
    public void setGbaBp(GbaBootstrappingParameters gbaBp) {
        mGbaBp = gbaBp;
    }

    /**
     * Return BSF Authenticate parameters.
     *
     * @return BSF Authenticate parameters.
     */
    public Authenticate getBsfAuthenticate() {
        return mBsfAuthenticate;
    }

    /**
     * Set BSF Authenticate parameters.
     *
     * @param bsfAuthenticate BSF Authenticate parameters.
     */
    public void setBsfAuthenticate(Authenticate bsfAuthenticate) {
        mBsfAuthenticate = bsfAuthenticate;
    }

    /**
     * Return NAF_ID (P3).
     *
     * @return NAF_ID.
     */
    public byte[] getNafId() {
        return mNafId;
    }

    /**
     * Set NAF_ID (P3).
     *
     * @param nafId NAF_ID.
     */
    public void setNafId(byte[] nafId) {
        SLogger.dbg(TAG, -1, "NAF_Id (P3): "
                + StringUtil.bytesToHexStringWithPrefix(nafId)
                + ", length of NAF_Id: "
                + (nafId == null ? "null" : nafId.length));
        mNafId = nafId;
    }

    @Override
    public void update(IHttpSessionData newData) {
        // Only a GbaSessionData is merged. Other types are only logged. A null newData fails
        // instanceof and then throws NullPointerException from getClass().
        if (newData instanceof GbaSessionData) {
            updateGbaSessionData((GbaSessionData) newData);
            return;
        }

        throw new IllegalArgumentException("Unsupported newData type: "
                .concat(newData.getClass().getSimpleName()));
    }

    private void updateGbaSessionData(GbaSessionData newData) {
        // Each field is replaced only when the new value is non-null, so update can set a field
        // but never clear it. Arrays and objects are shared with newData, not copied.
        mSubId = newData.getSubId() == null ? mSubId : newData.getSubId();
        mToken = newData.getToken() == null ? mToken : newData.getToken();
        mAppType = newData.getAppType() == null ? mAppType : newData.getAppType();
        mIsForcedBootstrapping = newData.isForcedBootstrapping() == null
                ? mIsForcedBootstrapping : newData.isForcedBootstrapping();
        mPhoneId = newData.getPhoneId() == null ? mPhoneId : newData.getPhoneId();
        mUserAgent = newData.getUserAgent() == null ? mUserAgent : newData.getUserAgent();
        mPrivateUserIdentity = newData.getPrivateUserIdentity() == null
                ? mPrivateUserIdentity : newData.getPrivateUserIdentity();
        mNafUri = newData.getNafUri() == null ? mNafUri : newData.getNafUri();
        mSecurityProtocol = newData.getSecurityProtocol() == null
                ? mSecurityProtocol : newData.getSecurityProtocol();
        mNafMethod = newData.getNafMethod() == null ? mNafMethod : newData.getNafMethod();
        mNafEntity = newData.getNafEntity() == null ? mNafEntity : newData.getNafEntity();
        mRealmParameterFirstPart = newData.getRealmParameterFirstPart() == null
                ? mRealmParameterFirstPart : newData.getRealmParameterFirstPart();
        mBtid = newData.getBtid() == null ? mBtid : newData.getBtid();
        mKsNaf = newData.getKsNaf() == null ? mKsNaf : newData.getKsNaf();
        mGbaBp = newData.getGbaBp() == null ? mGbaBp : newData.getGbaBp();
        mBsfAuthenticate = newData.getBsfAuthenticate() == null
                ? mBsfAuthenticate : newData.getBsfAuthenticate();
        mNafId = newData.getNafId() == null ? mNafId : newData.getNafId();
    }

    /**
     * Create {@link UaSecurityProtocolIdentifier} instance from byte array.
     *
     * @param uaSecProtocol byte array of UA security protocol.
     * @return UA {@link UaSecurityProtocolIdentifier} instance.
     * @throws IllegalArgumentException When failed to convent from byte array to
     *                                  {@link UaSecurityProtocolIdentifier}.
     */
    public static UaSecurityProtocolIdentifier getUaSecurityProtocolIdentifierFromByteArray(
            byte[] uaSecProtocol) throws IllegalArgumentException {
        // Byte 0 is the organisation. The helpers below read the remaining bytes. An
        // IllegalArgumentException from them or from the builder reaches the caller, and the
        // constructor turns it into InvalidUaSecurityProtocolException.
        UaSecurityProtocolIdentifier.Builder builder = new UaSecurityProtocolIdentifier.Builder();
        builder.setOrg(uaSecProtocol[0]);
        builder.setProtocol(calculateSecurityProtocolFromId(uaSecProtocol));
        // The cipher suite is set only in the TLS case. Otherwise it is left unset.
        if (isTlsSupported(uaSecProtocol)) {
            builder.setTlsCipherSuite(
                    ByteArrayUtil.getIntFromByteArray(uaSecProtocol, 3, 4));
        }
        return builder.build();
    }

    /**
     * Calculate security protocol id from byte array.
     */
    private static int calculateSecurityProtocolFromId(byte[] secProtocol)
            throws IllegalArgumentException {
        // In the TLS case only the value from getIntFromByteArray(secProtocol, 1, 2) counts,
        // shifted into the upper 16 bits, e.g. 2 gives 0x20000. Otherwise the value from
        // (secProtocol, 1, 4) is used as is.
        if (isTlsSupported(secProtocol)) {
            int highByte =
                    ByteArrayUtil.getIntFromByteArray(secProtocol, 1, 2);

            return highByte << 16;
        } else {
            return ByteArrayUtil.getIntFromByteArray(secProtocol, 1, 4);
        }
    }

    // Check whether secProtocol include TLS protocol or not in byte array.
    private static boolean isTlsSupported(byte[] secProtocol) throws IllegalArgumentException {

        // TLS needs organisation byte 1 and a value of 1 or 2 from (secProtocol, 1, 2). After the
        // shift these compare as 0x10000 and 0x20000. Any other organisation returns false without
        // reading further bytes.
        if (secProtocol[0] == 1) {
            int highByte =
                    ByteArrayUtil.getIntFromByteArray(secProtocol, 1, 2);

            highByte = highByte << 16;
            return highByte == 0x10000
                    || highByte == 0x20000;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return ""
                + "{"
                + "mSubId: " + mSubId
                + ", mToken: " + mToken
                + ", mAppType: " + mAppType
                + ", mNafUri: " + mNafUri
                + ", mSecurityProtocol: " + mSecurityProtocol
                + ", mIsForcedBootstrapping: " + mIsForcedBootstrapping
                + ", mPhoneId: " + mPhoneId
                + ", mUserAgent: " + (mUserAgent == null ? "null" : mUserAgent.toString())
                + ", mPrivateUserIdentity: " + (StringUtil.isEmpty(mPrivateUserIdentity)
                ? "null" : mPrivateUserIdentity)
                + ", mNafMethod: " + (mNafMethod == null ? "null" : mNafMethod)
                + ", mNafEntity: " + (StringUtil.isEmpty(mNafEntity) ? "null" : mNafEntity)
                + ", mRealmParameterFirstPart: " + mRealmParameterFirstPart
                + ", mBtid: " + (StringUtil.isEmpty(mBtid) ? "null" : mBtid)
                + ", mKsNaf: " + (Arrays.toString(mKsNaf).isEmpty()
                ? "" : Arrays.toString(mKsNaf))
                + ", mGbaBp: " + (mGbaBp == null ? "" : mGbaBp.toString())
                + ", mBsfAuthenticate: " + (mBsfAuthenticate == null ? "" : mBsfAuthenticate)
                + "}";
    }
}
