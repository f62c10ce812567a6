/*
 * Builds the RIL request for the group chat list, adding each optional field only when it is set.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

public class RilReqImGroupList extends RilReqChatBase {
    public RilReqImGroupList(int sessionID, Looper workerThreadLooper) {
        super(sessionID, workerThreadLooper);

        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_GROUP_CHAT;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_IM_GROUP_LIST;
    }

    @Override
    public void generateRilReqFrame(com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet rilPayloadFormatSet) {

        resetAndGenerateRilCommonFrame(rilPayloadFormatSet);

        // -1 marks each of these fields as unset. For example, with only mReqChatVersion set, the
        // frame holds the common fields and the version field of width 4, and nothing else.
        if(mSolAppSessionID != -1) {
            rilPayloadFormatSet.addPayload("mAppSessionID", 2, RilPayloadFormat.PayloadMode.FIXED, mSolAppSessionID, DataType.SHORT);
        }

        if(mReqChatVersion != -1){
            rilPayloadFormatSet.addPayload("mVersion", 4, RilPayloadFormat.PayloadMode.FIXED, mReqChatVersion, DataType.INTEGER);
        }

        // Unlike the version, mReqChatIncrease is written as a BYTE of width 1, and the app
        // session ID above as a SHORT.
        if(mReqChatIncrease != -1){
            rilPayloadFormatSet.addPayload("mIncrease", 1, RilPayloadFormat.PayloadMode.FIXED, mReqChatIncrease, DataType.BYTE);
        }
        return;
    }
}
