/*
 * Builds the solicited RIL request that asks for a GBA authentication context for one SIM slot,
 * and decodes its reply. Callers set the request fields, then generateRilReqFrame lays them out as
 * fixed-width payload entries. When update receives a reply, it converts the raw buffer, reads it
 * against the layout from generateRilRespFrame, and copies the values into the response fields
 * behind the getters. Request and response values are kept in separate fields, so decoding a reply
 * leaves the sent values unchanged.
 */
package com.bravelin.rcsservice.network.adaptor.simio;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.SolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public class RilReqGetGbaContext extends SolicitedRcsMsg {

	// SOLICITED RIL Data
	private int mMessageId;
	/**
	 * Request values come only from the setters, and generateRilReqFrame writes them in
	 * declaration order.
	 */
	private int mAuthType;
	private int mGbaType;
	private int mGbaTag;
	private int mData1Length;
	private byte[] mData1;
	private int mData2Length;
	private byte[] mData2;

	/**
	 * Only update fills these fields. Until a reply has been decoded, the ints stay 0 and
	 * mResponseData1 stays null.
	 */
	private int mResponseResult;
	private int mResponseAuthType;
	private int mResponseGbaType;
	private int mResponseGbaTag;
	private int mResponseData1Length;
	private byte[] mResponseData1;
 
    @Override
    public RilPayloadFormatSet getRilReqFormatSet() {
        return mSolRilReqFormatSet;
    }

    public RilReqGetGbaContext(int slotId, Looper looper) {
        super(slotId, looper);

        // Tags this message with the GBA auth request id. The RCS response id is left UNKNOWN.
        mSolRilRcmId = RilMessageId.RILC_REQ_IMS_GET_GBA_AUTH;
        mSolRcsRsmId = RcsRsmId.UNKNOWN;
    }

	@Override
	public void generateRilReqFrame(RilPayloadFormatSet formatSet) {
        // Clearing the set first lets a reused format set start empty, so entries from an earlier
        // frame are not carried along.
        formatSet.reset();
        formatSet.addPayload("AuthType", 1, PayloadMode.FIXED, mAuthType, DataType.INTEGER);
        formatSet.addPayload("GbaType", 1, PayloadMode.FIXED, mGbaType, DataType.INTEGER);
        formatSet.addPayload("GbaTag", 1, PayloadMode.FIXED, mGbaTag, DataType.INTEGER);
        formatSet.addPayload("Data1Length", 1, PayloadMode.FIXED, mData1Length, DataType.INTEGER);
        // Data1 always takes a 255-wide fixed slot, whatever mData1Length says. Data2 below is
        // laid out the same way.
        formatSet.addPayload("Data1", 255, PayloadMode.FIXED, mData1, DataType.BYTE_ARRAY);
        formatSet.addPayload("Data2Length", 1, PayloadMode.FIXED, mData2Length, DataType.INTEGER);
        formatSet.addPayload("Data2", 255, PayloadMode.FIXED, mData2, DataType.BYTE_ARRAY);	
	}

    // Response layout: result, auth type, GBA type, GBA tag, data1 length, data1
    public void generateRilRespFrame(RilPayloadFormatSet formatSet) {
        formatSet.reset();
        formatSet.addPayload("ResponseResult", 1, PayloadMode.FIXED,  mResponseResult , DataType.BYTE);
        formatSet.addPayload("ResponseAuthType", 1, PayloadMode.FIXED,  mResponseAuthType , DataType.BYTE);
        formatSet.addPayload("ResponseGbaType", 1, PayloadMode.FIXED,  mResponseGbaType , DataType.BYTE);
        formatSet.addPayload("ResponseGbaTag", 1, PayloadMode.FIXED,  mResponseGbaTag , DataType.BYTE);
        formatSet.addPayload("ResponseData1Length", 1, PayloadMode.FIXED,  mResponseData1Length , DataType.BYTE);
        // This is the only variable-mode entry, so its decoded size can differ from the declared
        // 255. The five single-byte fields before it are fixed.
        formatSet.addPayload("Response", 255, PayloadMode.VARIABLE,  mResponseData1 , DataType.BYTE_ARRAY);
    }

    @Override
    protected void update(byte[] payload, int length) {
        SLogger.dbg("[NETW]", mSlotId, "[DevProv.RilReqGetGbaContext]" + "update: " + mSolRcsRsmId);

        RilPayloadFormatSet formatSet = new RilPayloadFormatSet(mSlotId);

        // The conversion runs on a copy, so the caller's payload array is not the one passed on.
        byte[] finalPayload = payload.clone();
        finalPayload = convertShortArrayToByteArray(finalPayload, length);

        // Halving matches the short-to-byte conversion above. For example, a length of 12 gives
        // finalLen 6 bytes for the reader.
        int finalLen = length / 2;
        generateRilRespFrame(formatSet);

        DataRcsReader dataReader = new DataRcsReader(mSlotId, finalPayload, 0, finalLen);
        HashSet readSet;
        // readSet is the response layout just built by generateRilRespFrame, so that call must
        // come before this one.
        readSet = formatSet.getRilConvFormat();

        // Read all raw data in one TLV
        updateAll(dataReader, readSet);

        // Use cached data for tlv and better revealing class member attribute(s)
        Iterator iterator = readSet.iterator();

        // Each handle call takes the next entry from the iterator. These six calls must therefore
        // stay in the same order as the entries added in generateRilRespFrame, or values land in
        // the wrong fields.
        mResponseResult = handleByteTypeUpdate(iterator);
        mResponseAuthType = handleByteTypeUpdate(iterator);
        mResponseGbaType = handleByteTypeUpdate(iterator);
        mResponseGbaTag = handleByteTypeUpdate(iterator);
        mResponseData1Length = handleByteTypeUpdate(iterator);
        mResponseData1 = handleByteArrayTypeUpdate(iterator);
 
    }

    @Override
    public String toString() {
        // Only the request fields appear here, so this string shows nothing of a decoded reply.
        return "auth-type: " + mAuthType +
                ", gba-type: " + mGbaType +
                ", gba-tag: " + mGbaTag +
                ", data1-length: " + mData1Length +
                ", data1: " + Arrays.toString(mData1) +
                ", data2-length: " + mData2Length +
                ", data2: " + Arrays.toString(mData2);
    }

	/**
	 * @return the mMessageId
	 */
	public int getMessageId() {
		return mMessageId;
	}

	/**
	 * @param mMessageId
	 *            the mMessageId to set
	 */
	public void setMessageId(int mMessageId) {
		this.mMessageId = mMessageId;
	}

	/**
	 * @return the mAuthType
	 */
	public int getAuthType() {
		return mAuthType;
	}

	/**
	 * @param mAuthType
	 *            the mAuthType to set
	 */
	public void setAuthType(int mAuthType) {
		this.mAuthType = mAuthType;
	}

	/**
	 * @return the mGbaType
	 */
	public int getGbaType() {
		return mGbaType;
	}

	/**
	 * @param mGbaType
	 *            the mGbaType to set
	 */
	public void setGbaType(int mGbaType) {
		this.mGbaType = mGbaType;
	}

	/**
	 * @return the mGbaTag
	 */
	public int getGbaTag() {
		return mGbaTag;
	}

	/**
	 * @param mGbaTag
	 *            the mGbaTag to set
	 */
	public void setGbaTag(int mGbaTag) {
		this.mGbaTag = mGbaTag;
	}

	/**
	 * @return the mData1Length
	 */
	public int getData1Length() {
		return mData1Length;
	}

	/**
	 * @param mData1Length
	 *            the mData1Length to set
	 */
	public void setData1Length(int mData1Length) {
		this.mData1Length = mData1Length;
	}

	/**
	 * @return the mData1
	 */
	public byte[] getData1() {
		return mData1;
	}

	/**
	 * @param mData1
	 *            the mData1 to set
	 */
	public void setData1(byte[] mData1) {
		this.mData1 = mData1;
	}

	/**
	 * @return the mData2Length
	 */
	public int getData2Length() {
		return mData2Length;
	}

	/**
	 * @param mData2Length
	 *            the mData2Length to set
	 */
	public void setData2Length(int mData2Length) {
		this.mData2Length = mData2Length;
	}

	/**
	 * @return the mData2
	 */
	public byte[] getData2() {
		return mData2;
	}

	/**
	 * @param mData2
	 *            the mData2 to set
	 */
	public void setData2(byte[] mData2) {
		this.mData2 = mData2;
	}

	/**
	 * @return the mResponseData1Length
	 */
	public int getResponseDataLength() {
		// This is the length byte as read from the reply, not the size of the array that
		// getResponseData returns.
		return this.mResponseData1Length;
	}

	/**
	 * @return the mResponseData1
	 */
	public byte[] getResponseData() {
		return this.mResponseData1;
	}
	
	/**
	 * Returns the result byte from the last decoded reply, or 0 if update has not run.
	 */
	public int getResponseResult(){
	    return this.mResponseResult;
	}
	
	public int getResponseGbaTag(){
	    return this.mResponseGbaTag; 
	}

}
