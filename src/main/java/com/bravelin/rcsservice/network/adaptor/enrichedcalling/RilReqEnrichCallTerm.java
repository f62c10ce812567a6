/*
 * Requests termination of an enriched-call session for one slot and reads back the status of that
 * request. The caller sets a status, reason code and reason text, and generateRilReqFrame sends
 * them after the common frame. update parses the reply's integer status into the same field used
 * for the sent status, so the reply replaces what the caller set.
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

public class RilReqEnrichCallTerm extends SolicitedRcsMsg {

    final private static String TAG = "[NETW]";

    /**
     * Used both as the status sent and as the status received, so update overwrites whatever
     * setStatus stored; -1 until either runs.
     */
    private int mECallTermStatus = -1;
    /**
     * Sent as -1 when setReasonCode is never called; this field is given 4 as its second argument,
     * while the status gets 1.
     */
    private int mECallTermReasonCode = -1;
    /**
     * Null until setReasonText runs; it goes out as a variable-length string.
     */
    private String mECallTermReasonText = null;

    public RilReqEnrichCallTerm(int slotId, Looper looper) {
        super(slotId, looper);
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_ENRICH_CALL;
        // Shares the RIL id with the other enriched-call requests; SIT_RCS_REQ_ENRICH_CALL_TERM
        // marks this one as the termination.
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_ENRICH_CALL_TERM;
    }

    @Override
    public RilPayloadFormatSet getRilReqFormatSet() {
        return  mSolRilReqFormatSet;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet formatSet) {
        formatSet.reset();
        generateRilCommonFrame(formatSet);
        formatSet.addPayload("mECallTermStatus", 1, RilPayloadFormat.PayloadMode.FIXED, mECallTermStatus, DataType.INTEGER);
        formatSet.addPayload("mECallTermReasonCode", 4, RilPayloadFormat.PayloadMode.FIXED, mECallTermReasonCode, DataType.INTEGER);
        formatSet.addPayload("mECallTermReasonText", 1, RilPayloadFormat.PayloadMode.VARIABLE, mECallTermReasonText, DataType.STRING);
    }

    /**
     * Reply layout: the common frame plus the status field alone, with no reason code or text.
     */
    public void generateRilRespFrame(RilPayloadFormatSet formatSet) {
        formatSet.reset();
        generateRilCommonFrame(formatSet);
        formatSet.addPayload("mECallTermStatus", 1, RilPayloadFormat.PayloadMode.FIXED, mECallTermStatus, DataType.INTEGER);

    }

    /**
     * Parses a reply on a fresh layout, then replaces mECallTermStatus with the integer that
     * handleIntegerTypeUpdate reads through the iterator from rilCommonFrameUpdate.
     */
    @Override
    protected void update(byte[] bytes, int length) {
        RilPayloadFormatSet rilFormatSet = new RilPayloadFormatSet(mSlotId);
        generateRilRespFrame(rilFormatSet);

        DataRcsReader rcsReader = new DataRcsReader(mSlotId, bytes, 0, length);
        HashSet<RilPayloadFormat> rilConversionFormats = rilFormatSet.getRilConvFormat();
        updateAll(rcsReader, rilConversionFormats);
        Iterator fieldId = rilCommonFrameUpdate(rilConversionFormats.iterator());
        mECallTermStatus = handleIntegerTypeUpdate(fieldId);
        SLogger.dbg(TAG, mSlotId, "update, mStatus: " + mECallTermStatus);
    }

    /**
     * Must be called before the request frame is built for anything other than -1 to be sent; a
     * later reply replaces the value.
     */
    public void setStatus(int status) {
        mECallTermStatus = status;
    }

    public void setReasonCode(int reasonCode) {
        mECallTermReasonCode = reasonCode;
    }

    public void setReasonText(String reasonText) {
        mECallTermReasonText = reasonText;
    }
}
