/*
 * Decodes the modem's unsolicited result for an uplink SIP message: the transaction id, call id,
 * status and status code. update reads them with the same layout-then-iterate pattern as the other
 * indications, and the getters expose the last decoded values.
 */
package com.bravelin.rcsservice.network.adaptor.sipdelegate;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;

public class RilIndULSipMessageResult extends RilIndDelegateBase {

    protected String mTransactionId;
    protected String mCallId;
    /**
     * Kept as an enum mapped from the one-byte status value rather than as the raw integer.
     */
    protected SipMsgStatus mStatus;
    protected int mStatusCode;

    /**
     * Binds this indication to the uplink SIP message result ids so matching frames reach update.
     */
    public RilIndULSipMessageResult(Context pContext, int pSlotId) {
        super(pContext, pSlotId);
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_UL_SIP_MSG_RESULT;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_UL_SIP_MSG_RESULT;
    }

    /**
     * Two strings followed by two one-byte integers; update reads them in this same order.
     */
    public RilPayloadFormatSet generateRilIndFrame() {
        RilPayloadFormatSet lFormatSet;
        lFormatSet = new RilPayloadFormatSet(mSlotId);

        generateRilCommonFrame(lFormatSet);
        lFormatSet.addPayload(
                "mTransactionId", 2, PayloadMode.VARIABLE, "", DataType.STRING);
        lFormatSet.addPayload("mCallId", 2, PayloadMode.VARIABLE, "", DataType.STRING);
        lFormatSet.addPayload(
                "mStatus", 1, PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        lFormatSet.addPayload(
                "mStatusCode", 1, PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);

        return lFormatSet;
    }

    @Override
    public void update(byte[] pBuffer, int pBufferLen) {
        DataRcsReader lDataRcsReader;
        Iterator lIter;
        HashSet lRilConvFormatSet;

        lDataRcsReader = new DataRcsReader(mSlotId, pBuffer, 0, pBufferLen);
        mUnsolRilIndFormatSet = generateRilIndFrame();
        lRilConvFormatSet = mUnsolRilIndFormatSet.getRilConvFormat();
        updateAll(lDataRcsReader, lRilConvFormatSet);

        lIter = rilCommonFrameUpdate(lRilConvFormatSet.iterator());

        mTransactionId = handleStringTypeUpdate(lIter);
        mCallId = handleStringTypeUpdate(lIter);
        // Converts the raw status through SipMsgStatus.getEnum; how an unknown number maps depends
        // on that enum.
        mStatus = SipMsgStatus.getEnum(handleIntegerTypeUpdate(lIter));
        mStatusCode = handleIntegerTypeUpdate(lIter);
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getCallId() {
        return mCallId;
    }

    public SipMsgStatus getStatus() {
        return mStatus;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
