/*
 * Sends an MSRP status for an enriched-call session on one slot and reads back the status in the
 * reply. The request carries the common frame, a connection id and the status given to setStatus.
 * update parses the reply into the same mStatus field. As a result, getStatus returns the sent
 * value until a reply is parsed and the reply's value afterwards.
 */
package com.bravelin.rcsservice.network.adaptor.enrichedcalling;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.SolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;

public class RilReqEnrichCallMsrpStatus extends SolicitedRcsMsg {
    final private static String TAG = "[NETW]";

    /**
     * Final and assigned nowhere else, so every request from this class sends Integer.MIN_VALUE as
     * the connection id.
     */
    private final int mEnrichCallMsrpConnId = Integer.MIN_VALUE;
    /**
     * Shared by request and reply: -1 until setStatus or update writes it, and whichever runs last
     * decides what getStatus returns.
     */
    private int mStatus = -1;


    public RilReqEnrichCallMsrpStatus(int slotId, Looper looper) {
        super(slotId, looper);
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_ENRICH_CALL;
        // The RIL id is the same as the other enriched-call requests;
        // SIT_RCS_REQ_ENRICH_CALL_MSRP_STATUS is what marks this message.
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_ENRICH_CALL_MSRP_STATUS;
    }

    @Override
    public RilPayloadFormatSet getRilReqFormatSet() {
        return  mSolRilReqFormatSet;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet formatSet) {
        formatSet.reset();

        generateRilCommonFrame(formatSet);
        formatSet.addPayload("mMsrpConnectionId", 1, RilPayloadFormat.PayloadMode.FIXED, mEnrichCallMsrpConnId, DataType.INTEGER);
        formatSet.addPayload("mStatus", 1, RilPayloadFormat.PayloadMode.FIXED, mStatus, DataType.INTEGER);
    }

    /**
     * Reply layout: the common frame plus one fixed integer status, the same shape as the other
     * enriched-call replies.
     */
    public void generateRilRespFrame(RilPayloadFormatSet formatSet) {
        formatSet.reset();
        generateRilCommonFrame(formatSet);
        formatSet.addPayload("mStatus", 1, RilPayloadFormat.PayloadMode.FIXED, mStatus, DataType.INTEGER);
    }

    /**
     * Builds the reply layout on a fresh format set and reads the bytes into it. It then stores
     * the integer that handleIntegerTypeUpdate takes from the iterator rilCommonFrameUpdate
     * returns, replacing any value setStatus stored.
     */
    @Override
    protected void update(byte[] bytes, int length) {
        RilPayloadFormatSet rilFormatSet = new RilPayloadFormatSet(mSlotId);
        generateRilRespFrame(rilFormatSet);
        DataRcsReader rcsReader = new DataRcsReader(mSlotId, bytes, 0, length);
        HashSet<RilPayloadFormat> rilConversionFormats = rilFormatSet.getRilConvFormat();
        updateAll(rcsReader, rilConversionFormats);
        Iterator fieldId = rilCommonFrameUpdate(rilConversionFormats.iterator());
        mStatus = handleIntegerTypeUpdate(fieldId);
        SLogger.dbg(TAG, mSlotId, "update, mStatus: " + mStatus);
    }

    public void setStatus(int status) {
        SLogger.dbg(TAG, mSlotId, "setStatus: " + status);
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

}
