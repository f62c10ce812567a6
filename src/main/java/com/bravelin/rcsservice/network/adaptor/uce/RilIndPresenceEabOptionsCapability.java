/*
 * Parses an unsolicited options-capability indication from the RIL into a bit mask, a status, a
 * user string and a service capability bitmap. update builds the expected layout with
 * generateRilIndFrame, lets the base class fill it from the incoming bytes and skips the common
 * frame. It then reads the four fields in the same order the layout added them. The fields have no
 * getters in this class, so code in the same package reads them directly after update.
 */
package com.bravelin.rcsservice.network.adaptor.uce;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;

public class RilIndPresenceEabOptionsCapability extends UnsolicitedRcsMsg {
    byte mBitMask;
    /**
     * Declared int, but the layout lists it as one byte and update fills it from
     * handleByteTypeUpdate, so the stored value is that byte widened with its sign.
     */
    int  mStatus;
    String mUser;
    int mServiceCapacityBitmap;


    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return mUnsolRilIndFormatSet;
    }

    public RilIndPresenceEabOptionsCapability(Context context, int mainSlotId) {
        super(context, mainSlotId);

        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_PRESENCE;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_EAB_OPTIONS_CAPABILITY_RSP;
    }

    /**
     * Lists the four fields after the common frame in wire order; update depends on this order, so
     * any change here must be matched in update.
     */
    public RilPayloadFormatSet generateRilIndFrame() {
        // Generate a RilPayloadFormatSet instance
        RilPayloadFormatSet rilPayloadFormatSet = new RilPayloadFormatSet(mSlotId);
        // Generate RIL common frame.
        generateRilCommonFrame(rilPayloadFormatSet);

        // Generate fields
        rilPayloadFormatSet.addPayload("mBitMask", Byte.BYTES, RilPayloadFormat.PayloadMode.FIXED, mBitMask, DataType.BYTE);
        rilPayloadFormatSet.addPayload("mStatus", Byte.BYTES, RilPayloadFormat.PayloadMode.FIXED, mStatus, DataType.BYTE);
        rilPayloadFormatSet.addPayload("mUser", Byte.BYTES, RilPayloadFormat.PayloadMode.VARIABLE, mUser, DataType.STRING);
        rilPayloadFormatSet.addPayload("mServiceCapacityBitmap", Integer.BYTES, RilPayloadFormat.PayloadMode.FIXED, mServiceCapacityBitmap, DataType.INTEGER);

        return rilPayloadFormatSet;
    }

    @Override
    public void update(byte[] data, int endOfIndex) {
        DataRcsReader dataRcsReader = new DataRcsReader(mSlotId, data, 0, endOfIndex);
        mUnsolRilIndFormatSet = generateRilIndFrame();
        HashSet rilConvFormat =  mUnsolRilIndFormatSet.getRilConvFormat();
        updateAll(dataRcsReader, rilConvFormat);
        // The iterator starts just past the common frame; the four reads below must stay in the
        // same order as the addPayload calls in generateRilIndFrame.
        Iterator iterator = rilCommonFrameUpdate(rilConvFormat.iterator());
        mBitMask = handleByteTypeUpdate(iterator);
        mStatus = handleByteTypeUpdate(iterator);
        mUser = handleStringTypeUpdate(iterator);
        mServiceCapacityBitmap = handleIntegerTypeUpdate(iterator);
    }
}
