/*
 * Parses HTTP authentication headers. It finds the scheme (Basic, Digest or none) and pulls single
 * parameter values out of comma-separated auth params. schemeFromHeader works on a bare header
 * value, while schemeFromAuthHeader and paramFromAuthHeader take a full "Name: value" line whose
 * name must be WWW-Authenticate, Authorization or Authentication-Info. Parameter lookup returns
 * the first comma token after the scheme that starts with the requested name, with quotes removed.
 * The class holds no state, and failures come back as INVALID or null.
 */
package com.bravelin.rcsservice.authentication;

import java.util.StringTokenizer;

public class OverHttpUtil {

    private static final String SP = " ";
    private static final String AUTH_PARAM_DELIMITER = ",";
    private static final String AUTH_PARAM_VALUE_INDICATOR = "=";
    private static final String QUOTE = "\"";

    private static final String AUTH_HEADER_AUTHENTICATE = "WWW-Authenticate";
    private static final String AUTH_HEADER_AUTHORIZATION = "Authorization";
    private static final String AUTH_HEADER_AUTHENTICATION_INFO = "Authentication-Info";
    private static final String HEADER_INDICATOR = ":";
    private static final String BLANK = "";

    public enum Scheme {
            BASIC("Basic"),
            DIGEST("Digest"),
            /**
             * NONE matches an empty scheme token. INVALID's null value never equals a token, so it
             * serves only as the fallback.
             */
            NONE(BLANK),
            INVALID(null);

        private final String mValue;
        Scheme(String value) {
            mValue = value;
        }

        /**
         * The match is exact and case-sensitive, so "digest" gives INVALID.
         */
        static Scheme getEnumByValue(String value) {
            Scheme result = Scheme.INVALID;
            for (Scheme scheme: values()) {
                if (value.equals(scheme.getValue()))
                    result = scheme;
            }
            return result;
        }

        String getValue() {
            return mValue;
        }
    }

    /**
     * Only the text between the first and second colon is examined, and the name must match with
     * no surrounding spaces. For example, "Authorization: Basic abc" splits into "Authorization"
     * and " Basic abc"; the scheme token is "Basic", giving BASIC.
     */
    public static Scheme schemeFromAuthHeader(String header) {
        if (header == null || header.isEmpty())
            return Scheme.INVALID;

        String[] elements = header.split(HEADER_INDICATOR);
        if (elements.length < 2)
            return Scheme.INVALID;
        String headerValue = elements[1].trim();
        String schemeString = headerValue.split(SP)[0];
        Scheme scheme = Scheme.INVALID;
        if (AUTH_HEADER_AUTHENTICATE.equals(elements[0])
                || AUTH_HEADER_AUTHORIZATION.equals(elements[0])
                || AUTH_HEADER_AUTHENTICATION_INFO.equals(elements[0])) {
            if (schemeString != null) {
                Scheme valueScheme = Scheme.getEnumByValue(schemeString);

                /* For an Authentication-Info header the scheme is NONE unless it names
                Basic or Digest, in which case it stays INVALID. */
                if (AUTH_HEADER_AUTHENTICATION_INFO.equals(elements[0])) {
                    if ((valueScheme != Scheme.BASIC)
                            && (valueScheme != Scheme.DIGEST))
                        scheme = Scheme.NONE;
                } else {
                    scheme = valueScheme;
                }
            }
        }

        return scheme;
    }

    /**
     * Takes the first space-separated word after trimming. For example, "  Digest realm=x" gives
     * DIGEST, a whitespace-only value gives NONE through the empty token, and "Bearer t" gives
     * INVALID.
     */
    public static Scheme schemeFromHeader(String headerValue) {
        if (headerValue == null || headerValue.isEmpty())
            return Scheme.INVALID;

        headerValue = headerValue.trim();
        String schemeString = headerValue.split(SP)[0];
        Scheme scheme = Scheme.INVALID;
        if (schemeString != null)
            scheme = Scheme.getEnumByValue(schemeString);
        else
            scheme = Scheme.NONE;

        return scheme;
    }

    /**
     * Returns null for other header names, an INVALID scheme or a missing parameter. Basic and
     * Digest are parsed after the scheme word; NONE, reached for Authentication-Info, is parsed
     * over the whole value after the colon.
     */
    public static String paramFromAuthHeader(String header, String paramName) {
        if (header == null || header.isEmpty())
            return null;

        String[] elements = header.split(HEADER_INDICATOR);
        String paramValue = null;
        if (AUTH_HEADER_AUTHENTICATE.equals(elements[0])
                || AUTH_HEADER_AUTHORIZATION.equals(elements[0])
                || AUTH_HEADER_AUTHENTICATION_INFO.equals(elements[0])) {
            Scheme scheme = schemeFromAuthHeader(header.trim());

            switch(scheme) {
                case BASIC:
                    paramValue = parseBasicScheme(header, elements[0], paramName);
                    break;

                case DIGEST:
                    paramValue = parseDigestScheme(header, paramName);
                    break;

                case NONE:
                    //Fetch the particular header value
                    paramValue = parseNoneScheme(header, paramName);
                    break;

                default:
                    break;
            }
        }
        return paramValue;
    }

    private static String parseBasicScheme(String header,
            String authHeader, String paramName) {
        String paramValue = null;
        StringTokenizer tokenizer;
        if (AUTH_HEADER_AUTHENTICATE.equals(authHeader)) {
            String[] authParams = header.split(Scheme.BASIC.getValue());
            if (authParams.length < 2)
                return null;
            String paramString = authParams[1].trim();
            tokenizer = new StringTokenizer(paramString, AUTH_PARAM_DELIMITER);
            paramValue = getAuthParam(tokenizer, paramName);
        } else if (AUTH_HEADER_AUTHORIZATION.equals(authHeader)) {
            String[] authParams = header.split(Scheme.BASIC.getValue());
            if (authParams.length < 2)
                return null;
            // For Authorization, the whole credentials token after Basic is returned with its
            // quotes removed, and paramName is not consulted.
            paramValue = authParams[1].trim().replaceAll(QUOTE, BLANK);
        }
        return paramValue;
    }


    /**
     * The text after the first "Digest", up to any later occurrence, is tokenised on commas. For
     * example, Digest realm="a", nonce="b" with "nonce" gives b. The result is null when "Digest"
     * is absent or nothing follows it.
     */
    public static String parseDigestScheme(String header, String paramName) {
        String[] authParams = header.split(Scheme.DIGEST.getValue());
        if (authParams.length < 2)
            return null;
        String paramString = authParams[1].trim();
        StringTokenizer tokenizer = new StringTokenizer(paramString, AUTH_PARAM_DELIMITER);
        return getAuthParam(tokenizer, paramName);
    }

    private static String parseNoneScheme(String header, String paramName) {
        String[] elements = header.split(HEADER_INDICATOR);
        if (elements.length < 2)
            return null;
        String paramString = elements[1].trim();
        StringTokenizer tokenizer = new StringTokenizer(paramString, AUTH_PARAM_DELIMITER);
        return getAuthParam(tokenizer, paramName);
    }

    /**
     * The match is by prefix. Everything after the token's first "=" is taken and every quote
     * character is dropped, so nc=00000001 gives 00000001. A token with no "=" yields the whole
     * token, because indexOf returns -1.
     */
    private static String getAuthParam(StringTokenizer tokenizer, String paramName) {
        String paramValue = null;
        while (tokenizer.hasMoreTokens()) {
            String paramString = tokenizer.nextToken().trim();
            if (paramString.startsWith(paramName)) {
                int index = paramString.indexOf(AUTH_PARAM_VALUE_INDICATOR);
                paramValue = paramString.substring(index + 1);
                paramValue = paramValue.replaceAll(QUOTE, BLANK);
                break;
            }
        }
        return paramValue;
    }
}
