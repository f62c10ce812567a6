/*
 * Builds the outgoing standalone pager message request. After the common frame it writes encoding,
 * recipients, identifiers, sender, timestamp, message body and optional extras in a fixed order,
 * split by guard bytes. Most values come from base chat fields; only the body is held here, set by
 * setIMData. mBitMask shapes the tail of the frame: when it carries the STANDALONE_CHATBOT flag,
 * two chatbot bytes are appended at the end. All base fields read here, such as the participant
 * list, char set and content type, must be set before generateRilReqFrame.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

/**
 * Used for composing MO Standalone Pager(SMS-alternative)message RIL request.
 */
public class RilReqStandalonePager extends RilReqChatBase {
    private String mIMData;

    public RilReqStandalonePager(int slotId, Looper looper) {
        super(slotId, looper);
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_CHAT;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_IM_STANDALONE_PAGER;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet payloadSet) {
        resetAndGenerateRilCommonFrame(payloadSet);
        payloadSet.addPayload("mBitMask", 4, PayloadMode.FIXED, mBitMask, DataType.INTEGER);
        payloadSet.addPayload("mContentTransferEncoding", 1, PayloadMode.FIXED,
                mReqChatContentTransferEncoding.getInt(), DataType.INTEGER);
        payloadSet.addPayload("mCharSet", 1, PayloadMode.VARIABLE,
                mReqChatCharSet.getEncodingFormatString(), DataType.STRING);
        payloadSet.addPayload("mContentType", 1, PayloadMode.FIXED,
                mReqChatContentType.getInt(), DataType.INTEGER);
        // The participant count goes first as a 2-byte value. The participant bytes follow after
        // the next guard byte, with 4 as their size argument.
        payloadSet.addPayload("mParticipantList", 2, PayloadMode.FIXED,
                mReqChatParticipantList.getNumberOfParticipants(), DataType.INTEGER);
        payloadSet.addPayload("mFocusUri", 2, PayloadMode.VARIABLE,
                mReqChatFocusUri, DataType.STRING);
        payloadSet.addPayload("GUARD_VALUE", 1, PayloadMode.FIXED,
                GUARD_VALUE, DataType.BYTE);
        payloadSet.addPayload("mParticipantList", 4, PayloadMode.VARIABLE,
                mReqChatParticipantList.getParticipantsByteArray(),
                DataType.BYTE_ARRAY);
        payloadSet.addPayload("GUARD_VALUE", 1, PayloadMode.FIXED,
                GUARD_VALUE, DataType.BYTE);
        payloadSet.addPayload("mContributionId", 2, PayloadMode.VARIABLE,
                mReqChatContributionId, DataType.STRING);
        payloadSet.addPayload("mConversationId", 2, PayloadMode.VARIABLE,
                mReqChatConversationId, DataType.STRING);
        payloadSet.addPayload("mInReplyToContributionId", 2, PayloadMode.VARIABLE,
                mReqChatInReplyToContributionId, DataType.STRING);
        payloadSet.addPayload("mSubject", 2, PayloadMode.VARIABLE, mReqChatSubject,
                DataType.STRING);
        payloadSet.addPayload("mDisplayName", 1, PayloadMode.VARIABLE, mReqChatDisplayName,
                DataType.STRING);
        payloadSet.addPayload("mSender", 2, PayloadMode.VARIABLE, mReqChatSender,
                DataType.STRING);
        // The timestamp is a fixed 12-byte field, followed by a guard byte before the message id
        // and body.
        payloadSet.addPayload("mDateTimeInfo", 12, PayloadMode.FIXED, mReqChatDateTimeInfo,
                DataType.BYTE_ARRAY);
        payloadSet.addPayload("GUARD_VALUE", 1, PayloadMode.FIXED,
                GUARD_VALUE, DataType.BYTE);
        payloadSet.addPayload("mMessageId", 2, PayloadMode.VARIABLE, mReqChatMessageId,
                DataType.STRING);
        payloadSet.addPayload("mIMData", 2, PayloadMode.VARIABLE, mIMData, DataType.STRING);
        payloadSet.addPayload("GUARD_VALUE", 1, PayloadMode.FIXED,
                GUARD_VALUE, DataType.BYTE);
        // Geo data is written only when present, so without it the copy-control byte comes right
        // after the guard byte.
        if (mReqChatGeoData != null) {
            payloadSet.addPayload("mGeoData", 2, PayloadMode.VARIABLE,
                    mReqChatGeoData, DataType.STRING);
        }
        payloadSet.addPayload("mCopyControl", 1, PayloadMode.FIXED, mReqChatCopyControl,
                DataType.INTEGER);

        // The bitmask is wrapped in ChatBitMask to test the STANDALONE_CHATBOT flag. Without the
        // flag the frame ends at the copy-control byte; with it, the token and version bytes
        // follow.
        ChatBitMask chatBitMask = new ChatBitMask(mSlotId, mBitMask);
        if (chatBitMask.contains(ChatBitMask.ChatBitMaskFlag.STANDALONE_CHATBOT)) {
            payloadSet.addPayload("mChatBotToken", 1, PayloadMode.FIXED, mReqChatChatBotToken,
                    DataType.INTEGER);
            payloadSet.addPayload("mChatBotVersion", 1, PayloadMode.FIXED, mReqChatChatBotVersion,
                    DataType.INTEGER);
        }
    }

    /**
     * Logs the full body at debug level before storing it. It is sent as the mIMData field right
     * after the message id.
     */
    public void setIMData(String imData) {
        SLogger.dbg("[NETW]", mSlotId, "setIMData: " + imData);
        mIMData = imData;
    }


}
