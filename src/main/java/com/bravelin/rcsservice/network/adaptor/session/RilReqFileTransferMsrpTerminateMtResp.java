/*
 * Builds the answer to a terminate request that arrived from the other side, carrying only a
 * status after the common header. The status comes from the inherited mFtStatus set through
 * setStatus. The reply is parsed by the inherited update against the same one-byte status layout.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

public class RilReqFileTransferMsrpTerminateMtResp extends RilReqFileTransferMsrp {


    /**
     * Sets the terminate-answer RSM id; the session context id argument is not stored.
     */
    public RilReqFileTransferMsrpTerminateMtResp(int slotId, Looper looper, int sessContextId) {
        super(slotId, looper);
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_FILE_TRANSFER;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_FT_TERMINATE_MT_RESP;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet formatSet) {
        resetAndGenerateRilCommonFrame(formatSet);
        final RilPayloadFormat.PayloadMode FIXED = RilPayloadFormat.PayloadMode.FIXED;
        final DataType INTEGER = DataType.INTEGER;

        // Status is only sent once it has been set
        if(mFtStatus != -1) {
            formatSet.addPayload("mStatus", 1, FIXED, mFtStatus, INTEGER);
        }
    }

    @Override
    public void generateRilRespFrame(RilPayloadFormatSet formatSet) {
        resetAndGenerateRilCommonFrame(formatSet);
        final RilPayloadFormat.PayloadMode FIXED = RilPayloadFormat.PayloadMode.FIXED;
        final DataType INTEGER = DataType.INTEGER;

        formatSet.addPayload("mStatus", 1, FIXED, mFtStatus, INTEGER);
    }

}
