/*
 * Base for HTTP authentication headers that keeps every parameter in one name-to-value map, which
 * subclasses fill while parsing or read while formatting. It also holds the header, scheme and
 * parameter names and the "=" and "," separators that those subclasses share. toString joins the
 * subclass's property name and value.
 */
package com.bravelin.rcsservice.datamodels.http.authentication;

import java.util.HashMap;
import java.util.Map;

public abstract class AuthenticationHeader implements NamedProperty {
    public static final String NAME_AUTHENTICATION_INFO = "Authentication-Info";
    public static final String NAME_AUTHENTICATE = "WWW-Authenticate";
    public static final String NAME_AUTHORIZATION = "Authorization";
    /**
     * SCHEME and CREDENTIALS are map keys rather than wire parameters: AuthorizationBasic stores
     * its scheme under SCHEME and answers with the value under CREDENTIALS.
     */
    public static final String SCHEME = "scheme";
    public static final String SCHEME_BASIC = "Basic";
    public static final String SCHEME_DIGEST = "Digest";

    public static final String CREDENTIALS = "credentials";
    public static final String PARAM_PAIR_INDICATOR = "=";
    public static final String PARAM_SEPARATOR = ",";

    public static final String PARAM_RESPONSE = "response";
    public static final String PARAM_DOMAIN = "domain";
    public static final String PARAM_REALM = "realm";
    public static final String PARAM_URI = "uri";
    public static final String PARAM_QOP = "qop";
    public static final String PARAM_NONCE = "nonce";
    public static final String PARAM_NONCE_COUNT = "nc";
    public static final String PARAM_NEXT_NONCE = "nextnonce";
    public static final String PARAM_CNONCE = "cnonce";
    public static final String PARAM_STALE = "stale";
    public static final String PARAM_RESPONSE_AUTH = "rspauth";
    public static final String PARAM_ALGORITHM = "algorithm";
    public static final String PARAM_OPAQUE = "opaque";
    public static final String PARAM_USERNAME = "username";

    /**
     * Log tag used by subclasses, as AuthenticationInfo does when it meets an unknown parameter.
     */
    static final String TAG = "[DATM]";

    /**
     * Parameter values by name. Iteration order is unspecified.
     */
    protected Map<String, String> mChallenge = new HashMap<>();

    @Override
    public String getChallengeValue(String name) {
        // Returns null when the name was never stored. Keys are matched exactly, and
        // AuthenticationInfo stores names lowercased.
        return mChallenge.get(name);
    }

    @Override
    public String putChallengeValue(String name, String value) {
        // A repeated name overwrites the earlier value, which is returned; null is returned if the
        // name is new.
        return mChallenge.put(name, value);
    }

    @Override
    public String toString() {
        // With a null property value the result ends in "null", as in "Authentication-Info: null".
        return getPropertyName() + ": " + getPropertyValue();
    }
}
