/*
 * Holds the state of one HTTP-style digest authentication exchange for a given slot. It carries
 * the header and parameter name constants, the request fields (method, URI, algorithm, username),
 * the fields taken from the challenge (nonce, realm, qop, opaque), and the client values (cnonce,
 * nonce count, auts) plus the secret key. Callers fill it with setters and read it back with
 * getters. The class adds no validation or synchronization of its own. Its only derived values are
 * the hex nonce count built by incrementNonceCount and the extra-header map, whose contents are
 * sent alongside the standard headers.
 */
package com.bravelin.rcsservice.datamodels.types.authentication;

import java.util.HashMap;
import java.util.Map;

public class AuthChallengeInfo {

    /**
     * Header names for the challenge header and the reply header; the HEADER_PARM_* constants
     * below are the parameter keys used inside those header values.
     */
    public static final String HEADER_WWW_AUTHENTICATE = "WWW-Authenticate";
    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_PARM_ALGORITHM = "algorithm";
    public static final String HEADER_PARM_QOP = "qop";
    public static final String HEADER_PARM_USERNAME = "username";
    public static final String HEADER_PARM_RESPONSE = "response";
    public static final String HEADER_PARM_REALM = "realm";
    public static final String HEADER_PARM_NONCE = "nonce";
    public static final String HEADER_PARM_URI = "uri";
    public static final String HEADER_PARM_OPAQUE = "opaque";
    public static final String HEADER_PARM_CNONCE = "cnonce";
    public static final String HEADER_PARM_NONCE_COUNT = "nc";
    public static final String HEADER_PARM_AUTS = "auts";
    public static final String ALGORITHM_MD5 = "MD5";
    public static final String ALGORITHM_MD5_SESS = "MD5-sess";
    public static final String ALGORITHM_AKAV1_MD5 = "AKAv1-MD5";
    /**
     * Builds an eight-digit, zero-padded, lowercase hex string, so a counter of 1 gives "00000001"
     * and 255 gives "000000ff".
     */
    private static final String NONCE_COUNT_FORMAT = "%08x";

    private int mSlotId;
    // flag for forced bootstrap
    private boolean mIsForcedBootstrap;
    // request
    private String mMethod;
    private String mNafId;
    private String mFqdn;
    private String mUri;
    private String mAuthenticate;
    private String mAuthorization;
    private String mAlgorithm;
    private String mUsername;
    // response
    private String mNonce;
    private String mRealm;
    private String mQop;
    private String mResponse;
    private String mEntityBody;
    // Secret key
    private byte[] mPassword;
    // optional
    private String mOpaque;
    private String mNonceCount;
    private String mCnonce;
    private String mAuts;
    /**
     * Numeric source for mNonceCount; only incrementNonceCount advances it, and setNonceCount
     * leaves it untouched.
     */
    private int mNonceCounter = 0;

    private String mLifeTime;

    // Extended headers to be sent additionally
    private final Map mExtHeaders;

    /**
     * New instances default to a GET request with an empty entity body; all other string fields
     * start as null until they are set.
     */
    public AuthChallengeInfo() {
        mMethod = "GET";
        mEntityBody = "";

        mExtHeaders = new HashMap();
    }

    public int getSlotId() {
        return this.mSlotId;
    }

    public void setSlotId(int slotId) { mSlotId = slotId; }

    public boolean isForcedBootstrap() {
        return mIsForcedBootstrap;
    }

    public void setForcedBootstrap(boolean forceBootstrap) {
        this.mIsForcedBootstrap = forceBootstrap;
    }

    public String getMethod() {
        return mMethod;
    }

    public void setMethod(String method) {
        this.mMethod = method;
    }

    public String getNafId() {
        return mNafId;
    }

    public void setNafId(String nafId) {
        this.mNafId = nafId;
    }

    public String getFqdn() {
        return mFqdn;
    }

    public void setFqdn(String fqdn) {
        this.mFqdn = fqdn;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        this.mUri = uri;
    }

    public String getAuthenticate() {
        return mAuthenticate;
    }

    public void setAuthenticate(String authenticate) {
        this.mAuthenticate = authenticate;
    }

    public String getAuthorization() {
        return mAuthorization;
    }

    public void setAuthorization(String authorization) {
        this.mAuthorization = authorization;
    }

    public String getAlgorithm() {
        return mAlgorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.mAlgorithm = algorithm;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String name) {
        this.mUsername = name;
    }

    public void setLifeTime(String lifeTime) {
        this.mLifeTime = lifeTime;
    }

    public String getLifeTime() {
        return mLifeTime;
    }

    public String getNonce() {
        return mNonce;
    }

    public void setNonce(String nonce) {
        this.mNonce = nonce;
    }

    public String getRealm() {
        return mRealm;
    }

    public void setRealm(String realm) {
        this.mRealm = realm;
    }

    public String getQop() {
        return mQop;
    }

    public void setQop(String qop) {
        this.mQop = qop;
    }

    public String getResponse() {
        return mResponse;
    }

    public void setResponse(String response) {
        this.mResponse = response;
    }

    public String getEntityBody() {
        return mEntityBody;
    }

    public void setEntityBody(String entityBody) {
        this.mEntityBody = entityBody;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it are seen by this object.
     */
    public byte[] getPassword() {
        return mPassword;
    }

    public void setPassword(byte[] password) {
        this.mPassword = password;
    }

    public String getOpaque() {
        return mOpaque;
    }

    public void setOpaque(String opaque) {
        this.mOpaque = opaque;
    }

    /**
     * Overwrites only the string form; the next incrementNonceCount still continues from the
     * internal counter, so setting "0000000a" and then incrementing after two earlier increments
     * yields "00000003".
     */
    public void setNonceCount(String nonceCount) {
        this.mNonceCount = nonceCount;
    }

    /**
     * Pre-increments the counter before formatting, so the first call produces "00000001" rather
     * than "00000000".
     */
    public void incrementNonceCount() {
        this.mNonceCount = String.format(NONCE_COUNT_FORMAT, ++mNonceCounter);
    }

    public String getNonceCount() {
        return mNonceCount;
    }

    public void setCnonce(String cnonce) {
        this.mCnonce = cnonce;
    }

    public String getCnonce() {
        return mCnonce;
    }

    public String getAuts() {
        return mAuts;
    }

    public void setAuts(String auts) {
        this.mAuts = auts;
    }

    /**
     * Returns the live map, not a copy, so entries a caller adds or removes here change what this
     * object holds.
     */
    public Map getExtHeaders() {
        return mExtHeaders;
    }

    /**
     * A second call with the same name replaces the earlier value, since the map keeps one value
     * per key.
     */
    public void addExtHeader(String name, String value) {
        mExtHeaders.put(name, value);
    }

}
