/*
 * Builds the MSRP session status request. After the common frame it appends a one-byte connection
 * id and then the status taken from mReqChatStatus.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

public class RilReqMsrpSessionStatus extends RilReqChatBase {

    /**
     * This field is final and has no setter, so every frame built by this class carries
     * Integer.MIN_VALUE in this one-byte field.
     */
    private final int mMsrpConnectionId = Integer.MIN_VALUE;

    public RilReqMsrpSessionStatus(int slotId, Looper looper) {
        super(slotId, looper);
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_CHAT;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_MSRP_SESSION_STATUS;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet payloadSet) {
        resetAndGenerateRilCommonFrame(payloadSet);
        payloadSet.addPayload("mMsrpConnectionId", 1, PayloadMode.FIXED, mMsrpConnectionId,
                DataType.INTEGER);
        payloadSet.addPayload("mStatus", 1, PayloadMode.FIXED, mReqChatStatus, DataType.INTEGER);
    }
}
