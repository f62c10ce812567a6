/*
 * Parses the MSRP_SESSION_STATUS chat indication into a single status integer for one slot. update
 * builds a layout made of the common frame plus a 1-byte status and fills it from the raw bytes.
 * It then skips past the common frame entries and stores the status.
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

public class RilIndMsrpSessionStatus extends UnsolicitedRcsMsg {

    /**
     * Holds either the last parsed status or a value set through setStatus. It also serves as the
     * default for the status payload in generateRilIndFrame.
     */
    private int mStatus;

    /**
     * get the payload formats of this class
     */
    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return mUnsolRilIndFormatSet;
    }

    public RilIndMsrpSessionStatus(Context context, int slotId){
        super(context,slotId);
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_CHAT;
        // This sub-id marks the parser as the one for MSRP session status within the shared chat
        // RIL message.
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_MSRP_SESSION_STATUS;
    }

    public RilPayloadFormatSet generateRilIndFrame() {
        RilPayloadFormatSet formats = new RilPayloadFormatSet(mSlotId);
        generateRilCommonFrame(formats);
        formats.addPayload("mStatus", 1, RilPayloadFormat.PayloadMode.FIXED,
                mStatus, DataType.INTEGER);
        return formats;
    }

    @Override
    public void update(byte[] dataArray, int dataLength) {
        // Data Initialisation
        DataRcsReader reader = new DataRcsReader(mSlotId, dataArray, 0, dataLength);
        // Every update starts from a new layout, which then becomes what getRilIndFormatSet
        // returns.
        mUnsolRilIndFormatSet = generateRilIndFrame();
        HashSet formats = mUnsolRilIndFormatSet.getRilConvFormat();
        updateAll(reader, formats);
        // update common ril frame
        Iterator formatsIterator = formats.iterator();
        // Consumes the common frame entries so that the next read lands on the status payload.
        formatsIterator = rilCommonFrameUpdate(formatsIterator);
        mStatus = handleIntegerTypeUpdate(formatsIterator);
    }

    public int getStatus() {
        SLogger.dbg("[NETW]", mSlotId, "getStatus: " + mStatus);
        return mStatus;
    }

    public void setStatus(int status) {
        SLogger.dbg("[NETW]", mSlotId, "setStatus: " + status);
        mStatus = status;
    }

}
