/*
 * Holds one phone slot's telephony details as plain mutable fields set and read by callers: ids,
 * network codes, SIM and call state, and subscriber identities. Setters for the identity strings
 * also pass each new value to SensitiveDataUtil.addSensitiveData, while the other setters only
 * assign the field.
 */
package com.bravelin.rcsservice.util.telephony;

import com.bravelin.rcsservice.log.SensitiveDataUtil;

public class TelephonyInfo {
    private int mPhoneId;
    private int mSubId;
    private String mMcc;
    private String mMnc;
    /**
     * Both state fields start as UNSPECIFIED, so getState and getCallState return a non-null value
     * before any setter runs, unless a caller later sets null.
     */
    private TelephonyEvent.Sim.State mState = TelephonyEvent.Sim.State.UNSPECIFIED;
    private TelephonyEvent.Call.State mCallState = TelephonyEvent.Call.State.UNSPECIFIED;
    private String mMsisdn;
    private String mImsi;
    private String mImei;
    private String mImpi;
    private String[] mImpus;
    private String mDomain;

    public int getPhoneId() {
        return mPhoneId;
    }

    public void setPhoneId(final int phoneId) {
        this.mPhoneId = phoneId;
    }

    public int getSubId() {
        return mSubId;
    }

    public void setSubId(final int subId) {
        this.mSubId = subId;
    }

    public String getMcc() {
        return mMcc;
    }

    public void setMcc(final String mcc) {
        this.mMcc = mcc;
    }

    public String getMnc() {
        return mMnc;
    }

    public void setMnc(final String mnc) {
        this.mMnc = mnc;
    }

    public TelephonyEvent.Sim.State getState() { return mState; }

    public void setState(final TelephonyEvent.Sim.State state) { mState = state; }

    public TelephonyEvent.Call.State getCallState() { return mCallState; }

    public void setCallState(final TelephonyEvent.Call.State state) { mCallState = state; }

    public String getMsisdn() {
        return mMsisdn;
    }

    /**
     * This setter and those for IMSI, IMEI, IMPI and IMPUs store the value and then hand it to
     * addSensitiveData; phone id, sub id, MCC, MNC and domain skip that step.
     */
    public void setMsisdn(final String msisdn) {
        this.mMsisdn = msisdn;

        SensitiveDataUtil.addSensitiveData(msisdn);
    }

    public String getImsi() {
        return mImsi;
    }

    public void setImsi(final String imsi) {
        this.mImsi = imsi;

        SensitiveDataUtil.addSensitiveData(imsi);
    }

    public String getImei() {
        return mImei;
    }

    public void setImei(final String imei) {
        this.mImei = imei;

        SensitiveDataUtil.addSensitiveData(imei);
    }

    public String getImpi() {
        return mImpi;
    }

    public void setImpi(final String impi) {
        this.mImpi = impi;

        SensitiveDataUtil.addSensitiveData(impi);
    }

    public String[] getImpus() {
        return mImpus;
    }

    /**
     * The given array itself is kept and later returned by getImpus with no copy, so changes the
     * caller makes to it show through here.
     */
    public void setImpus(final String[] impus) {
        this.mImpus = impus;

        SensitiveDataUtil.addSensitiveData(impus);
    }

    public String getDomain() {
        return mDomain;
    }

    public void setDomain(final String domain) {
        this.mDomain = domain;
    }
}
