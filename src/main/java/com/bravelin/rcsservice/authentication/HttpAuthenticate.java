/*
 * Produces the value of an HTTP Authorization header that answers a server challenge for one SIM
 * slot. getAuthorization classifies the challenge with getAuthType. Basic goes to the subclass,
 * Digest whose realm carries a 3GPP bootstrapping marker goes to the GBA authenticator, and any
 * other Digest is answered locally. For that local case getAuthType calls parseHeader, which
 * stores challenge fields and profile credentials in instance fields that calculateNonGbaDigest
 * reads later. A challenge must therefore be classified before getNonGbaDigest is called.
 */
package com.bravelin.rcsservice.authentication;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.authentication.gba.IHttpGbaAuthenticator;
import com.bravelin.rcsservice.interfaces.compatibility.chat.IChatRule;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

public abstract class HttpAuthenticate {

    protected static final String TAG = "[AUTH]";
    protected static final String DIGEST = "Digest";
    /**
     * A realm containing any of these three substrings marks the challenge as GBA digest rather
     * than plain digest.
     */
    protected String BOOTSTRAP_SAMPLE1 = "3GPP-bootstrapping-uicc@";
    protected String BOOTSTRAP_SAMPLE2 = "3GPP-bootstrapping-digest";
    protected String BOOTSTRAP_SAMPLE3 = "3GPP-bootstrapping@";
    protected AuthenticateType mAuthenticateType = AuthenticateType.NONE;
    protected final IHttpGbaAuthenticator mHttpGbaAuthenticator;
    protected Context mContext;
    protected int mSlotId;
    protected String mRealm;
    protected String mNonce;
    protected String mQop;
    protected String mAlgorithm;
    protected String mCnonce;
    protected String mDigestUri;
    protected String mUserName;
    protected String mPassWord;
    protected String mNonceCount;
    protected String mOpaque;
    /**
     * mFinalResponse and mPreviousMethod form the one-entry response cache used by
     * getNonGbaDigest; parseHeader writes "INVALID" here so the next call recomputes.
     */
    protected String mFinalResponse = null;
    protected String mPreviousMethod = "INVALID";

    public HttpAuthenticate(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
        // One GBA authenticator is created per slot and reused across challenges; the host and
        // challenge are handed to it on each call.
        mHttpGbaAuthenticator = IHttpGbaAuthenticator.create(mSlotId);
    }

    /**
     * Classifying the challenge also stores its digest fields. Null is returned when the scheme is
     * neither Basic nor Digest, e.g. for an empty input or "Bearer t".
     */
    public String getAuthorization(final String input, String method, String destAddress) {
        switch (getAuthType(input)) {
            case BASIC:
                return getBasicAuth();
            case DIGEST_GBA:
                mHttpGbaAuthenticator.setFqdn(destAddress);
                mHttpGbaAuthenticator.setAuthString(input);
                return mHttpGbaAuthenticator.getDigestAuthorization(method);
            case DIGEST_OTHER:
                return getNonGbaDigest(method);
            default:
                return null;
        }
    }

    /**
     * Only the plain-digest branch calls parseHeader, so Basic and GBA challenges leave the stored
     * nonce and credentials as they were. For example, a value starting Digest
     * realm="3GPP-bootstrapping@host" gives DIGEST_GBA.
     */
    public AuthenticateType getAuthType(String authString) {
        OverHttpUtil.Scheme scheme = OverHttpUtil.schemeFromHeader(authString);
        switch (scheme) {
            case BASIC:
                mAuthenticateType = AuthenticateType.BASIC;
                break;
            case DIGEST:
                mRealm = OverHttpUtil.parseDigestScheme(authString, "realm");
                // A challenge with no realm falls to DIGEST_OTHER.
                if (mRealm != null && (mRealm.contains(BOOTSTRAP_SAMPLE1)
                        || mRealm.contains(BOOTSTRAP_SAMPLE2)
                        || mRealm.contains(BOOTSTRAP_SAMPLE3))) {
                    mAuthenticateType = AuthenticateType.DIGEST_GBA;
                } else {
                    mAuthenticateType = AuthenticateType.DIGEST_OTHER;
                    parseHeader(authString);
                }
                break;
            default:
                mAuthenticateType = AuthenticateType.NONE;
                break;
        }
        return mAuthenticateType;
    }

    public abstract String getBasicAuth();

    /**
     * Fills every field calculateNonGbaDigest reads: realm, nonce, qop, algorithm and opaque come
     * from the header, while the digest uri path and credentials come from the chat service rule's
     * FT HTTP content server settings. If the profile is not ready, the exception is logged and
     * the fields keep their earlier values.
     */
    protected void parseHeader(String headerString) {
        try {
            IChatRule chatRule = IRcsProfileManager.getInstance(
                    mContext, mSlotId).getProfile().getChatServiceRule();

            mRealm = OverHttpUtil.parseDigestScheme(headerString, "realm");
            mNonce = OverHttpUtil.parseDigestScheme(headerString, "nonce");
            mQop = OverHttpUtil.parseDigestScheme(headerString, "qop");
            mAlgorithm = OverHttpUtil.parseDigestScheme(headerString, "algorithm");

            try {
                // A malformed URI is only logged, so mDigestUri keeps its previous value while the
                // rest of the parse continues.
                URI uri = new URI(chatRule.getFtHttpCSURI());
                mDigestUri = uri.getPath();
            } catch (URISyntaxException e) {
                SLogger.dbg(TAG, mSlotId, "Exception : ", e);
            }
            mUserName = chatRule.getFtHttpCSUser();
            mPassWord = chatRule.getFtHttpCSPwd();

            // Each new challenge resets the nonce count to "00000001" and draws a fresh cnonce.
            mNonceCount = String.format(Locale.US, "%08d", 1);
            mCnonce = generateId(mSlotId);
            mOpaque = OverHttpUtil.parseDigestScheme(headerString, "opaque");
            mPreviousMethod = "INVALID";
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }

    }

    /**
     * Returns lower-case hex of MD5 over the bytes of input in the platform default charset, or an
     * empty string if MD5 is unavailable. Masking with 0xFF stops negative bytes from
     * sign-extending, and the padding keeps two digits per byte, so byte 0x0A gives "0a", not "a",
     * and the result is 32 characters.
     */
    protected static String getMd5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] digest = md.digest();
            final StringBuilder hexString = new StringBuilder();
            for (byte aDigest : digest) {
                StringBuilder sb = new StringBuilder(Integer.toHexString(aDigest & 0xFF));
                while (sb.length() < 2) {
                    sb.insert(0, "0");
                }
                hexString.append(sb);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            SLogger.dbg(TAG, -1, "NoSuchAlgorithmException ", e);
            return "";
        }
    }

    /**
     * HA1 = MD5(user:realm:password), rehashed as MD5(HA1:nonce:cnonce) for MD5-sess, HA2 =
     * MD5(method:uri), and response = MD5(HA1:nonce:nc:cnonce:qop:HA2). The result is stored in mFinalResponse. qop is written
     * unquoted.
     */
    protected String calculateNonGbaDigest(String method) {
        String ha1Val = mUserName + ":" + mRealm + ":" + mPassWord;
        ha1Val = getMd5(ha1Val);
        // Any algorithm value containing MD5-sess triggers the rehash; a null or plain MD5
        // algorithm keeps HA1 as computed.
        if (mAlgorithm != null && mAlgorithm.contains("MD5-sess")) {
            ha1Val = getMd5(ha1Val + ":" + mNonce + ":" + mCnonce);
        }

        String ha2Val = method + ":" + mDigestUri;
        ha2Val = getMd5(ha2Val);

        String responseVal = ha1Val + ":" + mNonce + ":" + mNonceCount + ":" + mCnonce + ":"
                + mQop + ":" + ha2Val;
        responseVal = getMd5(responseVal);

        mFinalResponse = HttpAuthenticate.DIGEST + " username=\"" + mUserName + "\", realm=\""
                + mRealm + "\", nonce=\"" + mNonce + "\", uri=\"" + mDigestUri + "\", response=\""
                + responseVal + "\", qop=" + mQop + ", nc=" + mNonceCount + ", cnonce=\"" + mCnonce
                + "\", algorithm=\"" + mAlgorithm + "\", opaque=\"" + mOpaque + "\"";
        SLogger.dbg(TAG, mSlotId, "Final Response: " + mFinalResponse);
        return mFinalResponse;
    }

    /**
     * The cache is keyed on the method and cleared by each parsed challenge. A repeat call with the
     * same method since the last parse returns the stored header.
     */
    public String getNonGbaDigest(String method) {
        if (!mPreviousMethod.equals(method)) {
            mFinalResponse = calculateNonGbaDigest(method);
        } else {
            SLogger.dbg(TAG, mSlotId, "getNonGbaDigest, no need of calculating response again.");
        }
        // The method is recorded on both branches, so a second call with the same method is served
        // from the cache.
        mPreviousMethod = method;
        return mFinalResponse;
    }

    /**
     * Takes the low 64 bits of a random UUID as hex without leading zeros, so the result is at
     * most 16 characters. It is used as the cnonce.
     */
    String generateId(int slotId) {
        UUID uuid = UUID.randomUUID();
        String genId = Long.toHexString(uuid.getLeastSignificantBits());
        SLogger.dbg(TAG, slotId, "Generated ID: " + genId);
        return genId;
    }

    /**
     * Result of getAuthType, also kept in mAuthenticateType.
     */
    public enum AuthenticateType {
        BASIC,
        DIGEST_GBA,
        DIGEST_OTHER,
        NONE
    }
}
