/*
 * Builds Authorization request headers from either Basic credentials or computed Digest data,
 * choosing a concrete subclass and filling the inherited challenge map. getPropertyValue prefixes
 * the scheme that the subclass stored and appends that subclass's getResponse text. Both factories
 * return null, after an error log, when given null input.
 */
package com.bravelin.rcsservice.datamodels.http.authentication;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

public abstract class Authorization extends AuthenticationHeader {
    private static final String TAG = "[DATM]";

    /**
     * The credentials string is stored unchanged under 'credentials'. Credentials.getBasicScheme
     * passes in the Base64 text from buildBasicCredentials.
     */
    public static Authorization from(String credentials) {
        if (credentials != null) {
            Authorization authorization = new AuthorizationBasic();
            authorization.putChallengeValue("credentials", credentials);
            return authorization;
        } else {
            SLogger.err(TAG, -1, "Basic credential is null");
            return null;
        }
    }

    /**
     * Copies the DigestInfo fields as they are, including response, so the response must already
     * be computed. Credentials.getDigestScheme does this by running buildDigest first. nc is
     * copied in its eight-digit hex form.
     */
    public static Authorization from(DigestInfo di) {
        if (di != null) {
            Authorization authorization;
            // AKA algorithm: AKAv<n>-MD5, AKAv<n>-MD5-sess or AKAv<n>-<token>
            // token: any CHAR except CTLs (\x00-\x1F, \x7F) or separators
            final String akaOptionRegEx = "AKAv[\\d]+-(MD5|MD5-sess|[\\x00-\\x7F][^\\x00-\\x1F\\x7F()<>@,;:\\\"/\\[\\]?={} \\t]+)";
            // An algorithm such as 'AKAv1-MD5' or 'AKAv2-SHA-256' selects the AKA subclass. 'MD5',
            // 'MD5-sess' or a null algorithm select plain Digest.
            if (di.getAlgorithm() != null && di.getAlgorithm().matches(akaOptionRegEx)) {
                authorization = new AuthorizationDigestAka();
            } else {
                authorization = new AuthorizationDigest();
            }

            authorization.putChallengeValue("username", di.getUsername());
            authorization.putChallengeValue("realm", di.getRealm());
            authorization.putChallengeValue("nonce", di.getNonce());
            authorization.putChallengeValue("uri", di.getUri());
            authorization.putChallengeValue("response", di.getResponse());
            authorization.putChallengeValue("algorithm", di.getAlgorithm());
            authorization.putChallengeValue("opaque", di.getOpaque());
            authorization.putChallengeValue("cnonce", di.getCnonce());
            authorization.putChallengeValue("qop", di.getQop());
            authorization.putChallengeValue("nc", di.getNonceCount());
            return authorization;
        } else {
            SLogger.err(TAG, -1, "DigestInfo is null");
            return null;
        }
    }

    @Override
    public String getPropertyName() {
        return "Authorization";
    }

    @Override
    public String getPropertyValue() {
        // The scheme comes from the map, where the subclass constructor put it;
        // AuthorizationDigest stores 'Digest'.
        final String scheme = mChallenge.get("scheme");
        if (!StringUtil.isEmpty(scheme)) {
            // Check scheme
            if (!scheme.equals("Digest") && !scheme.equals("Basic")) {
                SLogger.err(TAG, -1, "Invalid scheme:" + scheme);
                return null;
            }

            // Build response
            String response = getResponse();
            // Example: scheme Digest with a getResponse of 'username=...,nc=00000001' gives
            // 'Digest username=...,nc=00000001'.
            return scheme + " " + response;
        }
        SLogger.err(TAG, -1, "Cannot detect scheme:" + scheme);
        return null;
    }

    /**
     * Returns the param list that follows the scheme; it is called only after the scheme has
     * passed the check above.
     */
    protected abstract String getResponse();
}
