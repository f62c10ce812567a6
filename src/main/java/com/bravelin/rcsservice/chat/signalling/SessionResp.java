/*
 * Carries the outcome of a SIP session response as one record: the session status, a bit mask, the
 * response code, a numeric reason code and four text values. Every field is final and set once by
 * the constructor, and each getter returns the stored value unchanged, so a holder's references
 * never change after construction.
 */
package com.bravelin.rcsservice.chat.signalling;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.datamodels.types.session.SipSessionStatus;

public class SessionResp {
    private final SipSessionStatus mSipSessionStatus;
    private final int              mBitMask;
    private final SipResponseCode  mResponseCode;
    private final int              mReasonCode;
    private final String           mWarningCode;
    private final String           mFocusUri;
    private final String           mDisplayName;
    private final String           mReasonText;

    /**
     * Takes all eight values by position with no checks, so nulls are stored as given.
     * warningCode, focusUri, displayName and reasonText are four adjacent Strings in a different
     * order from the getters, so swapping two of them still compiles.
     */
    public SessionResp(SipSessionStatus sipSessionStatus, int bitMask, SipResponseCode code, int reasonCode,
            String warningCode, String focusUri, String displayName, String reasonText) {
        mSipSessionStatus = sipSessionStatus;
        mBitMask = bitMask;
        mResponseCode = code;
        mReasonCode = reasonCode;
        mWarningCode = warningCode;
        mFocusUri = focusUri;
        mDisplayName = displayName;
        mReasonText = reasonText;
    }

    public SipSessionStatus getSipSessionStatus() {
        return mSipSessionStatus;
    }

    public int getBitMask() {
        return mBitMask;
    }

    public SipResponseCode getResponseCode() {
        return mResponseCode;
    }

    public int getReasonCode() {
        return mReasonCode;
    }

    public String getFocusUri() {
        return mFocusUri;
    }

    public String getReasonText() {
        return mReasonText;
    }

    public String getWarningCode() {
        return mWarningCode;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
