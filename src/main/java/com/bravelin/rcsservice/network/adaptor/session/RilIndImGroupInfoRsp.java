/*
 * Frames and parses the response to a group-info request, which carries only a status after the
 * common header. generateRilIndFrame declares a single four-byte integer, and update reads one
 * integer from the iterator into the inherited mStatus.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.Iterator;

public class RilIndImGroupInfoRsp extends RilIndImChat {

    public RilIndImGroupInfoRsp(Context context, int slotId, int rcmId) {
        super(context, slotId);
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_GROUP_CHAT;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_IM_GROUP_INFO_RSP;
    }

    @Override
    public RilPayloadFormatSet generateRilIndFrame() {
        RilPayloadFormatSet formatSet = new RilPayloadFormatSet(mSlotId);
        generateRilCommonFrame(formatSet);

        // This is the only field after the common frame, so update reads exactly one integer.
        formatSet.addPayload("mStatus", 4, PayloadMode.FIXED, mStatus, DataType.INTEGER);

        return formatSet;
    }

    @Override
    public void update(byte[] currReq, int len) {

        // getFormatList turns the raw bytes into an iterator of entries. The next integer taken
        // from it becomes the status.
        Iterator iter = getFormatList(currReq, len);

        mStatus = handleIntegerTypeUpdate(iter);
    }
}
