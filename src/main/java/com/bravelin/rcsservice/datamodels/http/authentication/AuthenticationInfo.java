/*
 * Parses an Authentication-Info header value into the shared map, keeping only nextnonce, rspauth,
 * qop, nc and cnonce. The value is split on commas, each piece must be name=value, names are
 * lowercased and values unquoted. Any syntax error surfaces as one IllegalArgumentException
 * carrying the whole header.
 */
package com.bravelin.rcsservice.datamodels.http.authentication;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class AuthenticationInfo extends AuthenticationHeader {
    public static AuthenticationInfo valueOf(String value) {
        AuthenticationInfo info = null;
        try {
            if (StringUtil.isEmpty(value)) throw new IllegalArgumentException("Header sting is null or empty");

            // The first nextToken call switches the delimiter to comma, and later hasMoreTokens
            // checks use that delimiter too.
            StringTokenizer tokenParams = new StringTokenizer(value);
            info = new AuthenticationInfo();

            // A do-while runs at least once. Input made only of commas makes nextToken throw
            // NoSuchElementException, which is caught below.
            do {
                String param = tokenParams.nextToken(PARAM_SEPARATOR).trim();
                int index = param.indexOf(PARAM_PAIR_INDICATOR);
                // Rejects a missing "=" (-1) and an empty name: "=abc" gives 0.
                if (index <= 0) throw new IllegalArgumentException("Invalid syntax of parameter: " + param);

                String name = param.substring(0, index).toLowerCase(Locale.US);
                // Everything after the first "=" is the value, so "a=b=c" gives "b=c".
                String rawValue = param.substring(index + PARAM_PAIR_INDICATOR.length());
                String paramValue = StringUtil.toUnquotedString(rawValue);

                switch (name) {
                    case PARAM_NEXT_NONCE:
                        if (StringUtil.isEmpty(paramValue)) {
                            throw new IllegalArgumentException("Mandatory param is empty: " + param);
                        }
            // fall down
                    case PARAM_RESPONSE_AUTH:
                    case PARAM_QOP:
                    case PARAM_NONCE_COUNT:
                    case PARAM_CNONCE:
                        info.mChallenge.put(name, paramValue);
                        break;

                    // Unknown parameters are logged and dropped instead of failing the parse.
                    default:
                        SLogger.dbg(TAG, -1, "valueOf, unknown auth-param: " + param);
                }
            } while (tokenParams.hasMoreTokens());
        } catch (NoSuchElementException | IllegalArgumentException e) {
            throw new IllegalArgumentException("header string:" + value, e);
        }

        return info;
    }

    @Override
    public String getPropertyName() {
        return NAME_AUTHENTICATION_INFO;
    }

    @Override
    public String getPropertyValue() {
        // This header is only parsed here, never formatted, so it has no value.
        return null;
    }
}
