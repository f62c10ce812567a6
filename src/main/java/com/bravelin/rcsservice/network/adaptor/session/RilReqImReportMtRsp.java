/*
 * Builds the reply request for an incoming IMDN report. After the common frame it appends a 4-byte
 * response code from mReqChatResponseCode and the reported message id from mReqChatMessageId, with
 * no guard byte. Both base fields must be set before generateRilReqFrame, since getInt() is called
 * on the response code.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

/**
 * Used for acting as the network response of IM delivery/Display report to network
 */
public class RilReqImReportMtRsp extends RilReqChatBase {

    public RilReqImReportMtRsp(int slotId, Looper looper) {
        super(slotId, looper);
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_CHAT;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_IM_REPORT_MT_RSP;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet payloadSet) {
        resetAndGenerateRilCommonFrame(payloadSet);
        payloadSet.addPayload("mRespCode", 4, PayloadMode.FIXED, mReqChatResponseCode.getInt(),
                DataType.INTEGER);
        payloadSet.addPayload("mMessageId", 2, PayloadMode.VARIABLE, mReqChatMessageId,
                DataType.STRING);
    }
}
