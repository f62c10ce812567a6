/*
 * Shared base for the SIP delegate requests sent to the modem. The constructor fixes the
 * application session id to 0 and marks each request as a single frame. It holds the transaction
 * id and encoded SIP message that subclasses write into their frames. Frame generation and
 * response update are no-ops here, so each concrete request supplies its own generateRilReqFrame.
 */
package com.bravelin.rcsservice.network.adaptor.sipdelegate;

import android.os.Looper;

import com.bravelin.rcsservice.network.adaptor.RcsRilHelper.AmfFlag;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.SolicitedRcsMsg;

public class RilReqDelegateBase extends SolicitedRcsMsg {
    protected int mRequestId = -1;
    protected int mStatus = -1;

    /**
     * Filled by setSipEncodedMessage and written as a byte-array payload by subclasses that
     * include it.
     */
    protected byte[] mSipEncodedMessage;
    protected String mTransactionId;

    /**
     * Every delegate request goes out under session 0 and as one frame; subclasses then set their
     * own message ids.
     */
    public RilReqDelegateBase(int pSlotId, Looper pLooper) {
        super(pSlotId, pLooper);

        setAppSessionID(0);
        setAMF_Flag(AmfFlag.SINGLE_FRAME);
    }

    /**
     * @return a RilPayloadFormatSet reference.
     */
    @Override
    public RilPayloadFormatSet getRilReqFormatSet() {
        // Returns the format set held by SolicitedRcsMsg; it reflects whatever generateRilReqFrame
        // last built into it.
        return mSolRilReqFormatSet;
    }

    @Override
    protected void generateRilReqFrame(RilPayloadFormatSet pFormatSet) {}

    @Override
    protected void update(byte[] pBuffer, int pBufferSize) {}

    public void setTransactionId(String pTransactionId) {
        mTransactionId = pTransactionId;
    }

    public void setSipEncodedMessage(byte[] pSipMessage) {
        mSipEncodedMessage = pSipMessage;
    }
}
