/*
 * Builds the RIL request that changes a group chat's subject, leaving out the subject or request
 * ID when either is unset.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

public class RilReqGroupChatSubject extends RilReqGroupChat {
    public RilReqGroupChatSubject(int sessionID, Looper workerThreadLooper) {
        super(sessionID, workerThreadLooper);

        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_GROUP_CHAT;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_IM_GROUP_CHAT_SUBJECT;
    }

    @Override
    public void generateRilReqFrame(com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet rilPayloadFormatSet) {
        resetAndGenerateRilCommonFrame(rilPayloadFormatSet);
        // A null subject is omitted, so the frame then carries only the common fields and, if set,
        // the request ID.
        if (mSubject != null)
            rilPayloadFormatSet.addPayload("mSubject", 1, RilPayloadFormat.PayloadMode.VARIABLE, mSubject, DataType.STRING);

        // -1 marks an unset request ID. For example, with mRequestId at -1 and mSubject non-null,
        // the frame ends after the subject.
        if (mRequestId != -1)
            rilPayloadFormatSet.addPayload("mRequestId", 1, RilPayloadFormat.PayloadMode.FIXED, mRequestId, DataType.INTEGER);
        return;
    }
}
