/*
 * Builds an ISIM authentication request for the radio layer and reads back its response. Callers
 * set either a raw payload or the auth type, length and data before the frame is generated.
 * generateRilReqFrame writes the raw payload as the whole frame when one is set, and otherwise
 * writes the three typed fields in order. update converts the raw reply and stores it as the auth
 * response only when the request used a raw payload.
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
import com.bravelin.rcsservice.util.dataio.DataReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.io.IOException;
import java.util.Arrays;

public class RilReqGetIsimAuth extends SolicitedRcsMsg {

    private int mMessageId;
    /**
     * When non-null, this replaces the typed fields in the outgoing frame and is also the
     * condition for update to keep the response.
     */
    private byte[] mPayload;
    private int mReqAuthType;
    /**
     * Sent as a single byte, independently of mAuth.length; the cast keeps only the low 8 bits, so
     * 300 is sent as 44.
     */
    private int mAuthLen;
    private byte[] mAuth;
    private byte[] mRes;
    private byte[] mAuthRsp;
    int mResAuthType;

    @Override
    public RilPayloadFormatSet getRilReqFormatSet() {
        return mSolRilReqFormatSet;
    }

    public RilReqGetIsimAuth(int slotId, Looper looper) {
        super(slotId, looper);
        mSolRilRcmId = RilMessageId.RILC_REQ_IMS_SIM_AUTH;
        mSolRcsRsmId = RcsRsmId.UNKNOWN;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet formatSet) {
        // Starts from an empty format set so a repeated build does not append to an earlier frame.
        formatSet.reset();

        // The raw payload takes precedence, and mReqAuthType, mAuthLen and mAuth are then ignored.
        if(mPayload!=null) {
            SLogger.dbg("[NETW]", this.mSlotId, "PAYLOAD: "+Arrays.toString(mPayload));
            //Payload
            formatSet.addPayload("Payload", mPayload.length, PayloadMode.VARIABLE_NO_LENGTH, mPayload, DataType.BYTE_ARRAY);
        }
        else {
            // In this branch mAuth must already be set, because its length is read; a null mAuth
            // throws NullPointerException.
            SLogger.dbg("[NETW]", this.mSlotId, "AUTH_TYPE: " + mReqAuthType + ", AUTH_REQ_LEN: " + mAuthLen
                    + ", AUTH_REQ: " + Arrays.toString(mAuth));
            //1st payload out of three: auth type (1 byte)
            formatSet.addPayload("AuthType", 1, PayloadMode.FIXED, (byte) mReqAuthType, DataType.BYTE);
            //2nd payload out of three: auth length (1 byte)
            formatSet.addPayload("AuthLen", 1, PayloadMode.FIXED, (byte) mAuthLen, DataType.BYTE);
            //3rd payload out of three: auth data (byte array)
            formatSet.addPayload("Auth", mAuth.length, PayloadMode.VARIABLE_NO_LENGTH, mAuth, DataType.BYTE_ARRAY);
        }
    }

    @Override
    protected void update(byte[] rawData, int length) {
        byte[] payload;
        // rawData is cloned before conversion, so the caller's buffer is left untouched.
        payload = convertShortArrayToByteArray(rawData.clone(), length);
        // Typed requests leave mAuthRsp unchanged here, which is null if it was never set.
        if (mPayload != null) {
            // The reader covers length/2 bytes of the converted array, so a length of 16 yields an
            // 8-byte response.
            DataReader drcsData = new DataRcsReader(mSlotId, payload, 0, length/2);
            try {
                mAuthRsp = drcsData.getBytes(length/2);
                SLogger.dbg("[NETW]", this.mSlotId, "AUTH RESP: "+Arrays.toString(mAuthRsp));
            } catch (IOException e) {
                // On a read failure only a debug line is logged, and mAuthRsp keeps its earlier
                // value.
                SLogger.dbg("[NETW]", this.mSlotId, "Exception while update AKA", e);
            }
        }
    }

    @Override
    public String toString(){
        StringBuilder srvcStr = new StringBuilder();
        srvcStr.append("auth: "+ Arrays.toString(mAuth));

        return srvcStr.toString();
    }

    public void setMessageId(int messageId){
        mMessageId = messageId;
    }
    public int getMessageId(){
        return mMessageId;
    }

    public byte[] getAuth(){
        return mAuth;
    }

    public void setAuth(byte[] auth){
        mAuth = auth;
    }

    public void setReqAuthType(int authType) {
        mReqAuthType = authType;
    }

    public void setAuthLen(int authLen) {
        mAuthLen = authLen;
    }

    public void setPayload(byte[] payload) { mPayload = payload; }

    /**
     * This stays null until update succeeds for a raw-payload request.
     */
    public byte[] getAuthRsp() {
        return mAuthRsp;
    }
}
