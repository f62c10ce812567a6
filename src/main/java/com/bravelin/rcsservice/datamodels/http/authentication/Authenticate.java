/*
 * Parses a WWW-Authenticate challenge header into a name-to-value challenge map, and writes such a
 * map back out as a header value. valueOf splits off the scheme, which must be Basic or Digest. It
 * then reads comma-separated name=value params, rejoining quoted values that contain commas, and
 * keeps only a fixed set of known names. getPropertyName and getPropertyValue give the header name
 * and the rebuilt value from the inherited map that valueOf fills. Every parse failure surfaces as
 * IllegalArgumentException, and valueOf never returns null.
 */
package com.bravelin.rcsservice.datamodels.http.authentication;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringJoiner;
import java.util.StringTokenizer;

public class Authenticate extends AuthenticationHeader {
    private static final String TAG = "[DATM]";

    public static Authenticate valueOf(String headerString) {
        // FORMAT
        // WWW-Authenticate: schem_name [auth-param1, ..., auth-paramN]
        // schem_name: (Digest | Basic)
        // auth-paramX = paramX_name=paramX_value (delim ,)
        try {
            if (StringUtil.isEmpty(headerString)) {
                throw new IllegalArgumentException("Header sting is null or empty");
            }

            StringTokenizer tokenizer = new StringTokenizer(headerString);
            // Only a space ends the scheme token, so a tab right after the scheme stays inside the
            // token and the scheme check below fails.
            String scheme = tokenizer.nextToken(" ");

            // Case is ignored here, but the scheme is stored exactly as written, so 'digest' stays
            // lower case in the map.
            if (!"Basic".equalsIgnoreCase(scheme) && !"Digest".equalsIgnoreCase(scheme)) {
                throw new IllegalArgumentException("Invalid scheme name:" + scheme);
            }

            Authenticate authenticate = new Authenticate();
            authenticate.putChallengeValue("scheme", scheme);
            // The scheme text is removed and a fresh tokenizer reads the remainder, so the param
            // loop never sees the scheme.
            tokenizer = new StringTokenizer(headerString.replaceFirst(scheme, ""));
            while (true) {
                // Params are split on commas outside quoted values, whitespace trimmed. At least
                // one param is required: an empty remainder throws NoSuchElementException, which
                // is rewrapped below.
                String paramInfo = tokenizer.nextToken(",").trim();
                // A quoted value may itself hold commas, e.g. qop="auth,auth-int".
                while (paramInfo.chars().filter(c -> c == '"').count() % 2 != 0
                        && tokenizer.hasMoreTokens()) {
                    // Tokens are glued back with the comma they were split on until the quote
                    // count is even: 'qop="auth' plus 'auth-int"' becomes 'qop="auth,auth-int"'.
                    // If tokens run out first, the odd-quoted text is used as it is.
                    paramInfo = paramInfo + "," + tokenizer.nextToken(",");
                }
                // The first '=' splits name from value, so a value may itself contain '='. A pivot
                // of -1 (no '=') or 0 (empty name) is rejected.
                int pivot = paramInfo.indexOf("=");

                // pivot check
                if (pivot <= 0) {
                    throw new IllegalArgumentException("Invalid syntax of parameter:" + paramInfo);
                }

                // preprocess
                String paramName = paramInfo.substring(0, pivot).toLowerCase(Locale.US);
                // The name was lower-cased with Locale.US, so 'Realm' matches the cases below. The
                // value keeps its own case and goes through StringUtil.toUnquotedString.
                String paramValue = StringUtil.toUnquotedString(paramInfo.substring(pivot + 1));

                String warningLog = null;
                // Known names are stored in the challenge map, and a repeated name overwrites the
                // earlier value. Unknown names are only logged at debug level and never reach the
                // map.
                switch (paramName) {
                    case "realm" -> {
                        // Check if mandatory is empty
                        if (StringUtil.isEmpty(paramValue)) {
                            throw new IllegalArgumentException(
                                "Mandatory param is empty:" + paramInfo);
                        }
                        authenticate.mChallenge.put(paramName, paramValue);
                    }
                    case "nonce" -> {
                        // Check if mandatory is empty except Basic challenge
                        if (scheme.equalsIgnoreCase("Digest") && StringUtil.isEmpty(paramValue)) {
                            throw new IllegalArgumentException(
                                "Mandatory param is empty:" + paramInfo);
                        }
                        authenticate.mChallenge.put(paramName, paramValue);
                    }
                    case "domain", "opaque", "qop", "algorithm", "stale" ->
                        authenticate.mChallenge.put(paramName, paramValue);
                    default -> warningLog = "unknown auth-param: " + paramInfo;
                }

                if (warningLog != null) {
                    SLogger.dbg(TAG, -1, "valueOf, " + warningLog);
                }

                // Commas are the only delimiters here, so a trailing comma leaves no further token
                // and 'Basic realm=x,' parses like 'Basic realm=x'.
                if (!tokenizer.hasMoreTokens()) {
                    break;
                }
            }
            return authenticate;

        } catch (NoSuchElementException | IllegalArgumentException e) {
            // A missing token and a bad param both end up as IllegalArgumentException, carrying
            // the whole header text and the original exception as cause.
            throw new IllegalArgumentException("header string:" + headerString, e);
        }
    }

    @Override
    public String getPropertyName() {
        return "WWW-Authenticate";
    }

    @Override
    public String getPropertyValue() {
        // Only the exact strings 'Digest' and 'Basic' pass the check below, unlike the
        // case-insensitive check in valueOf. Any other scheme, or none, gives null after an error
        // log.
        final String scheme = mChallenge.get("scheme");
        if (!StringUtil.isEmpty(scheme)) {
            // Check scheme
            if (!scheme.equals("Digest") && !scheme.equals("Basic")) {
                SLogger.err(TAG, -1, "Invalid scheme:" + scheme);
                return null;
            }

            // Params are emitted after the scheme and a space, joined by ",". realm, nonce, domain,
            // opaque and qop are quoted; other names go out as stored after an error log.
            StringJoiner sj = new StringJoiner(",");
            for (Map.Entry<String, String> entry : mChallenge.entrySet()) {
                final String name = entry.getKey();
                String value = entry.getValue();
                if (name.equals("scheme")) continue;

                switch (name) {
                    case "realm", "nonce", "domain", "opaque", "qop" -> value = StringUtil.toQuotedString(
                        value);
                    default -> SLogger.err(TAG, -1, "Unexpected name.");
                }
                sj.add(name + "=" + value);
            }

            // With no params besides the scheme, the joiner is empty and the result is the scheme
            // followed by a lone space. Params appear in the map's iteration order.
            return scheme + " " + sj.toString();
        }
        SLogger.err(TAG, -1, "Cannot detect scheme:" + scheme);
        return null;
    }
}
