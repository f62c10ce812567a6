/*
 * Builds an outgoing options-capability request and parses the status in its reply. Callers fill
 * fields through the setters; generateRilReqFrame then writes the common frame plus each field
 * that differs from its unset marker, which is -1 for numbers and null for strings. For the reply,
 * update builds a one-field layout with generateRilRespFrame, parses the incoming bytes through it
 * and stores the result in mStatus.
 */
package com.bravelin.rcsservice.network.adaptor.uce;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.SolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;

public class RilReqEabOptionsCapability extends SolicitedRcsMsg {
    private byte mBitMask;
    private byte mQueryType;
    private long mUserCapability;
    private String mContact;
    private short mResponseCode;
    private String mReason;
    private int mStatus;

    /**
     * The numeric fields start at -1, which generateRilReqFrame treats as not set, and the strings
     * start null with the same meaning. A caller that sets a numeric field to -1 therefore leaves
     * it out of the request.
     */
    public RilReqEabOptionsCapability(int mainSlotId, Looper looper, int presenceLibRequestId) {
        super(mainSlotId, looper);
        mBitMask = (byte)-1;
        mQueryType = (byte)-1;
        mUserCapability = (long)-1;
        mResponseCode = (short)-1;

        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_PRESENCE;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_EAB_OPTIONS_CAPABILITY;
    }

    @Override
    public RilPayloadFormatSet getRilReqFormatSet() {
        return mSolRilReqFormatSet;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet rilPayloadFormatSet) {
        // Generate RIL common frame.
        resetAndGenerateRilCommonFrame(rilPayloadFormatSet);

        if (mBitMask!= (byte)-1) {
            rilPayloadFormatSet.addPayload("mBitMask", Byte.BYTES, RilPayloadFormat.PayloadMode.FIXED, mBitMask, DataType.BYTE);
        }

        if (mQueryType!= (byte)-1) {
            rilPayloadFormatSet.addPayload("mQueryType", Byte.BYTES, RilPayloadFormat.PayloadMode.FIXED, mQueryType, DataType.BYTE);
        }

        // The 64-bit capability is sent as two ints: the low 32 bits here, and the high 32 bits
        // after mContact. For example, 0x0000000500000003 sends lowerInt 3 and upperInt 5, because
        // the int cast keeps the low bits and the shift by 32 moves the high bits down.
        if (mUserCapability != (long) -1) {
            int lowerInt = (int) mUserCapability;
            SLogger.dbg("[NETW]", mSlotId, "generateRilReqFrame lowerInt: " + lowerInt);
            rilPayloadFormatSet.addPayload("userCapability", Integer.BYTES, RilPayloadFormat.PayloadMode.FIXED, lowerInt, DataType.INTEGER);
        }

        if (mContact != null) {
            rilPayloadFormatSet.addPayload("mContact", Byte.BYTES, RilPayloadFormat.PayloadMode.VARIABLE, mContact, DataType.STRING);
        }

        // Uses the same -1 test as the low half, so either both halves are written or neither is,
        // with mContact placed between them in the frame.
        if (mUserCapability != (long) -1) {
            int upperInt = (int) (mUserCapability>>32);
            SLogger.dbg("[NETW]", mSlotId,"generateRilReqFrame upperInt: " + upperInt);
            rilPayloadFormatSet.addPayload("userCapabilityExt", Integer.BYTES, RilPayloadFormat.PayloadMode.FIXED, upperInt, DataType.INTEGER);
        }

        if (mResponseCode != (short)-1) {
            rilPayloadFormatSet.addPayload("RspCode", Short.BYTES, RilPayloadFormat.PayloadMode.FIXED, mResponseCode, DataType.SHORT);
        }

        // The reason string is declared with a Short.BYTES size, while mContact uses Byte.BYTES.
        if (mReason != null) {
            rilPayloadFormatSet.addPayload("Reason", Short.BYTES, RilPayloadFormat.PayloadMode.VARIABLE, mReason, DataType.STRING);
        }
    }

    /**
     * The reply layout is the common frame followed by one status byte; update uses it to parse
     * the reply.
     */
    public void generateRilRespFrame(RilPayloadFormatSet rilPayloadFormatSet) {
        // Generate RIL common frame.
        resetAndGenerateRilCommonFrame(rilPayloadFormatSet);

        // Generate the mandatory/optional fields.
        rilPayloadFormatSet.addPayload("mStatus", Byte.BYTES, RilPayloadFormat.PayloadMode.FIXED, mStatus, DataType.BYTE);
    }

    @Override
    protected void update(byte[] data, int endOfIndex) {
        // The response layout is built fresh in a local set on every call, separate from the
        // request set returned by getRilReqFormatSet.
        RilPayloadFormatSet rilPayloadFormatSet = new RilPayloadFormatSet(mSlotId);
        generateRilRespFrame(rilPayloadFormatSet);
        DataRcsReader dataRcsReader = new DataRcsReader(mSlotId, data, 0, endOfIndex);
        HashSet rilConvFormat =  rilPayloadFormatSet.getRilConvFormat();
        updateAll(dataRcsReader, rilConvFormat);
        // The iterator starts past the common frame, so the next entry is the status byte declared
        // in generateRilRespFrame.
        Iterator iterator = rilCommonFrameUpdate(rilConvFormat.iterator());
        // Update mandatory/optional payloads
        mStatus = handleIntegerTypeUpdate(iterator);

        SLogger.dbg("[NETW]", mSlotId, "update, mStatus: " + mStatus);

    }


    public byte getBitMask() {
        return mBitMask;
    }

    public void setBitMask(byte mBitMask) {
        this.mBitMask = mBitMask;
    }

    public byte getQueryType() {
        return mQueryType;
    }

    public void setQueryType(byte mQueryType) {
        this.mQueryType = mQueryType;
    }

    public long getUserCapability() {
        return mUserCapability;
    }

    public void setUserCapability(long mUserCapability) {
        this.mUserCapability = mUserCapability;
    }

    public String getContact() {
        return mContact;
    }

    public void setContact(String mContact) {
        this.mContact = mContact;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Takes a byte and widens it into the int field; update later overwrites it with the parsed
     * reply.
     */
    public void setStatus(byte mStatus) {
        this.mStatus = mStatus;
    }

    public void setResponseCode(short mResponseCode) {
        this.mResponseCode = mResponseCode;
    }

    public void setReason(String mReason) {
        this.mReason = mReason;
    }
}
