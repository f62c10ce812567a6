/*
 * Builds the RIL request that sets a nickname in a group chat, sending only the fields whose
 * values are set.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

public class RilReqGroupChatNickname extends RilReqGroupChat {

    public RilReqGroupChatNickname(int sessionID, Looper workerThreadLooper) {
        super(sessionID, workerThreadLooper);

        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_GROUP_CHAT;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_IM_GROUP_CHAT_NICKNAME;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet rilPayloadFormatSet) {
        resetAndGenerateRilCommonFrame(rilPayloadFormatSet);

        // -1 marks an unset ID and null an unset nickname. An unset value is left out of the frame
        // rather than sent, so with all three unset only the common frame goes out.
        if (mSolAppSessionID != -1)
            rilPayloadFormatSet.addPayload("mAppSessionID", 2,
                    RilPayloadFormat.PayloadMode.FIXED, mSolAppSessionID, DataType.SHORT);

        if (mNickname != null)
            rilPayloadFormatSet.addPayload("mNickname", 1,
                    RilPayloadFormat.PayloadMode.VARIABLE, mNickname, DataType.STRING);

        // The request ID is optional here, unlike in the add-user and remove-user requests, which
        // always write it.
        if (mRequestId != -1)
            rilPayloadFormatSet.addPayload("mRequestId", 1,
                    RilPayloadFormat.PayloadMode.FIXED, mRequestId, DataType.INTEGER);

        return;
    }
}
