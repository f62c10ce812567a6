/*
 * Describes and parses a group-chat user response indication whose payload, after the common
 * frame, is a status, a request id, a reason code and a reason text. generateRilIndFrame lays out
 * that payload, and update reads an incoming frame back into the inherited fields by walking the
 * same layout in order.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.Iterator;

abstract public class RilIndGroupChatUserRsp extends RilIndImChat {
    public RilIndGroupChatUserRsp(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    public RilPayloadFormatSet generateRilIndFrame() {
        RilPayloadFormatSet rilPayloadFormatSet = new RilPayloadFormatSet(mSlotId);
        generateRilCommonFrame(rilPayloadFormatSet);
        // The status and reason code are added with a width of 4 and the request id with 1.
        // Adding, removing or reordering a payload here changes the layout that update walks, so
        // update needs a matching change.
        rilPayloadFormatSet.addPayload("mStatus", 4, RilPayloadFormat.PayloadMode.FIXED, mStatus,
                DataType.INTEGER);
        rilPayloadFormatSet.addPayload("mRequestId", 1, RilPayloadFormat.PayloadMode.FIXED,
                mRequestId, DataType.INTEGER);
        rilPayloadFormatSet.addPayload("mReasonCode", 4, RilPayloadFormat.PayloadMode.FIXED,
                mReasonCode, DataType.INTEGER);
        rilPayloadFormatSet.addPayload("mReasonText", 1, RilPayloadFormat.PayloadMode.VARIABLE,
                mReasonText, DataType.STRING);
        return rilPayloadFormatSet;
    }

    @Override
    public void update(byte[] frame, int length) {
        // getFormatList rebuilds this layout and returns an iterator from which this class reads
        // its own payloads first. The four reads below take one entry each, in the order the
        // payloads were added.
        Iterator<RilPayloadFormat> itr = this.getFormatList(frame, length);
        mStatus = handleIntegerTypeUpdate(itr);
        mRequestId = handleIntegerTypeUpdate(itr);
        mReasonCode = handleIntegerTypeUpdate(itr);
        mReasonText = handleStringTypeUpdate(itr);
    }
}
