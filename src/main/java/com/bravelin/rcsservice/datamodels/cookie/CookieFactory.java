package com.bravelin.rcsservice.datamodels.cookie;

import com.bravelin.rcsservice.log.SLogger;

import java.util.Date;

/**
 * simple factory class for creating Cookie objects.
 */
public class CookieFactory {
    private static final String TAG = "[DATM]";

    /**
     * Created eagerly. The factory keeps no mutable state, so the single instance holds nothing
     * between calls.
     */
    private static final CookieFactory instance = new CookieFactory();

    private static final String SEPARATOR_EQUAL = "=";
    private static final String SEPARATOR_SEMI_COLON = ";";
    /**
     * Must match the whole name=value chunk. A lookahead requires the first character to be
     * ASCII and the token matches the whole name, so "SID=abc" and "S=abc" match. The value is either unquoted,
     * without space, '"', ',', ';' or '\', or the same characters wrapped in double quotes. An
     * empty value, as in "SID=", matches.
     */
    private static final String REGEX_COOKIE_SYNTAX =
        "(?=[\\x00-\\x7F])" + // 7-bit US-ASCII
        "[^\\x00-\\x1F\\x7F()<>@,;:\\\"/\\[\\]?={} \\t]+" + // Name (token)
        "=" + // Separator
        "([\\x21\\x23-\\x2B\\x2D-\\x3A\\x3C-\\x5B\\x5D-\\x7E]*|" + // Value
        "[\\x22]([\\x21\\x23-\\x2B\\x2D-\\x3A\\x3C-\\x5B\\x5D-\\x7E]*)[\\x22])";

    /**
     * CookieFactory is used for creating Cookies from Headers of messages received
     */
    public static CookieFactory getInstance() {
        return instance;
    }

    private CookieFactory() {
        SLogger.dbg(TAG, -1, "Constructor");
    }

    /**
     * order the header cookie content into the Cookie object.
     *
     * @return Cookie object if the cookie content has well formated "Set-Cookie" header line(s)
     */
    public Cookie orderCookie(String aCookieHeaderContent) {
        SLogger.dbg(TAG, -1, "orderCookie");

        // Check if the cookie header (Set-Cookie) exists
        if (aCookieHeaderContent == null) {
            SLogger.err(TAG, -1,"Cookie header value is null");
            return null;
        }
        
        SLogger.vrb(TAG, -1, "orderCookie, setCookieValue: " + aCookieHeaderContent);
        // Get the single cookie chunk separated by ";"
        String[] cookieParts = aCookieHeaderContent.split(SEPARATOR_SEMI_COLON);
        String cookieString = cookieParts[0];

        // Check null or not
        if ((cookieString == null) || (cookieString.isEmpty())) {
            SLogger.err(TAG, -1, "Cookie is null or empty");
            return null;
        }
        SLogger.vrb(TAG, -1, "orderCookie, cookie: " + cookieString);

        // Check syntax
        if (!cookieString.matches(REGEX_COOKIE_SYNTAX)) {
            SLogger.err(TAG, -1,
                    "Cookie has syntax error:" + cookieString + "/syntax:" + REGEX_COOKIE_SYNTAX);
            return null;
        }

        // Build up a cookie object
        Cookie cookie = new Cookie();
        cookie.mCookie = cookieString;
        // A limit of 2 keeps later '=' in the value: "SID=a=b" gives name "SID" and value "a=b".
        // The regex guarantees that index 1 exists.
        String[] cookieKeyValue = cookieString.split(SEPARATOR_EQUAL, 2);
        cookie.mCookieName = cookieKeyValue[0];
        cookie.mCookieValue = cookieKeyValue[1];

        // check if there is cookie info
        if (cookieParts.length > 1) {
            SLogger.dbg(TAG, -1, "orderCookie, Cookie has attributes");
            // start at 1 because the name=value part has been handled already
            for (int i = 1; i < cookieParts.length; i++) {
                if (cookieParts[i].contains(SEPARATOR_EQUAL)) {
                    SLogger.dbg(TAG, -1, "orderCookie, Cookie contains SEPARATOR_EQUAL");
                    String[] cookieValueKey = cookieParts[i].split(SEPARATOR_EQUAL, 2);
                    // Names are trimmed but compared case-sensitively, so "path=/" falls to
                    // default and is ignored. When an attribute repeats, the last one wins.
                    String attributeName = cookieValueKey[0].trim();
                    switch (attributeName) {
                        case Cookie.ATTR_NAME_PATH:
                            handlePath(cookie, cookieValueKey[1]);
                            break;
                        case Cookie.ATTR_NAME_MAX_AGE:
                            handleMaxAge(cookie, cookieValueKey[1]);
                            break;
                        case Cookie.ATTR_NAME_VERSION:
                        case Cookie.ATTR_NAME_COMMENT:
                        case Cookie.ATTR_NAME_COMMENT_URL:
                        case Cookie.ATTR_NAME_EXPIRES:
                        case Cookie.ATTR_NAME_PORT:
                        case Cookie.ATTR_NAME_DOMAIN:
                            SLogger.vrb(TAG, -1, "orderCookie, Not implemented: " + attributeName);
                            break;
                        default:
                            SLogger.vrb(TAG, -1,
                                    "orderCookie, Unhandled Cookie content: " + attributeName);
                    }
                } else {
                    SLogger.dbg(TAG, -1, "orderCookie, Cookie does not contain SEPARATOR_EQUAL");
                    String attributeName = cookieParts[i].trim();
                    switch (attributeName) {
                        case Cookie.ATTR_NAME_SECURE:
                        case Cookie.ATTR_NAME_DISCARD:
                            SLogger.vrb(TAG, -1, "orderCookie, Not implemented: " + attributeName);
                            break;
                        default:
                            SLogger.vrb(TAG, -1,
                                    "orderCookie, Unhandled Cookie content: " + attributeName);
                    }
                }
            }
        }
        SLogger.vrb(TAG, -1, "orderCookie, ret: " + cookie.toString());
        return cookie;
    }

    private void handlePath(Cookie aCookie, String aPath) {
        SLogger.dbg(TAG, -1, "handlePath");
        // Stored as given, untrimmed. "Path=/x " keeps the trailing space.
        aCookie.mPath = aPath;
    }

    private void handleMaxAge(Cookie aCookie, String aMaxAge) {
        // TODO check for max-age= 0 -> expire

        SLogger.dbg(TAG, -1, "handleMaxAge");
        // The date is reset to now before parsing, so an unparsable Max-Age still moves the date
        // while persistence is unchanged.
        aCookie.mExpireDate = new Date();
        try {
            // compute the new endTime
            long endTime = System.currentTimeMillis() + (Long.parseLong(aMaxAge) * 1000);
            aCookie.mExpireDate.setTime(endTime);
            aCookie.mIsPersistent = true;
        } catch (IllegalArgumentException ex) {
            SLogger.err(TAG, -1, "Max-Age value is not in number format");
        }
    }
}
