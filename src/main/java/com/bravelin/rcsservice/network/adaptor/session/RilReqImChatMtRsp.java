/*
 * Builds the RIL request that answers an incoming chat invitation. It carries the bit mask, the
 * status, the response and reason codes, descriptive strings and, when present, the MSRP transport
 * details. One guard byte closes the string block and another closes the frame; the MSRP block
 * sits between them only if mReqChatMsrpInfo is set.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

public class RilReqImChatMtRsp extends RilReqChatBase {
    public RilReqImChatMtRsp(int sessionID, Looper workerThreadLooper) {
        super(sessionID, workerThreadLooper);

        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_CHAT;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_IM_CHAT_MT_RSP;
    }

    @Override
    public void generateRilReqFrame(com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet rilPayloadFormatSet) {
        resetAndGenerateRilCommonFrame(rilPayloadFormatSet);

        rilPayloadFormatSet.addPayload("mBitMask", 4, RilPayloadFormat.PayloadMode.FIXED, mBitMask, DataType.INTEGER);
        // The status and both codes are written as integers. The codes are unwrapped with getInt,
        // so their objects must be non-null.
        rilPayloadFormatSet.addPayload("mStatus", 1, RilPayloadFormat.PayloadMode.FIXED, mReqChatStatus, DataType.INTEGER);

        rilPayloadFormatSet.addPayload("mResponseCode", 4, RilPayloadFormat.PayloadMode.FIXED, mReqChatResponseCode.getInt(), DataType.INTEGER);
        rilPayloadFormatSet.addPayload("mReasonCode", 4, RilPayloadFormat.PayloadMode.FIXED, mReqChatReasonCode.getInt(), DataType.INTEGER);

        // Unlike the MSRP block, these four strings are added whatever their value, with no null
        // test.
        rilPayloadFormatSet.addPayload("mWarningCode", 1, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatWarningCode, DataType.STRING);
        rilPayloadFormatSet.addPayload("mFocusUri", 2, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatFocusUri, DataType.STRING);
        rilPayloadFormatSet.addPayload("mDisplayName", 1, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatDisplayName, DataType.STRING);
        rilPayloadFormatSet.addPayload("mReasonText", 1, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatReasonText, DataType.STRING);
        rilPayloadFormatSet.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED, GUARD_VALUE, DataType.BYTE);

        // When no MSRP info is set, the two guard bytes end up next to each other. When it is set,
        // its fields follow the same order as in the outgoing chat request, so both frames share
        // one layout for this block.
        if(mReqChatMsrpInfo != null){
            rilPayloadFormatSet.addPayload("mMsrpPathUri", 2, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatMsrpInfo.getMsrpPathUri(), DataType.STRING);
            rilPayloadFormatSet.addPayload("mMsrpPort", 2, RilPayloadFormat.PayloadMode.FIXED, mReqChatMsrpInfo.getMsrpPort(), DataType.INTEGER);

            rilPayloadFormatSet.addPayload("mSetupValue", 1, RilPayloadFormat.PayloadMode.FIXED, mReqChatMsrpInfo.getSetupType().getValue(), DataType.INTEGER);
            rilPayloadFormatSet.addPayload("mTransportType", 1, RilPayloadFormat.PayloadMode.FIXED, mReqChatMsrpInfo.getTransportType().getValue(), DataType.INTEGER);
            rilPayloadFormatSet.addPayload("mMsrpIpType", 1, RilPayloadFormat.PayloadMode.FIXED, mReqChatMsrpInfo.getMsrpIpType().getValue(), DataType.INTEGER);

            // The address comes from getNAFormatIpAddress as a byte array in a FIXED slot of width
            // 16.
            rilPayloadFormatSet.addPayload("mIpAddress", 16, RilPayloadFormat.PayloadMode.FIXED, mReqChatMsrpInfo.getNAFormatIpAddress(), DataType.BYTE_ARRAY);
            rilPayloadFormatSet.addPayload("mCpimFromUri", 1, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatMsrpInfo.getCpimFromUri(), DataType.STRING);
            rilPayloadFormatSet.addPayload("mCpimToUri", 1, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatMsrpInfo.getCpimToUri(), DataType.STRING);
        }

        // This closing guard byte is written whether or not the MSRP block was added.
        rilPayloadFormatSet.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED, GUARD_VALUE, DataType.BYTE);

        return;
    }
}
