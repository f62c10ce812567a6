/*
 * Builds the request that ends an MSRP file transfer: after the common header it writes a one-byte
 * cause code, a 4-byte reason code and the reason text. The cause code and reason code are both
 * always 0, so only setReasonText changes the frame. Parsing of the answer to this request is
 * inherited from the parent's update.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

public class RilReqFileTransferMsrpTerminate extends RilReqFileTransferMsrp{

    /**
     * Final and 0, so every terminate request carries cause code 0.
     */
    private final int mCauseCode = 0;
    private String mReasonText = null;
    protected int mStatus = -1;


    public RilReqFileTransferMsrpTerminate(int slotId, Looper looper){
        super(slotId, looper);
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_FILE_TRANSFER;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_FT_TERMINATE;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet formatSet) {
        resetAndGenerateRilCommonFrame(formatSet);
        final RilPayloadFormat.PayloadMode FIXED = RilPayloadFormat.PayloadMode.FIXED;
        final RilPayloadFormat.PayloadMode VARIABLE = RilPayloadFormat.PayloadMode.VARIABLE;
        final DataType INTEGER = DataType.INTEGER;
        final DataType STRING = DataType.STRING;


            // Three entries in a fixed order, with no guard bytes.
            formatSet.addPayload("mCauseCode",1, FIXED, mCauseCode, INTEGER);
            formatSet.addPayload("mReasonCode",4, FIXED, 0, INTEGER);
            formatSet.addPayload("mReasonText", 1, VARIABLE, mReasonText, STRING);
    }

    public String getReasonText() {
        return mReasonText;
    }

    public void setReasonText(String reasonText) {
        mReasonText = reasonText;
    }

}
