package com.bravelin.rcsservice.datamodels.cookie;

import com.bravelin.rcsservice.log.SLogger;

/**
 * Eagerly created singleton. All domains share one CookieTable.
 */
public class CookieBox {
    private static final String TAG = "[DATM]";

    private static final CookieBox sMe = new CookieBox();
    private final CookieTable mTable;
    public static CookieBox getInstance() {
        return sMe;
    }

    private CookieBox() {
        SLogger.dbg(TAG, -1, "Constructor");
        mTable = new CookieTable();
    }

    /**
     * Get cookie value to be appended in Cookie(and/or Cookie2 if needed) header in outgoing request
     * getCookie(String fqdn)
     * fqdn:  Same domain name is given to Set-Cookie Domain attribute or HTTP request hostname if Domain attribute is missing in Set-Cookie
     */

    public String getCookie(String fqdn) {
        SLogger.dbg(TAG, -1, "getCookie");
        // A null fqdn yields "" so callers can add the header value without a null check.
        return (fqdn == null) ? "" : mTable.getCookieValue(fqdn);
    }

    public void setCookie(String fqdn, String cookieValue /* consisting of value, expiration date, path */) {
        SLogger.dbg(TAG, -1, "setCookie");
        // Null domains are dropped here because Hashtable rejects null keys.
        if (fqdn != null) {
            SLogger.vrb(TAG, -1, "setCookie, fqdn: " + fqdn + ", setCookieValue: " + cookieValue);
            mTable.setCookie(fqdn, cookieValue);
        } else {
            SLogger.dbg(TAG, -1, "setCookie, fqdn is Null");
        }
    }
}
