/*
 * Builds the request that answers an incoming standalone pager chat message, sent under the ids
 * set in the constructor. Callers fill status, SIP response code and message type through the
 * setters. generateRilReqFrame then writes the common base-class frame and appends these values,
 * together with the message, conversation and reason fields held by the base class, ending with a
 * guard byte.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.datamodels.types.chat.MessageType;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;

public class RilReqStandalonePagerMtRsp extends RilReqChatBase {

    /**
     * Stays -1 until setStatusCode is called, so a frame built without it carries -1.
     */
    private int mStatusCode = -1;
    private SipResponseCode mSipResponseCode;
    private MessageType mMessageType;

    public RilReqStandalonePagerMtRsp(int slot, Looper looper) {
        super(slot, looper);
        // These two ids select which request this is, for the inherited sending code.
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_CHAT;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_IM_STANDALONE_PAGER_MT_RSP;
    }

    public void setStatusCode(int statusCode) {
        SLogger.dbg("[NETW]", Integer.valueOf(mSlotId), "setStatusCode: " + statusCode);
        mStatusCode = statusCode;
    }

    public void setSipResponseCode(SipResponseCode sipResponseCode) {
        mSipResponseCode = sipResponseCode;
    }

    public void setMessageType(MessageType messageType) {
        SLogger.dbg("[NETW]", Integer.valueOf(mSlotId), "setMessageType: " + messageType);
        mMessageType = messageType;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet baseFrame) {
        // The shared header from the base class is rebuilt first, before the fields specific to
        // this response are added.
        resetAndGenerateRilCommonFrame(baseFrame);

        baseFrame.addPayload("mStatusCode", 1, RilPayloadFormat.PayloadMode.FIXED,
                mStatusCode, DataType.INTEGER);
        // getInt is called here without a null check, so setSipResponseCode and setMessageType
        // must be called before this method or it throws a NullPointerException.
        baseFrame.addPayload("mResponseCode", 4, RilPayloadFormat.PayloadMode.FIXED,
                mSipResponseCode.getInt(), DataType.INTEGER);
        baseFrame.addPayload("mMessageType", 1, RilPayloadFormat.PayloadMode.FIXED,
                mMessageType.getInt(), DataType.INTEGER);

        // The id, reason code and text fields come from base-class state, not from this class's
        // setters.
        baseFrame.addPayload("mMessageId", 2, RilPayloadFormat.PayloadMode.VARIABLE,
                mReqChatMessageId, DataType.STRING);
        baseFrame.addPayload("mConversationId", 2, RilPayloadFormat.PayloadMode.VARIABLE,
                mReqChatConversationId, DataType.STRING);

        baseFrame.addPayload("mReasonCode", 4, RilPayloadFormat.PayloadMode.FIXED,
                mReqChatReasonCode.getInt(), DataType.INTEGER);
        baseFrame.addPayload("mReasonText", 1, RilPayloadFormat.PayloadMode.VARIABLE,
                mReqChatReasonText, DataType.STRING);
        // Trailing guard byte closing the frame
        baseFrame.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED,
                GUARD_VALUE, DataType.BYTE);
    }
}
