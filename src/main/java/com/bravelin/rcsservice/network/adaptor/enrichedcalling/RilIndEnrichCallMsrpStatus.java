/*
 * Decodes the enriched-call MSRP status indication, whose payload after the common frame is one
 * integer. update builds the layout, fills it from the received bytes and reads the integer after
 * the common frame. The adaptor then reads getStatus and converts the value with
 * MsrpSessionCpStatus.getEnumByInt.
 */
package com.bravelin.rcsservice.network.adaptor.enrichedcalling;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;

public class RilIndEnrichCallMsrpStatus extends UnsolicitedRcsMsg {

    /**
     * Holds the layout built by the last update and is null until the first one.
     */
    public RilPayloadFormatSet mRilIndFormatSetErcMsrp;
    private int mErcMsrpStatus;

    public RilIndEnrichCallMsrpStatus(Context context, int slotIndex) {
        super(context, slotIndex);
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_ENRICH_CALL;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_ENRICH_CALL_MSRP_STATUS;
    }

    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return mRilIndFormatSetErcMsrp;
    }

    /**
     * The current mErcMsrpStatus only fills the layout slot here; update then overwrites the field
     * with the decoded value.
     */
    public RilPayloadFormatSet generateRilIndFrame() {

        RilPayloadFormatSet rilFormatSet = new RilPayloadFormatSet(mSlotId);
        generateRilCommonFrame(rilFormatSet);

        rilFormatSet.addPayload("mStatus", 1, PayloadMode.FIXED, mErcMsrpStatus, DataType.INTEGER);

        return rilFormatSet;
    }

    // Update value of RIL message from the received payload
    @Override
    public void update(byte[] value, int validLength) {
        DataRcsReader reader = new DataRcsReader(mSlotId, value, 0, validLength);
        // payload fill in
        mRilIndFormatSetErcMsrp = this.generateRilIndFrame();
        HashSet payloads = mRilIndFormatSetErcMsrp.getRilConvFormat();
        updateAll(reader, payloads);
        Iterator iterator = rilCommonFrameUpdate(payloads.iterator());
        // ---1st Record ---
        mErcMsrpStatus = handleIntegerTypeUpdate(iterator);
    }

    public int getStatus() {
        SLogger.dbg("[NETW]", mSlotId, "getStatus: " + mErcMsrpStatus);
        return mErcMsrpStatus;
    }

    /**
     * Stores the value as given, with no range check. The next update overwrites it with the
     * decoded status.
     */
    public void setStatus(int status) {
        SLogger.dbg("[NETW]", mSlotId, "setStatus: " + status);
        this.mErcMsrpStatus = status;
    }
}
