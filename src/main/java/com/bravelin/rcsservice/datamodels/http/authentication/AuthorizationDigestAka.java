/*
 * Digest Authorization for AKA, adding an auts parameter to the digest response when one is
 * stored.
 */
package com.bravelin.rcsservice.datamodels.http.authentication;

import com.bravelin.rcsservice.util.StringUtil;

public class AuthorizationDigestAka extends AuthorizationDigest {
    /**
     * Matches algorithm names such as "AKAv1-MD5": "AKAv", digits, a hyphen, then MD5, MD5-sess or
     * a token.
     */
    public static final String REGEX_AKA_NAMESPACE = "AKAv[\\d]+-(MD5|MD5-sess|[\\x00-\\x7F][^\\x00-\\x1F\\x7F()<>@,;:\\\"/\\[\\]?={} \\t]+)";
    private static final String REGEX_AKA_VERSION = "AKAv[\\d]+";
    private static final String REGEX_ALGORITHM_VALUE = "(MD5|MD5-sess|[\\x00-\\x7F][^\\x00-\\x1F\\x7F()<>@,;:\\\"/\\[\\]?={} \\t]+)";
    public static final String PARAM_AUTS = "auts";

    @Override
    protected String getResponse() {
        String auts = mChallenge.get(PARAM_AUTS);
        // A null or empty auts adds nothing. Otherwise ",auts=" and the quoted value follow the
        // base response.
        String value = super.getResponse() +
                (StringUtil.isEmpty(auts) ? "" : ("," + PARAM_AUTS + PARAM_PAIR_INDICATOR + StringUtil.toQuotedString(auts)));
        return value;
    }
}
