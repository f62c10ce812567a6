package com.bravelin.rcsservice.network.adaptor.simio;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.SolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.io.IOException;
import java.util.Arrays;

/**
 * Solicited RIL message for RILC_REQ_IMS_SIM_IO. The request carries command, file, path, P1 to
 * P3, data, PIN2 and AID fields. The reply is two status bytes, a length and that many response
 * bytes.
 */
public class RilReqSimIo extends SolicitedRcsMsg {

	// SOLICITED RIL Data

	private int mMessageId;
	private int mCommand;
	private int mAppType;
	private int mFileId;
	private int mPathLen;
	private byte[] mPath;
	private int mP1;
	private int mP2;
	private int mP3;
	private int mDataLen;
	private byte[] mData;
	private int mPin2Len;
	private byte[] mPin2;
	private int mAidLen;
	private byte[] mAid;

	// Response data
	private int mResponseSW1;
    private int mResponseSW2;
    private int mResponseLen;
    private byte[] mResponse;
    
    @Override
    public RilPayloadFormatSet getRilReqFormatSet() {
        return mSolRilReqFormatSet;
    }

    public RilReqSimIo(int slotId, Looper looper) {
        super(slotId, looper);

        mSolRilRcmId = RilMessageId.RILC_REQ_IMS_SIM_IO;
        mSolRcsRsmId = RcsRsmId.UNKNOWN;
    }

	@Override
	public void generateRilReqFrame(RilPayloadFormatSet formatSet) {

        formatSet.reset();
        // Every field has a fixed declared size, 303 in all. Path 12, Data 255, Pin2 8 and Aid 16
        // are fixed slots, and the real length of each goes in the length field just before it.
        // FileId and DataLen are the only numbers of size 2.
        formatSet.addPayload("Command", 1, PayloadMode.FIXED, mCommand, DataType.INTEGER);
        formatSet.addPayload("AppType", 1, PayloadMode.FIXED, mAppType, DataType.INTEGER);
        formatSet.addPayload("FileId", 2, PayloadMode.FIXED, mFileId, DataType.INTEGER);
        formatSet.addPayload("PathLen", 1, PayloadMode.FIXED, mPathLen, DataType.INTEGER);
        formatSet.addPayload("Path", 12, PayloadMode.FIXED, mPath, DataType.BYTE_ARRAY);
        formatSet.addPayload("P1", 1, PayloadMode.FIXED, mP1, DataType.INTEGER);
        formatSet.addPayload("P2", 1, PayloadMode.FIXED, mP2, DataType.INTEGER);
        formatSet.addPayload("P3", 1, PayloadMode.FIXED, mP3, DataType.INTEGER);
        formatSet.addPayload("DataLen", 2, PayloadMode.FIXED, mDataLen, DataType.INTEGER);
        formatSet.addPayload("Data", 255, PayloadMode.FIXED, mData, DataType.BYTE_ARRAY);
        formatSet.addPayload("Pin2Len", 1, PayloadMode.FIXED, mPin2Len, DataType.INTEGER);
        formatSet.addPayload("Pin2", 8, PayloadMode.FIXED, mPin2, DataType.BYTE_ARRAY);
        formatSet.addPayload("AidLen", 1, PayloadMode.FIXED, mAidLen, DataType.INTEGER);
        formatSet.addPayload("Aid", 16, PayloadMode.FIXED, mAid, DataType.BYTE_ARRAY);
	}

	/**
	 * Allocates a fresh zeroed mResponse of responseLen, so any earlier response array is dropped
	 * as soon as this runs.
	 */
	public void generateRilRespFrame(RilPayloadFormatSet formatSet, int responseLen) {
        formatSet.reset();
        formatSet.addPayload("ResponseSW1", 1, PayloadMode.FIXED, mResponseSW1, DataType.BYTE);
        formatSet.addPayload("ResponseSW2", 1, PayloadMode.FIXED, mResponseSW2, DataType.BYTE);
        formatSet.addPayload("ResponseLen", 2, PayloadMode.FIXED, mResponseLen, DataType.SHORT);
        mResponse = new byte[responseLen];
        formatSet.addPayload("Response", responseLen, PayloadMode.VARIABLE_NO_LENGTH,  mResponse, DataType.BYTE_ARRAY);
    }

    @Override
    protected void update(byte[] payload, int len) {
        final byte[] rawData = payload.clone();
        // simSize only sizes the response frame. The values below are read straight from the
        // reader, not through that frame.
        final int simSize = simResponseLengthCheck(rawData, len);

        RilPayloadFormatSet formatSet = new RilPayloadFormatSet(mSlotId);
        generateRilRespFrame(formatSet, simSize);

        // Unlike the other requests, the reply is read from the original payload with its full len
        // and no short-to-byte conversion.
        DataReader dataReader = new DataRcsReader(mSlotId, payload, 0, len);
        try {
            // Read order is SW1 and SW2 at one byte each, then a 2-byte length, then that many
            // bytes. With len 10, the 4-byte header leaves 6 bytes, so a ResponseLen of 6 takes
            // the rest.
            mResponseSW1 = dataReader.getByteAsInt();
            mResponseSW2 = dataReader.getByteAsInt();
            mResponseLen = dataReader.getShortAsInt();

            // The count comes from the reply itself, not from simSize or len. If this read throws,
            // mResponse stays the zeroed array from generateRilRespFrame and the SW fields keep
            // the values just read.
            mResponse = dataReader.getBytes(mResponseLen);

            SLogger.dbg("[NETW]", mSlotId, "SW1: " + mResponseSW1 + ", SW2: " + mResponseSW2 +  ", ResponseLen: " + mResponseLen + ", RES: " + Arrays.toString(mResponse));

        } catch (IOException e) {
            // The failure is only logged, and update returns normally.
            SLogger.dbg("[NETW]", mSlotId, "Exception while update SIM_IO", e);
        }

    }

    @Override
    public String toString() {
        return "command: " + mCommand +
                ", app-type: " + mAppType +
                ", file-id: " + mFileId +
                ", path-len: " + mPathLen +
                ", path: " + Arrays.toString(mPath) +
                ", p1: " + mP1 +
                ", p2: " + mP2 +
                ", p3: " + mP3 +
                ", data-len: " + mDataLen +
                ", data: " + Arrays.toString(mData) +
                ", pin2-len: " + mPin2Len +
                ", pin2: " + Arrays.toString(mPin2) +
                ", aid-len: " + mAidLen +
                ", aid: " + Arrays.toString(mAid);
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
	 * @return the mCommand
	 */
	public int getCommand() {
		return mCommand;
	}

	/**
	 * @param mCommand
	 *            the mCommand to set
	 */
	public void setCommand(int mCommand) {
		this.mCommand = mCommand;
	}

	/**
	 * @return the mAppType
	 */
	public int getAppType() {
		return mAppType;
	}

	/**
	 * @param mAppType
	 *            the mAppType to set
	 */
	public void setAppType(int mAppType) {
		this.mAppType = mAppType;
	}

	/**
	 * @return the mFileId
	 */
	public int getFileId() {
		return mFileId;
	}

	/**
	 * @param mFileId
	 *            the mFileId to set
	 */
	public void setFileId(int mFileId) {
		this.mFileId = mFileId;
	}

	/**
	 * @return the mPathLen
	 */
	public int getPathLen() {
		return mPathLen;
	}

	/**
	 * @param mPathLen
	 *            the mPathLen to set
	 */
	public void setPathLen(int mPathLen) {
		this.mPathLen = mPathLen;
	}

	/**
	 * @return the mPath
	 */
	public byte[] getPath() {
		return mPath;
	}

	/**
	 * @param mPath
	 *            the mPath to set
	 */
	public void setPath(byte[] mPath) {
		this.mPath = mPath;
	}

	/**
	 * @return the mP1
	 */
	public int getP1() {
		return mP1;
	}

	/**
	 * @param mP1
	 *            the mP1 to set
	 */
	public void setP1(int mP1) {
		this.mP1 = mP1;
	}

	/**
	 * @return the mP2
	 */
	public int getP2() {
		return mP2;
	}

	/**
	 * @param mP2
	 *            the mP2 to set
	 */
	public void setP2(int mP2) {
		this.mP2 = mP2;
	}

	/**
	 * @return the mP3
	 */
	public int getP3() {
		return mP3;
	}

	/**
	 * @param mP3
	 *            the mP3 to set
	 */
	public void setP3(int mP3) {
		this.mP3 = mP3;
	}

	/**
	 * @return the mDataLen
	 */
	public int getDataLen() {
		return mDataLen;
	}

	/**
	 * @param mDataLen
	 *            the mDataLen to set
	 */
	public void setDataLen(int mDataLen) {
		this.mDataLen = mDataLen;
	}

	/**
	 * @return the mData
	 */
	public byte[] getData() {
		return mData;
	}

	/**
	 * @param mData
	 *            the mData to set
	 */
	public void setData(byte[] mData) {
		this.mData = mData;
	}

	/**
	 * @return the mPin2Len
	 */
	public int getPin2Len() {
		return mPin2Len;
	}

	/**
	 * @param mPin2Len
	 *            the mPin2Len to set
	 */
	public void setPin2Len(int mPin2Len) {
		this.mPin2Len = mPin2Len;
	}

	/**
	 * @return the mPin2
	 */
	public byte[] getPin2() {
		return mPin2;
	}

	/**
	 * @param mPin2
	 *            the mPin2 to set
	 */
	public void setPin2(byte[] mPin2) {
		this.mPin2 = mPin2;
	}

	/**
	 * @return the mAidLen
	 */
	public int getAidLen() {
		return mAidLen;
	}

	/**
	 * @param mAidLen
	 *            the mAidLen to set
	 */
	public void setAidLen(int mAidLen) {
		this.mAidLen = mAidLen;
	}

	/**
	 * @return the mAid
	 */
	public byte[] getAid() {
		return mAid;
	}

	/**
	 * @param mAid
	 *            the mAid to set
	 */
	public void setAid(byte[] mAid) {
		this.mAid = mAid;
	}

	/**
	 * The SW values and the response stay at their defaults until update has parsed a reply.
	 */
	public int getResponseSW1() {
		return this.mResponseSW1;
	}

	public int getResponseSW2() {
		return this.mResponseSW2;
	}

	public byte[] getResponse() {
		return this.mResponse;
	}

}
