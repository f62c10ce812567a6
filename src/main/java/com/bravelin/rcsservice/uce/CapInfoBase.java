/*
 * Holds independent boolean capability flags and an array of extension strings, as an abstract
 * base for subclasses. Values arrive either one by one through the plain setters, or all at once
 * from an Android Parcel, whose protected constructor reads the flags and then the extensions in a
 * fixed sequence. Getters return the stored values directly, and no method links one flag to
 * another.
 */
package com.bravelin.rcsservice.uce;

import android.os.Parcel;

/**
 * Holds capability flags and extensions
 */
public abstract class CapInfoBase {
    /**
     * Every flag starts false and changes only through its setter or the Parcel constructor. The
     * getter and setter pairs below do no checking.
     */
    boolean mImSupported = false;
    boolean mFtSupported = false;
    boolean mFtThumbSupported = false;
    boolean mFtSnFSupported = false;
    boolean mFtHttpSupported = false;
    boolean mFtSmsSupported = false;

    boolean mIsSupported = false;

    boolean mVsDuringCSSupported = false;
    boolean mVsSupported = false;

    boolean mSpSupported = false;
    boolean mCdViaPresenceSupported = false;
    boolean mIpVoiceSupported = false;
    boolean mIpVideoSupported = false;

    boolean mGeoPullFtSupported = false;
    boolean mGeoPullSupported = false;
    boolean mGeoPushSupported = false;

    boolean mSmSupported = false;

    boolean mFullSnFGroupChatSupported = false;

    /**
     * These three call flags are separate from mIpVoiceSupported and mIpVideoSupported, and
     * nothing here keeps the two groups consistent.
     */
    boolean mRcsIpVoiceCallSupported = false;
    boolean mRcsIpVideoCallSupported = false;

    // Video-only call, voice not available
    boolean mRcsIpVideoOnlyCallSupported = false;

    // CHATBOT
    boolean mChatbotSupported = false;

    /**
     * The default is a ten-slot array of nulls, not an empty array. setExts and the Parcel
     * constructor replace the reference outright, so after either one the length follows the
     * caller or the Parcel.
     */
    String[] mExts = new String[10];

    public boolean isImSupported() {
        return mImSupported;
    }

    public void setImSupported(boolean imSupported) {
        mImSupported = imSupported;
    }

    public boolean isFtThumbSupported() {
        return mFtThumbSupported;
    }

    public void setFtThumbSupported(boolean ftThumbSupported) {
        mFtThumbSupported = ftThumbSupported;
    }

    public boolean isFtSnFSupported() {
        return mFtSnFSupported;
    }

    public void setFtSnFSupported(boolean ftSnFSupported) {
        mFtSnFSupported = ftSnFSupported;
    }

    public boolean isFtHttpSupported() {
        return mFtHttpSupported;
    }

    public void setFtHttpSupported(boolean ftHttpSupported) {
        mFtHttpSupported = ftHttpSupported;
    }

    public boolean isFtSupported() {
        return mFtSupported;
    }

    public void setFtSupported(boolean ftSupported) {
        mFtSupported = ftSupported;
    }

    public boolean isFtSmsSupported() {
        return mFtSmsSupported;
    }

    public void setFtSmsSupported(boolean ftSmsSupported) {
        mFtSmsSupported = ftSmsSupported;
    }

    public boolean isIsSupported() {
        return mIsSupported;
    }

    public void setIsSupported(boolean isSupported) {
        mIsSupported = isSupported;
    }

    public boolean isVsDuringCSSupported() {
        return mVsDuringCSSupported;
    }

    public void setVsDuringCSSupported(boolean vsDuringCSSupported) {
        mVsDuringCSSupported = vsDuringCSSupported;
    }

    public boolean isVsSupported() {
        return mVsSupported;
    }

    public void setVsSupported(boolean vsSupported) {
        mVsSupported = vsSupported;
    }

    public boolean isSpSupported() {
        return mSpSupported;
    }

    public void setSpSupported(boolean spSupported) {
        mSpSupported = spSupported;
    }

    public boolean isCdViaPresenceSupported() {
        return mCdViaPresenceSupported;
    }

    public void setCdViaPresenceSupported(boolean cdViaPresenceSupported) {
        mCdViaPresenceSupported = cdViaPresenceSupported;
    }

    public boolean isIpVoiceSupported() {
        return mIpVoiceSupported;
    }

    public void setIpVoiceSupported(boolean ipVoiceSupported) {
        mIpVoiceSupported = ipVoiceSupported;
    }

    public boolean isIpVideoSupported() {
        return mIpVideoSupported;
    }

    public void setIpVideoSupported(boolean ipVideoSupported) {
        mIpVideoSupported = ipVideoSupported;
    }

    public boolean isGeoPullFtSupported() {
        return mGeoPullFtSupported;
    }

    public void setGeoPullFtSupported(boolean geoPullFtSupported) {
        mGeoPullFtSupported = geoPullFtSupported;
    }

    public boolean isGeoPullSupported() {
        return mGeoPullSupported;
    }

    public void setGeoPullSupported(boolean geoPullSupported) {
        mGeoPullSupported = geoPullSupported;
    }

    public boolean isGeoPushSupported() {
        return mGeoPushSupported;
    }

    public void setGeoPushSupported(boolean geoPushSupported) {
        mGeoPushSupported = geoPushSupported;
    }

    public boolean isSmSupported() {
        return mSmSupported;
    }

    public void setSmSupported(boolean smSupported) {
        mSmSupported = smSupported;
    }

    public boolean isFullSnFGroupChatSupported() {
        return mFullSnFGroupChatSupported;
    }

    public boolean isRcsIpVoiceCallSupported() {
        return mRcsIpVoiceCallSupported;
    }

    public boolean isRcsIpVideoCallSupported() {
        return mRcsIpVideoCallSupported;
    }

    public boolean isRcsIpVideoOnlyCallSupported() {
        return mRcsIpVideoOnlyCallSupported;
    }

    public void setFullSnFGroupChatSupported(boolean fullSnFGroupChatSupported) {
        mFullSnFGroupChatSupported = fullSnFGroupChatSupported;
    }

    public void setRcsIpVoiceCallSupported(boolean rcsIpVoiceCallSupported) {
        mRcsIpVoiceCallSupported = rcsIpVoiceCallSupported;
    }

    public void setRcsIpVideoCallSupported(boolean rcsIpVideoCallSupported) {
        mRcsIpVideoCallSupported = rcsIpVideoCallSupported;
    }

    public void setRcsIpVideoOnlyCallSupported(boolean rcsIpVideoOnlyCallSupported) {
        mRcsIpVideoOnlyCallSupported = rcsIpVideoOnlyCallSupported;
    }

    public boolean isChatbotSupported() {
        return mChatbotSupported;
    }

    public void setChatbotSupported(boolean chatbotSupported) {
        mChatbotSupported = chatbotSupported;
    }

    /**
     * Returns the stored array itself, not a copy, so writes into it change this object's
     * extensions.
     */
    public String[] getExts() {
        return mExts;
    }

    /**
     * Keeps the given reference as is, with no copy or length check. A null is stored and later
     * returned by getExts.
     */
    public void setExts(String[] exts) {
        mExts = exts;
    }

    /**
     * Leaves every flag false and the extensions as ten null slots.
     */
    public CapInfoBase() {
        super();
    }

    /**
     * Reads one int per flag and treats any non-zero value as true. The reads are positional, so
     * the writing side must emit the values in exactly this order.
     */
    protected CapInfoBase(Parcel in) {
        super();

        mImSupported = (in.readInt() != 0);
        mFtSupported = (in.readInt() != 0);
        mFtThumbSupported = (in.readInt() != 0);
        mFtSnFSupported = (in.readInt() != 0);
        mFtHttpSupported = (in.readInt() != 0);
        mFtSmsSupported = (in.readInt() != 0);
        mIsSupported = (in.readInt() != 0);
        mVsDuringCSSupported = (in.readInt() != 0);
        mVsSupported = (in.readInt() != 0);
        mSpSupported = (in.readInt() != 0);
        mCdViaPresenceSupported = (in.readInt() != 0);
        mIpVoiceSupported = (in.readInt() != 0);
        mIpVideoSupported = (in.readInt() != 0);
        mGeoPullFtSupported = (in.readInt() != 0);
        mGeoPullSupported = (in.readInt() != 0);
        mGeoPushSupported = (in.readInt() != 0);
        mSmSupported = (in.readInt() != 0);
        mFullSnFGroupChatSupported = (in.readInt() != 0);
        // Chatbot is read before the three RCS IP call flags, which differs from the field
        // declaration order. Moving this line would shift every later flag.
        mChatbotSupported = (in.readInt() != 0);
        mRcsIpVoiceCallSupported = (in.readInt() != 0);
        mRcsIpVideoCallSupported = (in.readInt() != 0);
        mRcsIpVideoOnlyCallSupported = (in.readInt() != 0);

        // The extension strings come last, after all 22 flag ints.
        mExts = in.createStringArray();
    }
}
