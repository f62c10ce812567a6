/*
 * Parses an unsolicited indication that answers a presence subscribe request. The message carries
 * a type, a status, a SIP-style response code, a retry-after value and two error strings. update
 * builds the expected layout with generateRilIndFrame, lets the base class fill it from the
 * incoming bytes and skips the common frame. It then reads the six fields in layout order, and the
 * getters return the result of the latest update.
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

public class RilIndPresenceEabSubscribe extends UnsolicitedRcsMsg {
    private byte mType;
    private int mStatus;
    private short mRspCode;
    private int mRetryAfter;
    private String mErrorCause;
    private String mErrorText;


    public RilIndPresenceEabSubscribe(Context context, int mainSlotId, int presenceLibRequestId) {
        super(context, mainSlotId);

        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_PRESENCE;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_EAB_PRESENCE_SUBSCRIBE_RSP;
    }

    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return mUnsolRilIndFormatSet;
    }

    /**
     * Lays out the six fields after the common frame in wire order. mErrorText is declared with a
     * Short.BYTES size, while mErrorCause uses Byte.BYTES; keep each entry's size as it is when
     * editing. update reads the fields back in this same order.
     */
    public RilPayloadFormatSet generateRilIndFrame() {
        // Generate a RilPayloadFormatSet instance
        RilPayloadFormatSet rilPayloadFormatSet = new RilPayloadFormatSet(mSlotId);
        // Generate RIL common frame.
        generateRilCommonFrame(rilPayloadFormatSet);

        // Generate the mandatory/optional fields.
        rilPayloadFormatSet.addPayload("mType", Byte.BYTES, RilPayloadFormat.PayloadMode.FIXED, mType, DataType.BYTE);
        rilPayloadFormatSet.addPayload("mStatus", Byte.BYTES, RilPayloadFormat.PayloadMode.FIXED, mStatus, DataType.BYTE);
        rilPayloadFormatSet.addPayload("mRspCode", Short.BYTES, RilPayloadFormat.PayloadMode.FIXED, mRspCode, DataType.SHORT);
        rilPayloadFormatSet.addPayload("mRetryAfter", Integer.BYTES, RilPayloadFormat.PayloadMode.FIXED, mRetryAfter, DataType.INTEGER);
        rilPayloadFormatSet.addPayload("mErrorCause", Byte.BYTES, RilPayloadFormat.PayloadMode.VARIABLE, mErrorCause, DataType.STRING);
        rilPayloadFormatSet.addPayload("mErrorText", Short.BYTES, RilPayloadFormat.PayloadMode.VARIABLE, mErrorText, DataType.STRING);
        return rilPayloadFormatSet;
    }


    @Override
    public void update(byte[] data, int endOfIndex) {
        DataRcsReader dataRcsReader = new DataRcsReader(mSlotId, data, 0, endOfIndex);
        // The layout is rebuilt on every call and kept in mUnsolRilIndFormatSet, which
        // getRilIndFormatSet returns.
        mUnsolRilIndFormatSet = generateRilIndFrame();
        HashSet rilConvFormat =  mUnsolRilIndFormatSet.getRilConvFormat();
        updateAll(dataRcsReader, rilConvFormat);
        // The iterator starts past the common frame at mType; the six reads that follow must keep
        // the order of the addPayload calls.
        Iterator iterator = rilCommonFrameUpdate(rilConvFormat.iterator());
        mType = handleByteTypeUpdate(iterator);
        mStatus = handleIntegerTypeUpdate(iterator);
        mRspCode = handleShortTypeUpdate(iterator);
        mRetryAfter = handleIntegerTypeUpdate(iterator);
        mErrorCause = handleStringTypeUpdate(iterator);
        mErrorText = handleStringTypeUpdate(iterator);
    }

    public byte getType() {
        return mType;
    }

    public int getStatus() {
        return mStatus;
    }

    public short getRspCode() {
        return mRspCode;
    }

    public int getRetryAfter() {
        return mRetryAfter;
    }

    public String getErrorCause() {
        return mErrorCause;
    }

    public String getErrorText() {
        return mErrorText;
    }
}
