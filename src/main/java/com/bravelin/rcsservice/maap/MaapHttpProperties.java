/*
 * Holds per-slot request parameters, such as locale, client vendor and version, API and chatbot
 * versions, start offset and home network, with defaults that the setters overwrite. Protocol and
 * FQDN are plain fields set by callers. getHo does not return a stored value: it reads the slot's
 * telephony profile on each call. The header-name constants are shared with the request and retry
 * code.
 */
package com.bravelin.rcsservice.maap;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

public class MaapHttpProperties {
    private static final String TAG = "[MAAP]";

    // Http Header params
    public static final String HEADER_WWW_AUTHENTICATE = "WWW-Authenticate";
    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_RETRY_AFTER = "Retry-After";
    public static final String HEADER_USER_AGENT = "User-Agent";

    // Http property
    private String mProtocol = "";
    private String mFqdn = "";
    /**
     * These three are final, so their getters return the initial value and no setter changes them.
     */
    private final String mAuthorization = "";
    private final String mAuthenticate = "";
    private final String mUserAgent = "";
    /**
     * Overwritten by each successful getHo call, so a value given to setHo lasts only until getHo
     * next reads telephony data.
     */
    private String mHo;
    /**
     * Start offset, 0 by default; callers adjust it through setStart.
     */
    private int mStart = 0;
    private String mHl = "en";
    private String mChatbotVersion = "1";
    private String mClientVendor = "SEC";
    private String mClientVersion = "RCSAndr-6-0";
    private String mSubd = "att";
    private String mApiVersion = "1";
    private int mVersion = 2;
    /**
     * Used only by getHo, to choose which subscription's telephony data to read.
     */
    private final int mSlotId;

    public MaapHttpProperties(int slotId) {
        mSlotId = slotId;
    }

    public String getProtocol() {
        return mProtocol;
    }

    public void setProtocol(String mProtocol) {
        this.mProtocol = mProtocol;
    }

    public String getFqdn() {
        return mFqdn;
    }

    public void setFqdn(String mFqdn) {
        this.mFqdn = mFqdn;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public int getStart() {
        return mStart;
    }

    public void setStart(int mStart) {
        this.mStart = mStart;
    }

    public String getHl() {
        return this.mHl;
    }

    public void setHl(String mHl) {
        this.mHl = mHl;
    }

    public String getHo() {
        TelephonyInfo telephonyData
                = TelephonyProxy.get().getReceivable().getTelephonySubscriptionProfile(mSlotId);
        // When no profile is available, getHo returns null and leaves the previously stored mHo
        // unchanged.
        if (telephonyData == null) {
            SLogger.dbg(TAG, mSlotId, "Telephony info retrieved as null");
            return null;
        }
        // Concatenates MCC and MNC; for example, MCC 310 with MNC 410 gives "310410".
        this.mHo = telephonyData.getMcc() + telephonyData.getMnc();
        return this.mHo;
    }

    public void setHo(String mHo) {
        this.mHo = mHo;
    }

    public String getChatbotVersion() {
        return mChatbotVersion;
    }

    public void setChatbotVersion(String mChatbotVersion) {
        this.mChatbotVersion = mChatbotVersion;
    }

    public String getClientVendor() {
        return mClientVendor;
    }

    public void setClientVendor(String mClientVendor) {
        this.mClientVendor = mClientVendor;
    }

    public String getClientVersion() {
        return mClientVersion;
    }

    public void setClientVersion(String mClientVersion) {
        this.mClientVersion = mClientVersion;
    }

    public String getSubd() {
        return mSubd;
    }

    public void setSubd(String mSubd) {
        this.mSubd = mSubd;
    }

    public String getApiVersion() {
        return mApiVersion;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int mVersion) {
        this.mVersion = mVersion;
    }

    public void setApiVersion(String mApiVersion) {
        this.mApiVersion = mApiVersion;
    }
}
