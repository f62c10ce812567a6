package com.bravelin.rcsservice.datamodels.cookie;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.util.Date;
import java.util.Objects;

/**
 * Class that implements the cookie RCS conform format.
 */
public class Cookie {

    static final String TAG = "[DATM]";

    public final static String ATTR_NAME_DOMAIN = "Domain";
    public final static String ATTR_NAME_PATH = "Path";
    public final static String ATTR_NAME_SECURE = "Secure";
    public final static String ATTR_NAME_EXPIRES = "Expires";
    public final static String ATTR_NAME_MAX_AGE = "Max-Age";
    public final static String ATTR_NAME_COMMENT_URL = "CommentURL";
    public final static String ATTR_NAME_PORT = "Port";
    public final static String ATTR_NAME_DISCARD = "Discard";
    public final static String ATTR_NAME_COMMENT = "Comment";
    public final static String ATTR_NAME_VERSION = "Version";

    /**
     * This stays false for session cookies. CookieFactory sets it only after parsing a numeric
     * Max-Age.
     */
    boolean mIsPersistent;

    // holds the name=value part of the header value received.
    String mCookie;
    String mCookieName;
    String mCookieValue;



    Cookie() {
        SLogger.dbg(TAG, -1, "Constructor");
        mIsPersistent = false;
        // A session cookie still has a non-null date, its construction time. toString prints the
        // date only for persistent cookies.
        mExpireDate = new Date();
    }

    public String getCookie() {
        SLogger.vrb(TAG, -1, "getCookie, mCookie: " + mCookie);
        return mCookie;
    }
    Date mExpireDate;

    public Date getExpireDate(){
        SLogger.vrb(TAG, -1, "getExpireDate, mExpireDate: " + mExpireDate);
        return mExpireDate;
    }
    /**
     * path to be used from the attribute Path=xxx in the cookie.
     */
    String mPath;

    /**
     * check if a path has been attached getPath having a valid string
     *
     * @return true if mPath != "" or mPath != null
     */
    public boolean hasPath() {
        return !StringUtil.isEmpty(mPath);
    }

    /**
     * getter for the path
     *
     * @return mPath.
     */
    public String getPath() {
        SLogger.vrb(TAG, -1, "getPath, mPath: " + mPath);
        return mPath;
    }

    public String getCookieName() {
        SLogger.vrb(TAG, -1, "getCookieName, mCookieName: " + mCookieName);
        return mCookieName;
    }

    public boolean isPersistent() {
        SLogger.dbg(TAG, -1, "isPersistent, mIsPersistent: " + mIsPersistent);
        return (mIsPersistent);
    }

    // == Methods from the Object class ==

    /**
     * equals() for the Cookie Object. It is compared by using the cookie string, name, value, expiration date,
     * mPath and whether it is persistent
     */
    @Override
    public boolean equals(Object aO) {
        // mExpireDate takes part in the comparison. Two cookies parsed from the same header with
        // Max-Age at different milliseconds are therefore not equal.
        if (this == aO) return true;
        if (aO == null || getClass() != aO.getClass()) return false;
        Cookie that = (Cookie)aO;
        return mIsPersistent == that.mIsPersistent
                && Objects.equals(mCookie, that.mCookie)
                && Objects.equals(mCookieName, that.mCookieName)
                && Objects.equals(mCookieValue, that.mCookieValue)
                && Objects.equals(mExpireDate, that.mExpireDate)
                && Objects.equals(mPath, that.mPath);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so both methods must change together.
        return Objects.hash(mCookie, mCookieName, mCookieValue, mIsPersistent, mExpireDate, mPath);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Cookie Value:").append(mCookie);
        if (isPersistent()) {
            sb.append("/Persistent Cookie");
            sb.append("/Expire Date: ").append(mExpireDate.toString());
        } else {
            sb.append("/Session Cookie");
        }
        return sb.toString();
    }
}
