/*
 * Sends a presence notify status request that carries one status value, and parses the status
 * returned in the reply into the same field. mStatus starts at -1, and generateRilReqFrame leaves
 * the field out while it keeps that value. update overwrites mStatus with the reply's value, so
 * after a response getStatus returns the received status, not the one that was sent.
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

public class RilReqPresenceEabNotifyStatus extends SolicitedRcsMsg {
    private int mStatus;

    public RilReqPresenceEabNotifyStatus(int mainSlotId, Looper looper, int presenceLibRequestId) {
        super(mainSlotId, looper);
        mStatus = -1;

        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_PRESENCE;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_EAB_PRESENCE_NOTIFY_STATUS;
    }

    @Override
    public RilPayloadFormatSet getRilReqFormatSet() {
        return mSolRilReqFormatSet;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet rilPayloadFormatSet) {
        // Generate RIL common frame.
        resetAndGenerateRilCommonFrame(rilPayloadFormatSet);

        if(mStatus != -1) {
            // Declared with a one-byte size but the INTEGER data type; generateRilRespFrame
            // declares the same pair, so the two layouts stay symmetric.
            rilPayloadFormatSet.addPayload("mStatus", Byte.BYTES, RilPayloadFormat.PayloadMode.FIXED, mStatus, DataType.INTEGER);
        }
    }

    /**
     * The reply layout is the common frame followed by the single status entry; update parses
     * incoming bytes through it.
     */
    public void generateRilRespFrame(RilPayloadFormatSet rilPayloadFormatSet) {
        // Generate RIL common frame.
        resetAndGenerateRilCommonFrame(rilPayloadFormatSet);

        // Generate the mandatory/optional fields.
        rilPayloadFormatSet.addPayload("mStatus", Byte.BYTES, RilPayloadFormat.PayloadMode.FIXED, mStatus, DataType.INTEGER);
    }

    @Override
    protected void update(byte[] data, int endOfIndex) {
        RilPayloadFormatSet rilPayloadFormatSet = new RilPayloadFormatSet(mSlotId);
        generateRilRespFrame(rilPayloadFormatSet);
        DataRcsReader dataRcsReader = new DataRcsReader(mSlotId, data, 0, endOfIndex);
        HashSet rilConvFormat =  rilPayloadFormatSet.getRilConvFormat();
        updateAll(dataRcsReader, rilConvFormat);
        // The iterator starts after the common frame entries, so the next handle call yields the
        // status.
        Iterator iterator = rilCommonFrameUpdate(rilConvFormat.iterator());
        // Update mandatory/optional payloads
        mStatus = handleIntegerTypeUpdate(iterator);

        SLogger.dbg("[NETW]", mSlotId, "update, mStatus: " + mStatus);

    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Widens the byte into the int field. Because -1 is the unset marker, passing (byte) -1
     * removes the status from the next request frame.
     */
    public void setStatus(byte mStatus) {
        SLogger.dbg("[NETW]", mSlotId, "setStatus: "+mStatus);
        this.mStatus = mStatus;
    }

}
