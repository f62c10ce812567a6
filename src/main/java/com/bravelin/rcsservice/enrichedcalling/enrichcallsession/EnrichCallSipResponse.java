/*
 * Immutable carrier for a SIP answer to an enriched-calling invite, pairing the session-level
 * outcome with the response code, reason code, warning code and reason text.
 * EnrichCallSession.onIndEnrichCallRsp switches first on the session status and then on the
 * response code to pick the session state; it only carries the reason and warning fields and does
 * not read them.
 */
package com.bravelin.rcsservice.enrichedcalling.enrichcallsession;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.datamodels.types.session.SipSessionStatus;

public class EnrichCallSipResponse {
    private final SipSessionStatus mSipSessionStatus;
    private final SipResponseCode mResponseCode;
    private final int mReasonCode;
    private final String mWarningCode;
    private final String mReasonText;


    public EnrichCallSipResponse(SipSessionStatus sipSessionStatus,
                                 SipResponseCode responseCode,
                                 int reasonCode,
                                 String warningCode,
                                 String reasonText) {
        this.mSipSessionStatus = sipSessionStatus;
        this.mResponseCode = responseCode;
        this.mReasonCode = reasonCode;
        this.mWarningCode = warningCode;
        this.mReasonText = reasonText;
    }

    public SipSessionStatus getSipSessionStatus() {
        return mSipSessionStatus;
    }

    public SipResponseCode getResponseCode() {
        return mResponseCode;
    }

    public int getReasonCode() {
        return mReasonCode;
    }

    public String getWarningCode() {
        return mWarningCode;
    }

    public String getReasonText() {
        return mReasonText;
    }
}
