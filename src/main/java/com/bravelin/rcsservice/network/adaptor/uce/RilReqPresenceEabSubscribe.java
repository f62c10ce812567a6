/*
 * Builds the request bytes for an EAB presence subscribe and parses its one-byte status reply.
 * getBytes creates a new payload set and stores it as the inherited request set. It then adds the
 * common frame and any header field not left at -1, and appends the body and nickname through one
 * of two options picked by mDataEncodeFlag. The finished set is written out with getByteAll, and
 * update reads a reply through its own response layout into mStatus.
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
import com.bravelin.rcsservice.util.dataio.DataRcsWriter;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;

public class RilReqPresenceEabSubscribe extends SolicitedRcsMsg {
    /**
     * Same value as UceAdaptor.DataFormat.EABC_CONTACT_INFO.
     */
    @SuppressWarnings("unused")
    private final byte RCSSH_EABC_CONTACT_INFO  = 0;
    private byte  mType                         = -1;           //sol
    private byte  mGZip                         = -1;           //sol
    private byte  mDataEncodeFlag               = -1;           //sol
    private short mDataFormat                   = -1;           //sol
    private byte[] mBody                        = null;         //sol
    /**
     * Sent after the body in both options, even when null.
     */
    private String nickName                     = null;         //sol
    private int mStatus;                                        //resp

    /**
     * Uses the same RIL message ID as the profile-set request; only the RcsRsmId differs.
     */
    public RilReqPresenceEabSubscribe(int slotIndex, Looper rcsLooper, int tag) {
        super(slotIndex, rcsLooper);
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_PRESENCE;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_EAB_PRESENCE_SUBSCRIBE;
    }

    @Override
    public RilPayloadFormatSet getRilReqFormatSet() {
        return mSolRilReqFormatSet;
    }

    //Interface Generate functions
    // Fields still at -1 are left out of the frame.
    @Override
    public void generateRilReqFrame(RilPayloadFormatSet payloadSet) {
        resetAndGenerateRilCommonFrame(payloadSet);
        if (mType != -1) {
            payloadSet.addPayload("mType", 1, RilPayloadFormat.PayloadMode.FIXED,
                    mType, DataType.BYTE);
        }
        if (mGZip != -1) {
            payloadSet.addPayload("mGZip", 1, RilPayloadFormat.PayloadMode.FIXED,
                    mGZip, DataType.BYTE);
        }
        if (mDataEncodeFlag != -1) {
            payloadSet.addPayload("mDataEncodeFlag", 1, RilPayloadFormat.PayloadMode.FIXED,
                    mDataEncodeFlag, DataType.BYTE);
        }
        if (mDataFormat != -1) {
            payloadSet.addPayload("mDataFormat", 2, RilPayloadFormat.PayloadMode.FIXED,
                    mDataFormat, DataType.SHORT);
        }
    }

    // Option #1 : used when mDataEncodeFlag is 0, the body goes with its own length
    public void generateRilReqOption1Frame(RilPayloadFormatSet payloadSet) {
        SLogger.dbg("[NETW]", mSlotId, "generateRilReqOption1Frame");
        // With a null body only the nickname is added; otherwise the size is the array's own
        // length, so a 40-byte body is added with size 40.
        if (mBody != null) {
            payloadSet.addPayload("mBody",
            mBody.length, RilPayloadFormat.PayloadMode.VARIABLE_NO_LENGTH,
            mBody, DataType.BYTE_ARRAY);
        }
        payloadSet.addPayload("nickName", 1, RilPayloadFormat.PayloadMode.VARIABLE,
                nickName, DataType.STRING);
    }

    // Option #2 : the body goes with the given length
    public void generateRilReqOption2Frame(RilPayloadFormatSet payloadSet,
        int bodyLen) {
        SLogger.dbg("[NETW]", mSlotId, "generateRilReqOption2Frame");
        // The size is the caller's bodyLen rather than the array length; getBytes passes
        // mDataFormat here.
        if (mBody != null) {
            payloadSet.addPayloadWithLength("mBody",
            bodyLen, RilPayloadFormat.PayloadMode.VARIABLE_NO_LENGTH,
            mBody, DataType.BYTE_ARRAY);
        }
        payloadSet.addPayload("nickName", 1, RilPayloadFormat.PayloadMode.VARIABLE,
                nickName, DataType.STRING);
    }

    @Override
    public byte[] getBytes() {
        RilPayloadFormatSet rilPayloadFormatSet = new RilPayloadFormatSet(mSlotId);
        // Stored in the inherited field so getRilReqFormatSet returns this set afterwards, and the
        // option methods below write into the same set.
        mSolRilReqFormatSet = rilPayloadFormatSet;

        generateRilReqFrame(rilPayloadFormatSet);
        SLogger.dbg("[NETW]", mSlotId, "mDataEncodeFlag: " + mDataEncodeFlag);
        // Only an explicit 0 picks option 1; any other value, including the unset -1, takes option
        // 2 with mDataFormat as the length. For example, after setBodyLen(120) with the flag at 1,
        // the header carries 120 in its 2-byte field and the body is added with length 120.
        if (mDataEncodeFlag == 0) {
            generateRilReqOption1Frame(mSolRilReqFormatSet);
        } else {
            generateRilReqOption2Frame(mSolRilReqFormatSet, mDataFormat);
        }

        DataRcsWriter writer = new DataRcsWriter();
        HashSet rcspayloadSet = mSolRilReqFormatSet.getRilConvFormat();
        // The length is read only after both the header and body parts are in the set, and is
        // passed to getByteAll together with the entries.
        int actualLen = mSolRilReqFormatSet.getActualLength();
        return getByteAll(writer, rcspayloadSet, actualLen).toByteArray();
    }

    public void generateRilRespFrame(RilPayloadFormatSet payloadSet) {
        // Reply template of the common frame plus one status byte; mStatus is placed in that byte
        // slot, which update then reads into.
        resetAndGenerateRilCommonFrame(payloadSet);
        payloadSet.addPayload("mStatus", 1, RilPayloadFormat.PayloadMode.FIXED,
            mStatus, DataType.BYTE);
    }

    @Override
    protected void update(byte[] rawBuf, int length) {
        RilPayloadFormatSet rilPayloadFormatSet = new RilPayloadFormatSet(mSlotId);
        generateRilRespFrame(rilPayloadFormatSet);
        DataRcsReader reader = new DataRcsReader(mSlotId, rawBuf, 0, length);
        HashSet rcspayloadSet = rilPayloadFormatSet.getRilConvFormat();
        updateAll(reader, rcspayloadSet);

        Iterator iterator = rcspayloadSet.iterator();
        // mStatus is then overwritten with the integer handleIntegerTypeUpdate makes of what
        // rilCommonFrameUpdate returns for the filled template.
        mStatus = handleIntegerTypeUpdate(rilCommonFrameUpdate(iterator));
        SLogger.dbg("[NETW]", mSlotId, "update, mStatus: " + mStatus);
    }

    public byte getType() {
        return mType;
    }

    public void setType(byte type) {
        this.mType = type;
    }

    public byte getGZip() {
        return mGZip;
    }

    public void setGZip(byte gZip) {
        mGZip = gZip;
    }

    public byte getDataEncodeFlag() {
        return mDataEncodeFlag;
    }

    public void setDataEncodeFlag(byte dataEncodeFlag) {
        mDataEncodeFlag = dataEncodeFlag;
    }

    public short getDataFormat() {
        return mDataFormat;
    }

    public void setDataFormat(short dataFormat) {
        mDataFormat = dataFormat;
    }

    /**
     * Stores the length in mDataFormat, so the same value is sent in the header's 2-byte field and
     * used as the body length for option 2.
     */
    public void setBodyLen(short pidfLen) {
        setDataFormat(pidfLen);
    }

    public byte[] getBody() {
        return mBody;
    }

    public void setBody(byte[] body) {
        mBody = body;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * The byte is widened to int, so values above 127 become negative.
     */
    public void setStatus(byte status) {
        this.mStatus = status;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
