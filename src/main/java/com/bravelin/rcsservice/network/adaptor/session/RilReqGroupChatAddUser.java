/*
 * Builds the RIL request that adds participants to a group chat and parses the reply into a
 * status. generateRilReqFrame lays out the common frame, the participant count, the packed
 * participant bytes, a guard byte and the request ID. update rebuilds the response layout, reads
 * the raw bytes against it, and keeps the integer that follows the common fields in mStatus.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;

public class RilReqGroupChatAddUser extends RilReqGroupChat {
    public RilReqGroupChatAddUser(int sessionID, Looper workerThreadLooper) {
        super(sessionID, workerThreadLooper);

        // Uses the same group-chat RIL message ID as the other group requests; only the RSM ID
        // marks this as an add-user request.
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_GROUP_CHAT;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_IM_GROUP_CHAT_ADD_USER;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet rilPayloadFormatSet) {
        resetAndGenerateRilCommonFrame(rilPayloadFormatSet);

        // The count and the byte array both come from mParticipants, so it must be non-null when
        // this runs.
        rilPayloadFormatSet.addPayload("mNoOfParticipants", 1,
                RilPayloadFormat.PayloadMode.FIXED, mParticipants.getNumberOfParticipants(),
                DataType.INTEGER);
        rilPayloadFormatSet.addPayload("mParticipants", 4,
                RilPayloadFormat.PayloadMode.VARIABLE, mParticipants.getParticipantsByteArray(),
                DataType.BYTE_ARRAY);

        rilPayloadFormatSet.addPayload("GUARDVALUE", 1,
                RilPayloadFormat.PayloadMode.FIXED,
                GUARD_VALUE, DataType.BYTE);

        rilPayloadFormatSet.addPayload("mRequestId", 1,
                RilPayloadFormat.PayloadMode.FIXED, mRequestId, DataType.INTEGER);
    }

    @Override
    protected void update(byte[] data, int length) {
        RilPayloadFormatSet rilPayloadFormatSet = new RilPayloadFormatSet(mSlotId);
        generateRilRespFrame(rilPayloadFormatSet);

        DataRcsReader dataRcsReader = new DataRcsReader(mSlotId, data, 0, length);
        HashSet<RilPayloadFormat> hashSet = rilPayloadFormatSet.getRilConvFormat();
        updateAll(dataRcsReader, hashSet);
        Iterator<RilPayloadFormat> itr = hashSet.iterator();

        // rilCommonFrameUpdate consumes the common fields and hands back the iterator, so
        // handleIntegerTypeUpdate reads the first field after them.
        itr = rilCommonFrameUpdate(itr);
        mStatus = handleIntegerTypeUpdate(itr);
    }
}
