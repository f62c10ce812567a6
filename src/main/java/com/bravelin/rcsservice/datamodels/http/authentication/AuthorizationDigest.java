/*
 * Renders the Digest Authorization params from the challenge map as a comma-joined name=value
 * list. String fields are quoted, while algorithm, qop and nc stay bare.
 */
package com.bravelin.rcsservice.datamodels.http.authentication;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.util.Map;
import java.util.StringJoiner;

public class AuthorizationDigest extends Authorization {
    private static final String TAG = "[DATM]";

    /**
     * Stores the scheme so that Authorization.getPropertyValue accepts it; getResponse skips this
     * entry.
     */
    public AuthorizationDigest() {
        mChallenge.put("scheme", "Digest");
    }

    @Override
    protected String getResponse() {
        StringJoiner sj = new StringJoiner(",");
        for (Map.Entry<String, String> entry : mChallenge.entrySet()) {
            final String name = entry.getKey();
            String value = entry.getValue();
            if (name.equals("scheme")) continue;
            // Null values bypass the switch, so they are added without quoting or filtering.
            // Non-null values whose names fall outside both case lists are logged and left out.
            if (value != null) {
                switch (name) {
                    case "username",
                         "realm",
                         "nonce",
                         "uri",
                         "response",
                         "opaque",
                         "cnonce" -> value = StringUtil.toQuotedString(value);
                    case "algorithm",
                         "qop",
                         // nc: 8LHEX, non quoted string
                         "nc" -> {
                    }
                    default -> {
                        SLogger.dbg(TAG, -1, "getResponse, Digest skip unknown data:" +
                            name + "=" + value);
                        continue;
                    }
                }
            }
            sj.add(name + "=" + value);
        }

        // If every entry was skipped, the result is an empty string.
        return sj.toString();
    }
}
