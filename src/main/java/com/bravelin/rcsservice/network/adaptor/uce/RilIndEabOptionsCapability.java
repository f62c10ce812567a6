/*
 * Parses one unsolicited RIL presence indication that reports a remote user's OPTIONS capability
 * result. update builds the expected frame with generateRilIndFrame and reads the raw bytes
 * against it through updateAll. It then walks the converted entries in the order the frame
 * declared them and stores each in a field that the getters expose.
 */
package com.bravelin.rcsservice.network.adaptor.uce;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;

public class RilIndEabOptionsCapability extends UnsolicitedRcsMsg {

    private byte mBitMask;
    private int mStatus;
    private String mRemoteUri = "sip:+11234567890@test.3gpp.com";
    private long mCapability;
    private String mSDPBody;
    private short mResponseCode;
    private String mReason;

    public RilIndEabOptionsCapability(Context context, int slotId, int serializeMode) {
        super(context, slotId);
        this.mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_PRESENCE;
        // The RIL message id and the RCS indication id tie this class to the indication it parses.
        this.mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_EAB_OPTIONS_CAPABILITY_RSP;
    }

    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        // Returns the frame stored by the latest update.
        return this.mUnsolRilIndFormatSet;
    }

    public RilPayloadFormatSet generateRilIndFrame() {
        RilPayloadFormatSet returnFormatSet = new RilPayloadFormatSet(mSlotId);
        generateRilCommonFrame(returnFormatSet);
        // After the common header the order is: bitmask, status, remote URI, capability, response
        // code, reason. update reads in this same order, so adding a field means adding it at the
        // same position in both methods.
        returnFormatSet.addPayload("mBitMask", Byte.BYTES, RilPayloadFormat.PayloadMode.FIXED, mBitMask, DataType.BYTE);
        // mStatus is an int but is framed and read as a single byte.
        returnFormatSet.addPayload("mStatus", Byte.BYTES, RilPayloadFormat.PayloadMode.FIXED, mStatus, DataType.BYTE);
        returnFormatSet.addPayload("mUser", Byte.BYTES, RilPayloadFormat.PayloadMode.VARIABLE, mRemoteUri, DataType.STRING);
        returnFormatSet.addPayload("mCapability", Long.BYTES, RilPayloadFormat.PayloadMode.FIXED, mCapability, DataType.LONG);
        returnFormatSet.addPayload("ResponseCode", Short.BYTES, RilPayloadFormat.PayloadMode.FIXED, mResponseCode, DataType.SHORT);
        returnFormatSet.addPayload("Reason", Short.BYTES, RilPayloadFormat.PayloadMode.VARIABLE, mReason, DataType.STRING);
        return returnFormatSet;
    }

    @Override
    public void update(byte[] sourceData, int sourceDataSize) {
        DataRcsReader dataRcsReader = new DataRcsReader(mSlotId, sourceData, 0, sourceDataSize);
        RilPayloadFormatSet formatSet = generateRilIndFrame();
        mUnsolRilIndFormatSet = formatSet;
        HashSet convFormatSet = formatSet.getRilConvFormat();
        // updateAll reads the bytes against the converted set before it is iterated below.
        updateAll(dataRcsReader, convFormatSet);

        Iterator iterator = convFormatSet.iterator();
        // rilCommonFrameUpdate consumes the common header entries and returns the iterator the
        // field reads continue from.
        iterator = rilCommonFrameUpdate(iterator);
        mBitMask = handleByteTypeUpdate(iterator);
        mStatus = handleByteTypeUpdate(iterator);
        mRemoteUri = handleStringTypeUpdate(iterator);
        mCapability = handleLongTypeUpdate(iterator);
        mResponseCode = handleShortTypeUpdate(iterator);
        mReason = handleStringTypeUpdate(iterator);
    }

    public int getStatus() {
        return mStatus;
    }

    public byte getBitMask() {
        return mBitMask;
    }

    public String getRemoteUri() {
        return mRemoteUri;
    }

    public long getCapability() {
        return mCapability;
    }

    public String getSDPBody() {
        return mSDPBody;
    }

    public short getResponseCode() {
        return mResponseCode;
    }

    public String getReason() {
        return mReason;
    }
}
