/*
 * Builds and parses the indication that reports the result of a standalone pager-mode send. update
 * reads status, SIP response code, message type, message id, conversation id, reason code and
 * reason text, then a guard byte. generateRilIndFrame writes the same layout in the same order. In
 * that frame, the response code, message type and reason code are fixed invalid constants rather
 * than the parsed values.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.datamodels.types.chat.MessageType;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.Iterator;

public class RilIndStandalonePagerRsp extends RilIndImChat {

    public RilIndStandalonePagerRsp(Context context, int slotId) {
        super(context, slotId);
        // Shares the chat message id with the other chat indications; the indication id is what
        // tells the response apart from the incoming message.
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_CHAT;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_IM_STANDALONE_PAGER_RSP;
    }

    @Override
    public RilPayloadFormatSet generateRilIndFrame() {
        RilPayloadFormatSet formSet = new RilPayloadFormatSet(mSlotId);
        generateRilCommonFrame(formSet);
        RilPayloadFormat.PayloadMode payloadMode = RilPayloadFormat.PayloadMode.FIXED;
        RilPayloadFormat.PayloadMode payloadModeVariable = RilPayloadFormat.PayloadMode.VARIABLE;
        // Widths and order here mirror the reads in update; both must change together.
        formSet.addPayload("mStatus", 1, payloadMode, mStatus, DataType.INTEGER);
        // Writes AIMS_RSC_STATUS_CODE_INVALID, not mSipStatusCode, so a parsed response code is
        // not carried into a rebuilt frame.
        formSet.addPayload("mSipResponseCode", 4,payloadMode,
                SipResponseCode.AIMS_RSC_STATUS_CODE_INVALID.getInt(), DataType.INTEGER);
        formSet.addPayload("mMessageType", 1, payloadMode, MessageType.INVALID.getInt(),
                DataType.INTEGER);
        formSet.addPayload("mMessageId", 2, payloadModeVariable, mMessageId, DataType.STRING);
        formSet.addPayload("mConversationId", 2, payloadModeVariable, mIndConversationId,
                DataType.STRING);
        formSet.addPayload("mReasonCode", 4, payloadMode,
                SipResponseCode.AIMS_RSC_STATUS_CODE_INVALID.getInt(), DataType.INTEGER);
        formSet.addPayload("mReason", 1, payloadModeVariable, mReasonText, DataType.STRING);
        formSet.addPayload("GUARD_VALUE", 1, payloadMode, GUARD_VALUE, DataType.BYTE);
        return formSet;
    }

    @Override
    public void update(byte[] input, int index) {
        Iterator<RilPayloadFormat> update = getFormatList(input, index);
        mStatus = handleIntegerTypeUpdate(update);
        // The raw integer is mapped to its SipResponseCode enum value, while the reason code below
        // is kept as a plain int.
        mSipStatusCode = SipResponseCode.getEnumByInt(handleIntegerTypeUpdate(update));
        mMessageType = MessageType.getEnumByInt(handleIntegerTypeUpdate(update));
        mMessageId = handleStringTypeUpdate(update);
        mIndConversationId = handleStringTypeUpdate(update);
        mReasonCode = handleIntegerTypeUpdate(update);
        mReasonText = handleStringTypeUpdate(update);
        // The closing guard is consumed so the iterator ends in step with the frame layout.
        handleGuardUpdate(update);
    }
}
