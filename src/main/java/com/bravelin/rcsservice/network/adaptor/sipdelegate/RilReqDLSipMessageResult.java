/*
 * Builds the request that reports the result for a downlink SIP message to the modem. It carries
 * the transaction id and encoded SIP message stored through the base class setters, so those
 * setters must be called before the frame is generated.
 */
package com.bravelin.rcsservice.network.adaptor.sipdelegate;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

public class RilReqDLSipMessageResult extends RilReqDelegateBase {
    public RilReqDLSipMessageResult(int pSlotId, Looper pLooper) {
        super(pSlotId, pLooper);
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_DL_SIP_MSG_RESULT_IND;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_SEND_DL_SIP_MSG_RESULT;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet lFormatSet) {
        resetAndGenerateRilCommonFrame(lFormatSet);
        lFormatSet.addPayload("TransactionId", 2, PayloadMode.VARIABLE, mTransactionId,
                DataType.STRING);
        lFormatSet.addPayload("SipEncodedMessage", 2, PayloadMode.VARIABLE, mSipEncodedMessage,
                DataType.BYTE_ARRAY);
    }
}
