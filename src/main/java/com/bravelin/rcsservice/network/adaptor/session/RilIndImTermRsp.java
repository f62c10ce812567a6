/*
 * Parses the IM_TERM_RSP chat indication, whose only field after the common frame is a 1-byte
 * status. update builds the layout, fills it from the raw bytes, skips the common frame and stores
 * the status. getStatus and setStatus expose that status and log each access.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;

public class RilIndImTermRsp extends UnsolicitedRcsMsg {

    private int mStatus;
    private int mDummyAppSessionId;

    /**
     * get the payload formats of this class
     */
    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return mUnsolRilIndFormatSet;
    }

    public RilIndImTermRsp(Context context, int slotId){
        super(context,slotId);
        // Tags this parser with the shared chat RIL message id and the IM_TERM_RSP sub-id.
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_CHAT;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_IM_TERM_RSP;
    }

    public RilPayloadFormatSet generateRilIndFrame() {
        RilPayloadFormatSet formats = new RilPayloadFormatSet(mSlotId);
        generateRilCommonFrame(formats);
        // The current mStatus is passed as this payload's default value.
        formats.addPayload("mStatus", 1, RilPayloadFormat.PayloadMode.FIXED,
                mStatus, DataType.INTEGER);
        return formats;
    }

    @Override
    public void update(byte[] dataArray, int dataLength) {
        // Data Initialisation
        DataRcsReader reader = new DataRcsReader(mSlotId, dataArray, 0, dataLength);
        // Each call rebuilds the layout and replaces the one that getRilIndFormatSet returns.
        mUnsolRilIndFormatSet = generateRilIndFrame();
        HashSet formats = mUnsolRilIndFormatSet.getRilConvFormat();
        updateAll(reader, formats);
        // update common ril frame
        Iterator formatsIterator = formats.iterator();
        formatsIterator = rilCommonFrameUpdate(formatsIterator);
        // This is the only value after the common frame. Reading any further field would need a
        // matching addPayload in generateRilIndFrame.
        mStatus = handleIntegerTypeUpdate(formatsIterator);
    }

    public int getStatus() {
        SLogger.dbg("[NETW]", mSlotId, "RilIndImTermRsp, getStatus: " + mStatus);
        return mStatus;
    }

    public void setStatus(int status) {
        SLogger.dbg("[NETW]", mSlotId, "RilIndImTermRsp, setStatus: " + status);
        mStatus = status;
    }

}
