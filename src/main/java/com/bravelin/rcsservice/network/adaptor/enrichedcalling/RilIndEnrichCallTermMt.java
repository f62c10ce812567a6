/*
 * Decodes an unsolicited termination indication for an incoming enriched call into a status, a
 * reason code and a reason text. update builds the template with generateRilIndFrame, fills it
 * from a DataRcsReader via updateAll, moves past the common frame, and reads the three entries in
 * the order they were added. Unlike the incoming-call and response indications, it has no MSRP
 * section and no raw-byte probe, so the template shape never varies.
 */
package com.bravelin.rcsservice.network.adaptor.enrichedcalling;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;

public class RilIndEnrichCallTermMt extends UnsolicitedRcsMsg {
    private int mReasonCodeErcTermMt;
    private String mReasonTextErcTermMt;
    /**
     * Template from the last update; getRilIndFormatSet returns null until update has run.
     */
    public RilPayloadFormatSet mRilIndFormatSetErcTermMt;
    private int mStatusErcTermMt;

    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return mRilIndFormatSetErcTermMt;
    }

    public RilIndEnrichCallTermMt(Context context, int slotId) {
        super(context, slotId);
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_ENRICH_CALL;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_ENRICH_CALL_TERM_MT;
    }

    /**
     * Each call builds a new template whose defaults are the current field values. After the
     * common frame come a status integer, a reason-code integer and a variable-length reason text.
     */
    public RilPayloadFormatSet generateRilIndFrame() {

        RilPayloadFormatSet ercRspRilPayloadFormatSet = new RilPayloadFormatSet(mSlotId);
        generateRilCommonFrame(ercRspRilPayloadFormatSet);

        RilPayloadFormat.PayloadMode pm = RilPayloadFormat.PayloadMode.FIXED;

        ercRspRilPayloadFormatSet.addPayload("mStatus", 1,
                pm, mStatusErcTermMt, DataType.INTEGER);

        ercRspRilPayloadFormatSet.addPayload("mReasonCode", 4,
                pm, mReasonCodeErcTermMt, DataType.INTEGER);

        pm = RilPayloadFormat.PayloadMode.VARIABLE;
        ercRspRilPayloadFormatSet.addPayload("mReasonText", 1,
                pm, mReasonTextErcTermMt, DataType.STRING);

        return ercRspRilPayloadFormatSet;
    }

    @Override
    public void update(byte[] dataArray, int dataLength) {
        DataRcsReader reader = new DataRcsReader(mSlotId, dataArray, 0, dataLength);
        mRilIndFormatSetErcTermMt = generateRilIndFrame();
        HashSet innerPayloadFormatSet =
                mRilIndFormatSetErcTermMt.getRilConvFormat();
        updateAll(reader, innerPayloadFormatSet);

        Iterator ercRspIte = innerPayloadFormatSet.iterator();
        // The returned iterator continues at the first entry added after the common frame, the
        // status.
        ercRspIte = rilCommonFrameUpdate(ercRspIte);

        // These three reads must stay in the same order as the payloads in generateRilIndFrame,
        // since each one consumes the next entry.
        mStatusErcTermMt = handleIntegerTypeUpdate(ercRspIte);
        mReasonCodeErcTermMt = handleIntegerTypeUpdate(ercRspIte);
        mReasonTextErcTermMt = handleStringTypeUpdate(ercRspIte);
    }

    public int getStatusErcTermMt() {
        return mStatusErcTermMt;
    }

    public int getReasonCodeErcTermMt() {
        return mReasonCodeErcTermMt;
    }

    public String getReasonTextErcTermMt() {
        return mReasonTextErcTermMt;
    }
}
