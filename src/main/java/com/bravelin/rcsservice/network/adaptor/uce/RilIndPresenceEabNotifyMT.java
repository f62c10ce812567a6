/*
 * Parses an unsolicited presence notify indication from the RIL into typed fields and an optional
 * raw body. update builds the expected layout with generateRilIndFrame, lets the base class read
 * the incoming bytes into that layout, and skips the common frame via rilCommonFrameUpdate. It
 * then takes each field from the iterator in the order the layout added them. When the encode flag
 * is 1 or more, it also reads a body from the same reader, with mDataFormat as the length. The
 * getters return the values from the latest update.
 */
package com.bravelin.rcsservice.network.adaptor.uce;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public class RilIndPresenceEabNotifyMT extends UnsolicitedRcsMsg {
    private byte mType;
    private byte mGZip;
    private byte mDataEncodeFlag;
    private byte mSubscriptionState;
    private int mSubscriptionExpiresOrTerminatedRetryAfter;
    private byte mSubscriptionTerminateReason;
    private String mMultipart;
    private short mDataFormat;
    /**
     * Stays null until an update with mDataEncodeFlag of 1 or more reads a body without error; a
     * later update with the flag below 1 leaves the earlier body in place.
     */
    private byte[] mBody;


    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return mUnsolRilIndFormatSet;
    }

    public RilIndPresenceEabNotifyMT(Context context, int mainSlotId, int presenceLibRequestId) {
        super(context, mainSlotId);

        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_PRESENCE;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_EAB_PRESENCE_NOTIFY_MT;
    }

    /**
     * Builds the layout of the fields that follow the common frame, in wire order. update reads
     * the fields back in this same order, so adding, removing or moving an entry here needs the
     * same change in update's sequence of handle calls.
     */
    public RilPayloadFormatSet generateRilIndFrame() {
        // Generate a RilPayloadFormatSet instance
        RilPayloadFormatSet rilPayloadFormatSet = new RilPayloadFormatSet(mSlotId);
        // Generate RIL common frame.
        generateRilCommonFrame(rilPayloadFormatSet);

        // Generate the mandatory/optional fields.
        rilPayloadFormatSet.addPayload("mType", Byte.BYTES, RilPayloadFormat.PayloadMode.FIXED, mType, DataType.BYTE);
        rilPayloadFormatSet.addPayload("mGZip", Byte.BYTES, RilPayloadFormat.PayloadMode.FIXED, mGZip, DataType.BYTE);
        rilPayloadFormatSet.addPayload("mDataEncodeFlag", Byte.BYTES, RilPayloadFormat.PayloadMode.FIXED, mDataEncodeFlag, DataType.BYTE);
        rilPayloadFormatSet.addPayload("mSubscriptionState", Byte.BYTES, RilPayloadFormat.PayloadMode.FIXED, mSubscriptionState, DataType.BYTE);
        rilPayloadFormatSet.addPayload("mSubscriptionExpireTime", Integer.BYTES, RilPayloadFormat.PayloadMode.FIXED, mSubscriptionTerminateReason, DataType.INTEGER);
        rilPayloadFormatSet.addPayload("mSubscriptionTerminateReason", Byte.BYTES, RilPayloadFormat.PayloadMode.FIXED, mSubscriptionTerminateReason, DataType.BYTE);
        rilPayloadFormatSet.addPayload("mMultipart", Byte.BYTES, RilPayloadFormat.PayloadMode.VARIABLE, mMultipart, DataType.STRING);
        rilPayloadFormatSet.addPayload("mDataFormat", Short.BYTES, RilPayloadFormat.PayloadMode.FIXED, mDataFormat, DataType.SHORT);
        return rilPayloadFormatSet;
    }


    @Override
    public void update(byte[] data, int endOfIndex) {
        DataRcsReader dataRcsReader = new DataRcsReader(mSlotId, data, 0, endOfIndex);
        // The layout is rebuilt on every call and stored in mUnsolRilIndFormatSet, so
        // getRilIndFormatSet returns the set used by the latest update.
        mUnsolRilIndFormatSet = generateRilIndFrame();
        HashSet rilConvFormat =  mUnsolRilIndFormatSet.getRilConvFormat();
        updateAll(dataRcsReader, rilConvFormat);
        // rilCommonFrameUpdate consumes the common frame entries, so the returned iterator starts
        // at mType; each handle call below takes the next entry, in the order generateRilIndFrame
        // added them.
        Iterator iterator = rilCommonFrameUpdate(rilConvFormat.iterator());
        mType = handleByteTypeUpdate(iterator);
        mGZip = handleByteTypeUpdate(iterator);
        mDataEncodeFlag = handleByteTypeUpdate(iterator);
        mSubscriptionState = handleByteTypeUpdate(iterator);
        mSubscriptionExpiresOrTerminatedRetryAfter = handleIntegerTypeUpdate(iterator);
        mSubscriptionTerminateReason = handleByteTypeUpdate(iterator);
        mMultipart = handleStringTypeUpdate(iterator);

        mDataFormat = handleShortTypeUpdate(iterator);

        // Read the body when the data is encoded; mDataFormat gives its length
        if(mDataEncodeFlag>=1){
            try {
                mBody = dataRcsReader.getBytes(mDataFormat);
                SLogger.dbg("[NETW]", mSlotId, "update: mDataFormat: " + Arrays.toString(mBody));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public byte getType() {
        return mType;
    }

    public byte getGZip() {
        return mGZip;
    }

    public byte getDataEncodeFlag() {
        return mDataEncodeFlag;
    }

    public byte getSubscriptionState() {
        return mSubscriptionState;
    }

    public int getSubscriptionExpiresOrTerminatedRetryAfter() {
        return mSubscriptionExpiresOrTerminatedRetryAfter;
    }

    public byte getSubscriptionTerminateReason() {
        return mSubscriptionTerminateReason;
    }

    public String getMultipart() {
        return mMultipart;
    }

    public short getDataFormat() {
        return mDataFormat;
    }

    public byte[] getBody() {
        return mBody;
    }
}
