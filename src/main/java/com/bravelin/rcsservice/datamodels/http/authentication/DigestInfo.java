/*
 * Holds the inputs and outputs of one Digest authentication exchange. That covers the server
 * challenge values, the client's username, password, uri, method and body, a client nonce, a
 * request counter and the computed response. from builds an instance out of a parsed challenge
 * after checking the required fields. Credentials.buildDigest then reads it, bumps the counter,
 * rewrites qop and stores the response, and Authorization.from copies it into a header.
 */
package com.bravelin.rcsservice.datamodels.http.authentication;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.util.UUID;

public class DigestInfo {
    private static final String TAG = "[DATM]";

    private String mUsername;
    /**
     * Kept as raw bytes and hashed as given; from stores the caller's array without copying it.
     */
    private byte[] mPassword;
    private String mRealm;
    private String mNonce;
    private String mUri;
    private String mAlgorithm;
    private String mOpaque;
    private String mQop;

    /**
     * Starts at zero, and buildDigest increments it before each hash, so the first value sent is
     * 1.
     */
    private int mNonceCount = 0;
    /**
     * Each instance draws its own random client nonce: the UUID's 32 hex digits with the hyphens
     * removed. It stays the same for every request signed with this instance.
     */
    private String mCnonce = UUID.randomUUID().toString().replace("-", "");

    // for http
    private String mMethod;
    /**
     * Hashed only when qop resolves to auth-int, and null then counts as an empty body.
     */
    private String mEntityBody;
    /**
     * Set by Credentials.buildDigest; null until then.
     */
    private String mResponse;


    /**
     * Returns null, with an error log, in three cases: a null challenge, a scheme other than
     * exactly 'Digest', or a missing uri, username, password, realm or nonce. Method and entity
     * body are not checked here, but buildDigest later requires a method.
     */
    public static DigestInfo from(Authenticate authenticate, String username,
                                  byte[] password, String uri, String method,
                                  String entityBody) {
        if (authenticate != null) {
            final String scheme = authenticate.getChallengeValue("scheme");
            if (!StringUtil.isEmpty(scheme) && scheme.equals("Digest")) {
                final String realm = authenticate.getChallengeValue("realm");
                final String nonce = authenticate.getChallengeValue("nonce");
                final String algorithm = authenticate.getChallengeValue("algorithm");

                // Validate necessary argument
                if (StringUtil.isEmpty(uri) || StringUtil.isEmpty(username)
                        || (password == null || password.length == 0)
                        || StringUtil.isEmpty(realm) || StringUtil.isEmpty(nonce)) {
                    // The log names each missing item; the password is only named, never printed.
                    String log = new StringBuilder()
                            .append(StringUtil.isEmpty(uri) ? " uri:" + uri : "")
                            .append(StringUtil.isEmpty(username) ? " username:" + username : "")
                            .append(password == null || password.length == 0 ? " password" : "")
                            .append(StringUtil.isEmpty(realm) ? " realm:" + realm : "")
                            .append(StringUtil.isEmpty(nonce) ? " nonce:" + nonce : "").toString();
                    SLogger.err(TAG, -1, "Necessary argument(s) is(are) missed:" + log);
                    return null;
                }

                DigestInfo di = new DigestInfo();
                di.mMethod = method;
                di.mEntityBody = entityBody;
                di.mUri = uri;
                di.mUsername = username;
                di.mPassword = password;
                di.mRealm = realm;
                di.mNonce = nonce;

                // algorithm, opaque and qop are optional and may stay null. A null or empty
                // algorithm later means MD5 in buildDigest.
                di.mAlgorithm = algorithm;
                di.mOpaque = authenticate.getChallengeValue("opaque");
                di.mQop = authenticate.getChallengeValue("qop");

                return di;
            } else {
                SLogger.err(TAG, -1, "Invalid scheme:" + scheme);
                return null;
            }
        } else {
            SLogger.err(TAG, -1, "WWW-Authenticate is null");
            return null;
        }
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public byte[] getPassword() {
        return mPassword;
    }

    public void setPassword(byte[] password) {
        this.mPassword = password;
    }

    public String getRealm() {
        return mRealm;
    }

    public void setRealm(String realm) {
        this.mRealm = realm;
    }

    public String getNonce() {
        return mNonce;
    }

    public void setNonce(String nonce) {
        this.mNonce = nonce;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        this.mUri = uri;
    }

    public String getAlgorithm() {
        return mAlgorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.mAlgorithm = algorithm;
    }

    public String getCnonce() {
        return mCnonce;
    }

    public void setCnonce(String cnonce) {
        this.mCnonce = cnonce;
    }

    public String getOpaque() {
        return mOpaque;
    }

    public void setOpaque(String opaque) {
        this.mOpaque = opaque;
    }

    public String getQop() {
        return mQop;
    }

    public void setQop(String qop) {
        this.mQop = qop;
    }

    /**
     * Eight lower-case hex digits, zero-padded: 1 gives '00000001' and 26 gives '0000001a'.
     */
    public String getNonceCount() {
        return String.format("%08x", mNonceCount);
    }

    public void setNonceCount(int nonceCount) {
        this.mNonceCount = nonceCount;
    }

    public String getMethod() {
        return mMethod;
    }

    public void setMethod(String method) {
        this.mMethod = method;
    }

    public String getEntityBody() {
        return mEntityBody;
    }

    public void setEntityBody(String entityBody) {
        this.mEntityBody = entityBody;
    }

    public String getResponse() {
        return mResponse;
    }

    public void setResponse(String response) {
        this.mResponse = response;
    }

    /**
     * Called once per buildDigest call, so reusing the instance gives a rising nc under the same
     * nonce.
     */
    public void increaseNonceCount() {
        mNonceCount++;
    }
}
