/*
 * Frames and parses the response to a group-list request: an application session id followed by a
 * status. generateRilIndFrame declares a two-byte session id and then a four-byte status. update
 * reads a short and then an integer from the getFormatList iterator in that same order, into the
 * inherited mUnsolAppSessionID and mStatus.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.Iterator;

public class RilIndImGroupListRsp extends RilIndImChat {

    public RilIndImGroupListRsp(Context context, int slotId, int rcmId) {
        super(context, slotId);
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_GROUP_CHAT;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_IM_GROUP_LIST_RSP;
    }

    @Override
    public RilPayloadFormatSet generateRilIndFrame() {
        RilPayloadFormatSet formatSet = new RilPayloadFormatSet(mSlotId);
        generateRilCommonFrame(formatSet);

        // The session id comes before the status. Swapping the two here or in update would make
        // each read take the other's bytes.
        formatSet.addPayload("mAppSessionID", 2, PayloadMode.FIXED, mUnsolAppSessionID,
                DataType.INTEGER);

        formatSet.addPayload("mStatus", 4, PayloadMode.FIXED, mStatus, DataType.INTEGER);

        return formatSet;
    }

    @Override
    public void update(byte[] currReq, int len) {

        Iterator iter = getFormatList(currReq, len);

        // The session id is read with the short handler, which matches its two-byte entry in the
        // frame.
        mUnsolAppSessionID = handleShortTypeUpdate(iter);
        
        mStatus = handleIntegerTypeUpdate(iter);
    }
}
