/*
 * Builds the RIL request that removes participants from a group chat and reads the reply status.
 * Callers pass the participants to remove through setRemoteCallNumber and may set the request ID.
 * generateRilReqFrame then packs them with the common frame, a guard byte and the ID. update
 * parses the response into mStatus after skipping the common fields.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;

public class RilReqGroupChatRemoveUser extends RilReqGroupChat {
    /**
     * Holds the participants to remove. It stays null until setRemoteCallNumber runs, and
     * generateRilReqFrame dereferences it, so building the frame before then throws a
     * NullPointerException.
     */
    private IParticipantList mRemoteCallNo;

    public RilReqGroupChatRemoveUser(int sessionID, Looper workerThreadLooper) {
        super(sessionID, workerThreadLooper);

        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_GROUP_CHAT;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_IM_GROUP_CHAT_REMOVE_USER;

    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet rilPayloadFormatSet) {
        resetAndGenerateRilCommonFrame(rilPayloadFormatSet);

        // Same layout as the add-user request, but the count and bytes come from the list given to
        // setRemoteCallNumber instead of mParticipants.
        rilPayloadFormatSet.addPayload("mNoOfParticipants", 1, RilPayloadFormat.PayloadMode.FIXED, mRemoteCallNo.getNumberOfParticipants(), DataType.INTEGER);
        rilPayloadFormatSet.addPayload("mRemoteCallNo", 4, RilPayloadFormat.PayloadMode.VARIABLE, mRemoteCallNo.getParticipantsByteArray(), DataType.BYTE_ARRAY);

        rilPayloadFormatSet.addPayload("GUARDVALUE", 1, RilPayloadFormat.PayloadMode.FIXED, GUARD_VALUE, DataType.BYTE);
        rilPayloadFormatSet.addPayload("mRequestId", 1, RilPayloadFormat.PayloadMode.FIXED, mRequestId, DataType.INTEGER);
    }

    public void setRemoteCallNumber(IParticipantList list){
        mRemoteCallNo = list;
    }

    public void setRequestId(int reqId){
        mRequestId = reqId;
    }

    public int getRequestId(){
        return mRequestId;
    }

    @Override
    protected void update(byte[] data, int length) {
        RilPayloadFormatSet rilPayloadFormatSet = new RilPayloadFormatSet(mSlotId);
        generateRilRespFrame(rilPayloadFormatSet);

        DataRcsReader dataRcsReader = new DataRcsReader(mSlotId, data, 0, length);
        HashSet<RilPayloadFormat> hashSet = rilPayloadFormatSet.getRilConvFormat();
        updateAll(dataRcsReader, hashSet);
        Iterator<RilPayloadFormat> itr = hashSet.iterator();

        // The iterator returned after the common fields is reused, so the status is taken from the
        // next field.
        itr = rilCommonFrameUpdate(itr);
        mStatus = handleIntegerTypeUpdate(itr);
    }
}
