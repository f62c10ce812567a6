/*
 * Builds and parses the RIL frames for the EAB PIDF profile-set presence request. Setters fill the
 * request fields, and generateRilReqFrame lays them out after the common frame in a fixed order.
 * update reads a reply buffer through a separate response layout to fill mStatus. Every request
 * field is written whatever its value, so unset fields go out as -1 or null.
 */
package com.bravelin.rcsservice.network.adaptor.uce;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.SolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;

public class RilReqPresenceEabPidfProfileSet extends SolicitedRcsMsg {
    private byte  mPublishMode          = -1;               //sol
    private long  mCapability           = -1;               //sol
    private String mProfileEtag        = null;             //sol
    private byte[] mPidf                = null;             //sol
    private byte  mGZip                 = -1;               //sol
    private long mDelegateCapability   = -1;               //sol
    private int mStatus;                                    //resp
    private byte  mReqStatus;                               //resp

    /**
     * The RIL message ID is the same one the subscribe request uses; only the RcsRsmId differs
     * between them.
     */
    public RilReqPresenceEabPidfProfileSet(int slotIndex, Looper rcsLooper, int tag) {
        super(slotIndex, rcsLooper);
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_PRESENCE;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_EAB_PIDF_PROFILE_SET;
    }

    @Override
    public RilPayloadFormatSet getRilReqFormatSet() {
        return mSolRilReqFormatSet;
    }

    //Interface Generate functions
    // The 64-bit capability is sent as a lower and an upper 32-bit part.
    @Override
    public void generateRilReqFrame(RilPayloadFormatSet payloadSet) {
        resetAndGenerateRilCommonFrame(payloadSet);
        payloadSet.addPayload("mPublishMode", 1, RilPayloadFormat.PayloadMode.FIXED,
            mPublishMode, DataType.BYTE);
        // The cast keeps the low 32 bits: 0x0000000500000003 gives 3, and the default -1 gives
        // 0xffffffff.
        int lowerInt = (int)mCapability;
        SLogger.dbg("[NETW]", mSlotId, "generateRilReqFrame lowerCapa: "
            + Integer.toHexString(lowerInt));
        payloadSet.addPayload("lowerInt", 4, RilPayloadFormat.PayloadMode.FIXED,
            lowerInt, DataType.INTEGER);
        payloadSet.addPayload("mProfileEtag", 1, RilPayloadFormat.PayloadMode.VARIABLE,
                mProfileEtag, DataType.STRING);
        payloadSet.addPayload("mPidf", 2, RilPayloadFormat.PayloadMode.VARIABLE,
                mPidf, DataType.BYTE_ARRAY);
        payloadSet.addPayload("mGZip", 1, RilPayloadFormat.PayloadMode.FIXED,
            mGZip, DataType.BYTE);
        // The signed shift brings the high 32 bits down: 0x0000000500000003 gives 5, and -1 stays
        // -1 because the sign bit is copied in.
        int upperInt = (int) (mCapability >> 32);
        SLogger.dbg("[NETW]", mSlotId, "generateRilReqFrame  upperCapa: "
            + Integer.toHexString(upperInt));
        payloadSet.addPayload("upperInt", 4, RilPayloadFormat.PayloadMode.FIXED,
            upperInt, DataType.INTEGER);
        payloadSet.addPayload("mDelegateCapability", 8, RilPayloadFormat.PayloadMode.FIXED,
            mDelegateCapability, DataType.LONG);
    }

    /**
     * Lays out the reply as the common frame plus a single status byte; update uses it as the
     * template for reading.
     */
    public void generateRilRespFrame(RilPayloadFormatSet payloadSet) {
        resetAndGenerateRilCommonFrame(payloadSet);
        payloadSet.addPayload("mReqStatus", 1, RilPayloadFormat.PayloadMode.FIXED,
            mReqStatus, DataType.BYTE);
    }

    @Override
    protected void update(byte[] rawBuf, int length) {
        // A fresh set is built on each call, so a read never reuses the slots of a previous reply.
        RilPayloadFormatSet rilPayloadFormatSet = new RilPayloadFormatSet(mSlotId);
        generateRilRespFrame(rilPayloadFormatSet);
        DataRcsReader reader = new DataRcsReader(mSlotId, rawBuf, 0, length);
        HashSet rcspayloadSet = rilPayloadFormatSet.getRilConvFormat();
        // updateAll fills the template entries from the raw bytes between offset 0 and length.
        updateAll(reader, rcspayloadSet);

        Iterator iterator = rcspayloadSet.iterator();
        // mStatus is the integer that handleIntegerTypeUpdate makes of what rilCommonFrameUpdate
        // returns for the iterator over the filled template.
        mStatus = handleIntegerTypeUpdate(rilCommonFrameUpdate(iterator));
        SLogger.dbg("[NETW]", mSlotId, "update, mStatus: " + mStatus);
    }

    public byte getPublishMode() {
        return mPublishMode;
    }

    public void setPublishMode(byte publishMode) {
        mPublishMode = publishMode;
    }

    public long getCapability() {
        return mCapability;
    }

    /**
     * The full 64 bits are kept here and only split when the request frame is built.
     */
    public void setCapability(long capability) {
        mCapability = capability;
    }

    public String getProfileEtag() {
        return mProfileEtag;
    }

    public void setProfileEtag(String etag) {
        mProfileEtag = etag;
    }

    public byte[] getPidf() {
        return mPidf;
    }

    public void setPidf(byte[] pidf) {
        mPidf = pidf;
    }

    public byte getGZip() {
        return mGZip;
    }

    public void setGZip(byte gZip) {
        mGZip = gZip;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Writes mReqStatus, the byte in the response layout, while getStatus returns mStatus, which
     * only update sets.
     */
    public void setStatus(byte status) {
        this.mReqStatus = status;
    }

    public void setDelegateCapability(long capa) {
        mDelegateCapability = capa;
    }

    public long getDelegateCapability() {
        return mDelegateCapability;
    }
}
