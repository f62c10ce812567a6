/*
 * Keeps cookies per host name, each host holding a list, and turns them into a single header value
 * on request. setCookie parses the raw value through CookieFactory, drops any stored cookie with
 * the same name, then stores the new one unless it is persistent and its expiry is missing or
 * already past. getCookieValue filters the host's list by path and expiry and joins the survivors
 * with ";". It also removes expired persistent cookies and every non-persistent cookie it returns,
 * so a session cookie is handed out only once. Both methods read and write mTable and the lists
 * inside it.
 */
package com.bravelin.rcsservice.datamodels.cookie;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.StringJoiner;

/**
 * This class controls set/get cookie.
 */
public class CookieTable {
    private static final String TAG = "[DATM]";

    /**
     * Raw table keyed by host name whose values are ArrayLists of Cookie, which is why reads cast
     * to List.
     */
    private final Hashtable mTable;

    CookieTable() {
        SLogger.dbg(TAG, -1, "Constructor");
        mTable = new Hashtable();
    }

    public String getCookieValue(String fqdn) {
        SLogger.vrb(TAG, -1, "getCookieValue fqdn[" + fqdn + "]");
        // This form always filters with the root path "/", so a cookie whose path lacks "/" is
        // skipped.
        return getCookieValue(fqdn, "/");
    }


    public String getCookieValue(String fqdn, String path) {
        SLogger.vrb(TAG, -1, "getCookieValue domain[" + fqdn + "],path[" + path + "]");

        StringJoiner joiner = new StringJoiner(";");
        List<Cookie> cookies = (List) mTable.get(fqdn);

        if (cookies != null) {
            // Expiry is checked against one timestamp taken before the loop; a cookie whose expiry
            // equals that instant counts as expired because before() is strict.
            Date currentTime = new Date(System.currentTimeMillis());
            if (!cookies.isEmpty()) {
                List<Cookie> deleteList = new ArrayList<>();
                for (Cookie item : cookies) {
                    if (!StringUtil.isEmpty(path)) {
                        // The path match is a substring test: cookie path "/a/b" matches request
                        // path "/a". A mismatching cookie is skipped and the scan goes on with
                        // the later cookies.
                        if (item.hasPath() && !item.getPath().contains(path)) {
                            SLogger.vrb(TAG, -1, "getCookieValue, given path[" + path
                                    + "] is not contained in cookie path[" + item.getPath() + "]");
                            continue;
                        }
                    }
                    if (item.isPersistent()) {
                        if (currentTime.before(item.getExpireDate())) {
                            joiner.add(item.getCookie());
                        } else {
                            SLogger.vrb(TAG, -1, "getCookieValue, This Cookie is expired: "
                                    + item.toString());
                            deleteList.add(item);
                        }
                    } else {
                        joiner.add(item.getCookie());
                        deleteList.add(item);
                    }
                }
                // Removal waits until after the loop because removing inside the for-each would
                // throw ConcurrentModificationException.
                cookies.removeAll(deleteList);
                mTable.put(fqdn, cookies);
            } else {
                SLogger.vrb(TAG, -1, "getCookieValue, No Cookies for domain: " + fqdn);
            }
            SLogger.vrb(TAG, -1, "getCookieValue, cookieValue: " + joiner.toString());
        } else {
            SLogger.vrb(TAG, -1, "getCookieValue, Cookies is Null");
        }
        // Returns an empty string when the host has no list, an empty list or no matching cookie;
        // two matches are joined with ";" and no space.
        return joiner.toString();
    }

    public void setCookie(String fqdn, String setCookieValue) {

        SLogger.vrb(TAG, -1, "setCookie fqdn: " + fqdn + ", setCookieValue: " + setCookieValue);

        try {
            // The empty list is stored before parsing, so an invalid value still leaves an empty
            // entry for the host.
            List<Cookie> cookies = (List) mTable.computeIfAbsent(fqdn, key -> {
                SLogger.vrb(TAG, -1, "setCookie, New Cookie for fqdn: " + key);
                return new ArrayList();
            });

            Cookie item = CookieFactory.getInstance().orderCookie(setCookieValue);
            if (item == null) {
                SLogger.dbg(TAG, -1, "setCookie, Invalid Cookie");
                return;
            }

            // If Cookie is exist, delete old one and add.
            List<Cookie> deleteList = new ArrayList<>();
            for (Cookie cookie : cookies) {
                // The name match is case-sensitive, and the break means only the first same-named
                // cookie is removed.
                if (cookie.getCookieName().equals(item.getCookieName())) {
                    SLogger.vrb(TAG, -1, "Setting cookie name is exist. Replace with new one:" + item.toString());
                    deleteList.add(cookie);
                    break;
                }
            }
            cookies.removeAll(deleteList);

            // Check Cookie is already Expired.
            if (item.isPersistent()) {
                if (item.getExpireDate() != null) {
                    if (item.getExpireDate().after(new Date(System.currentTimeMillis()))) {
                        cookies.add(item);
                    }
                }
            } else {
                cookies.add(item);
            }

            mTable.put(fqdn, cookies);
        } catch (IllegalArgumentException e) {
            SLogger.dbg(TAG, -1, "setCookie, Invalid Cookie:" + e.getMessage());
        }
    }

}
