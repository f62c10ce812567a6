/*
 * Builds the Digest Authorization value sent to a NAF from one slot's challenge data.
 * setAuthChallengeInfo must be called first: it supplies the AuthChallengeInfo that every later
 * step reads and writes, and it caches that object's lifetime for isValid. setAuthString and
 * setFqdn must supply the raw challenge text and the NAF host with path before
 * getDigestAuthorization runs. That method sets the digest uri, parses the challenge into the
 * shared AuthChallengeInfo and has DigestBuilder compute the response. It then writes the fields
 * out in a fixed order.
 */
package com.bravelin.rcsservice.authentication.gba;

import com.bravelin.rcsservice.authentication.DigestBuilder;
import com.bravelin.rcsservice.authentication.OverHttpUtil;
import com.bravelin.rcsservice.datamodels.types.authentication.AuthChallengeInfo;
import com.bravelin.rcsservice.interfaces.authentication.gba.IHttpGbaAuthenticator;
import com.bravelin.rcsservice.log.SLogger;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds the HTTP Digest authorization header for GBA authentication towards a NAF.
 */
public class HttpGbaAuthenticator implements IHttpGbaAuthenticator {
    private static final String TAG = "[AUTH]";

    /**
     * Holds the raw challenge parameters without the header name; they are parsed again on every
     * getDigestAuthorization call.
     */
    private String mAuthString;
    private AuthChallengeInfo mNafAuth;
    /**
     * End of the lifetime in epoch milliseconds, set only through setAuthChallengeInfo. A value of
     * 0 means the lifetime was unknown or could not be parsed.
     */
    private long mBtIdValidity = 0;
    private String mFqdn;
    private final int mSlotId;

    public HttpGbaAuthenticator(int phoneId) {
        mSlotId = phoneId;
    }

    @Override
    public long getBtIdValidity() {
        // Expects a time shaped like yyyy-MM-ddTHH:mm:ss followed by an offset such as Z or
        // +02:00; the offset written in the text decides the instant. A null challenge, a null
        // lifetime or any other text throws inside the try and yields 0.
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX",
                    Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date result = format.parse(mNafAuth.getLifeTime());
            if (result != null) {
                return result.getTime();
            }
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Exception: " + e.getMessage());
        }
        return 0;
    }

    @Override
    public void setAuthChallengeInfo(AuthChallengeInfo authChallengeInfo) {
        mNafAuth = authChallengeInfo;
        // The lifetime is cached only here, so a lifetime changed later on the same object is not
        // seen by isValid.
        mBtIdValidity = getBtIdValidity();
    }

    @Override
    public boolean isValid() {
        // True only strictly before the cached end. With 0 (no usable lifetime) this is false for
        // any current time.
        return System.currentTimeMillis() < mBtIdValidity;
    }

    @Override
    public void setAuthString(String authString) {
        mAuthString = authString;
    }

    @Override
    public void setFqdn(String fqdn) {
        mFqdn = fqdn;
    }

    private void prepareNafChallengeInfo(String method) {
        SLogger.dbg(TAG, mSlotId, "prepareNafChallengeInfo");
        // Challenge values are read again from mAuthString on every call, and they overwrite the
        // realm, nonce, opaque and qop already on mNafAuth.
        String authHeader = "WWW-Authenticate:" + mAuthString;
        mNafAuth.setRealm(OverHttpUtil.paramFromAuthHeader(authHeader, "realm"));
        mNafAuth.setNonce(OverHttpUtil.paramFromAuthHeader(authHeader, "nonce"));
        mNafAuth.setOpaque(OverHttpUtil.paramFromAuthHeader(authHeader, "opaque"));
        String algorithm = OverHttpUtil.paramFromAuthHeader(authHeader, "algorithm");
        // A challenge without an algorithm falls back to MD5, and MD5 then also appears in the
        // built header.
        if (algorithm == null) {
            algorithm = "MD5";
        }
        mNafAuth.setAlgorithm(algorithm);
        mNafAuth.setQop(OverHttpUtil.paramFromAuthHeader(authHeader, "qop"));
        mNafAuth.setMethod(method);

        // This runs last, after setUri and all the setters above, so the object passed to build
        // already holds the uri, the method and the parsed fields.
        DigestBuilder digestBuilder = new DigestBuilder(mSlotId);
        mNafAuth.setResponse(digestBuilder.build(mNafAuth));
    }

    /**
     * Sets the digest uri from the path and query of the NAF FQDN.
     */
    private void setUri() {
        try {
            StringBuilder uriBuilder = new StringBuilder();
            // The scheme is added so that mFqdn is parsed as a host plus a path. For example,
            // "host/a/b?c=d" gives path "/a/b" and query "c=d", so the uri becomes "/a/b?c=d". A
            // bare host gives an empty path, and the header then stops before the uri field.
            URI uri = new URI("https://" + mFqdn);
            uriBuilder.append(uri.getPath());

            String query = uri.getQuery();
            if (query != null) {
                uriBuilder.append('?');
                uriBuilder.append(query);
            }
            String urlPath = uriBuilder.toString();
            mNafAuth.setUri(urlPath);
        } catch (URISyntaxException ex) {
            // On bad syntax, any uri set by an earlier call is left in place.
            SLogger.dbg(TAG, mSlotId, "URISyntaxException", ex);
        }
    }

    @Override
    public String getDigestAuthorization(String method) {
        SLogger.dbg(TAG, mSlotId, "getDigestAuthorization method:" + method);

        // Order matters: the uri must already be on mNafAuth before prepareNafChallengeInfo passes
        // that object to DigestBuilder.
        setUri();
        prepareNafChallengeInfo(method);

        // Username, realm, nonce, uri and response are required, in that order. The first one that
        // is null or empty stops the build, and the text built so far is returned; for example,
        // with no nonce the result is ' Digest username="u",realm="r"'. The username comes from
        // the challenge object as given, not from mAuthString.
        StringBuilder builder = new StringBuilder(" Digest ");
        String userName = mNafAuth.getUsername();
        SLogger.dbg(TAG, mSlotId, "userName: " + userName);
        if (userName != null && !userName.isEmpty()) {
            builder.append("username=\"");
            builder.append(userName);
            builder.append("\"");
            String realm = mNafAuth.getRealm();
            SLogger.dbg(TAG, mSlotId, "realm: " + realm);
            if (realm != null && !realm.isEmpty()) {
                builder.append(",realm=\"");
                builder.append(realm);
                builder.append("\"");

                // Server nonce from the challenge.
                String nonce = mNafAuth.getNonce();
                SLogger.dbg(TAG, mSlotId, "nonce: " + nonce);
                if (nonce != null && !nonce.isEmpty()) {
                    builder.append(",nonce=\"");
                    builder.append(nonce);
                    builder.append("\"");

                    // Specifies the resource for which authentication is needed.
                    String uri = mNafAuth.getUri();
                    SLogger.dbg(TAG, mSlotId, "uri: " + uri);
                    if (uri != null && !uri.isEmpty()) {
                        builder.append(",uri=\"");
                        builder.append(uri);
                        builder.append("\"");

                        // Digest computed from the challenge and credentials.
                        String response = mNafAuth.getResponse();
                        SLogger.dbg(TAG, mSlotId, "response: " + response);
                        if (response != null && !response.isEmpty()) {
                            builder.append(",response=\"");
                            builder.append(response);
                            builder.append("\"");
                            // Algorithm and qop are written without quotes and opaque with quotes;
                            // each is added only when present.
                            String algorithm = mNafAuth.getAlgorithm();
                            SLogger.dbg(TAG, mSlotId, "algorithm: " + algorithm);
                            if (algorithm != null && !algorithm.isEmpty()) {
                                builder.append(",algorithm=");
                                builder.append(algorithm);
                            }

                            String opaque = mNafAuth.getOpaque();
                            SLogger.dbg(TAG, mSlotId, "opaque: " + opaque);
                            if (opaque != null && !opaque.isEmpty()) {
                                // The server's opaque value is returned unmodified.
                                builder.append(",opaque=\"");
                                builder.append(opaque);
                                builder.append("\"");
                            }

                            String qop = mNafAuth.getQop();
                            SLogger.dbg(TAG, mSlotId, "qop: " + qop);
                            // cnonce and nc are considered only when qop is present. A missing
                            // cnonce returns without nc, and a missing nc returns right after
                            // cnonce; both give the same text the final return would give.
                            if (qop != null && !qop.isEmpty()) {
                                builder.append(",qop=");
                                builder.append(qop);

                                // need to add this only when qop is supported.
                                String cnonce = mNafAuth.getCnonce();
                                SLogger.dbg(TAG, mSlotId, "cnonce: " + cnonce);
                                if (cnonce != null && !cnonce.isEmpty()) {
                                    // Client nonce used in the response calculation.
                                    builder.append(",cnonce=\"");
                                    builder.append(cnonce);
                                    builder.append("\"");

                                    String nonceCount = mNafAuth.getNonceCount();
                                    SLogger.dbg(TAG, mSlotId, "nonceCount: " + nonceCount);
                                    if (nonceCount != null && !nonceCount.isEmpty()) {
                                        builder.append(",nc=");
                                        builder.append(nonceCount);
                                    } else {
                                        SLogger.dbg(TAG, mSlotId,
                                                "prepareDigestAuthorization No nc: " +
                                                        builder.toString());
                                        return builder.toString();
                                    }
                                } else {
                                    SLogger.dbg(TAG, mSlotId,
                                            "prepareDigestAuthorization No cnonce: " +
                                                    builder.toString());
                                    return builder.toString();
                                }
                            }
                            // A full example with no opaque or qop is ' Digest
                            // username="u",realm="r",nonce="n",uri="/p",response="x",algorithm=MD5'.
                            SLogger.dbg(TAG, mSlotId, "Auth Header: " + builder.toString());
                            return builder.toString();
                        } else {
                            SLogger.dbg(TAG, mSlotId,
                                    "prepareDigestAuthorization No response: " + builder.toString());
                        }
                    } else {
                        SLogger.dbg(TAG, mSlotId,
                                "prepareDigestAuthorization No uri: " + builder.toString());
                    }
                } else {
                    SLogger.dbg(TAG, mSlotId,
                            "prepareDigestAuthorization No nonce: " + builder.toString());
                }
            } else {
                SLogger.dbg(TAG, mSlotId,
                        "prepareDigestAuthorization No realm: " + builder.toString());
            }
        } else {
            SLogger.dbg(TAG, mSlotId,
                    "prepareDigestAuthorization No username: " + builder.toString());
        }
        // Reached only when a required field was missing; the partial header is returned, never
        // null.
        return builder.toString();
    }
}
