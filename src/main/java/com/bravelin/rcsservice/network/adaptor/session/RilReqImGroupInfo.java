/*
 * Builds the RIL request for group chat information and defines the layout expected for its
 * response.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

public class RilReqImGroupInfo extends RilReqChatBase {
    public RilReqImGroupInfo(int sessionID, Looper workerThreadLooper) {
        super(sessionID, workerThreadLooper);

        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_GROUP_CHAT;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_IM_GROUP_INFO;
    }

    @Override
    public void generateRilReqFrame(com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet rilPayloadFormatSet) {
        resetAndGenerateRilCommonFrame(rilPayloadFormatSet);
        // The focus URI is sent only when it is set; when it is null the request is the common
        // frame alone.
        if(mReqChatFocusUri != null){
            rilPayloadFormatSet.addPayload("mFocusUri", 2, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatFocusUri, DataType.STRING);
        }
        return;
    }

    /**
     * Overrides the response layout: the common frame followed by a status field of width 4.
     */
    @Override
    public void generateRilRespFrame(com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet rilPayloadFormatSet) {

        resetAndGenerateRilCommonFrame(rilPayloadFormatSet);

        // -1 marks an unset status. The field is added only when mReqChatStatus already holds
        // another value at the time this layout is built.
        if(mReqChatStatus != -1) {
            rilPayloadFormatSet.addPayload("mStatus", 4, RilPayloadFormat.PayloadMode.FIXED, mReqChatStatus, DataType.INTEGER);
        }
    }
}
