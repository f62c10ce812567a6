/*
 * A request message that carries packed configuration items and their count. The request frame is
 * the common frame, then a 4-byte parameter count and the item bytes as a variable payload. update
 * ignores the response payload, so this class stores nothing from a response.
 */
package com.bravelin.rcsservice.network.adaptor.config;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.SolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsWriter;
import com.bravelin.rcsservice.util.dataio.DataType;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;

public class RilReqOmaDmConfigUpdate
        extends SolicitedRcsMsg {

    /**
     * Should equal the number of records packed into mItems; this class does not check it.
     */
    private int         mNumParams;
    private byte[]      mItems;

    public RilReqOmaDmConfigUpdate(int slotId, Looper looper) {
        super(slotId, looper);

        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_CONFIG_MANAGE;
        // Same RIL message ID as the XML document request, distinguished by this RSM ID.
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_OMA_DM_CONFIG_UPDATE;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet set) {
        resetAndGenerateRilCommonFrame(set);
        set.addPayload("Number of Params", 4, RilPayloadFormat.PayloadMode.FIXED, mNumParams, DataType.INTEGER);
        // The item blob follows the count as a variable-length byte array.
        set.addPayload("Items", 4, RilPayloadFormat.PayloadMode.VARIABLE, mItems, DataType.BYTE_ARRAY);
    }

    /**
     * The response carries only the common frame, with no status field.
     */
    public void generateRilRespFrame(RilPayloadFormatSet set) {
        resetAndGenerateRilCommonFrame(set);
    }

    @Override
    public byte[] getBytes() {
        RilPayloadFormatSet set = new RilPayloadFormatSet(mSlotId);
        // Stored so getRilReqFormatSet returns the set matching these bytes.
        mSolRilReqFormatSet = set;

        generateRilReqFrame(set);
        DataRcsWriter writer = new DataRcsWriter();

        return getByteAll(writer,
                set.getRilConvFormat(), (short)set.getActualLength()).toByteArray();
    }

    @Override
    protected void update(byte[] payload, int length) {
        // No op. Ignore.
        SLogger.dbg("[NETW]", Integer.valueOf(mSlotId), "No op. Ignore.");
    }

    @Override
    protected RilPayloadFormatSet getRilReqFormatSet() {
        return mSolRilReqFormatSet;
    }

    public void setNumParams(int mNumParams) {
        this.mNumParams = mNumParams;
    }

    /**
     * The array is kept as given, not copied, so changes the caller makes before sending would
     * change the request.
     */
    public void setItems(byte[] mItems) {
        this.mItems = mItems;
    }
}
