/*
 * Builds the RIL request that sends an instant chat message, laying out one long frame from
 * inherited fields. The fields go in a fixed sequence: the bit mask and content encoding, then
 * participants and conversation identifiers, then sender and date data, then the MSRP transport
 * block, then the optional geolocation and chatbot fields. Guard bytes separate the groups, and
 * the message data size comes last. The bit mask is written as a field and is also decoded through
 * ChatBitMask to decide which optional fields appear.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

public class RilReqImChat extends RilReqChatBase {
    public RilReqImChat(int sessionID, Looper workerThreadLooper) {
        super(sessionID, workerThreadLooper);

        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_CHAT;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_IM_CHAT;
    }

    @Override
    public void generateRilReqFrame(com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet rilPayloadFormatSet) {

        resetAndGenerateRilCommonFrame(rilPayloadFormatSet);


        // mBitMask is written first and is decoded again below to pick the geolocation and chatbot
        // fields, so the value sent and the fields present always come from the same mask.
        rilPayloadFormatSet.addPayload("mBitMask", 4, RilPayloadFormat.PayloadMode.FIXED, mBitMask, DataType.INTEGER);

        // Encoding, charset and content type are read through getters on their objects, so each of
        // those objects must be non-null when this runs.
        rilPayloadFormatSet.addPayload("mContentTransferEncoding", 1, RilPayloadFormat.PayloadMode.FIXED, mReqChatContentTransferEncoding.getInt(), DataType.INTEGER);
        rilPayloadFormatSet.addPayload("mCharSet", 1, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatCharSet.getEncodingFormatString(), DataType.STRING);

        rilPayloadFormatSet.addPayload("mContentType", 1, RilPayloadFormat.PayloadMode.FIXED, mReqChatContentType.getInt(), DataType.INTEGER);
        rilPayloadFormatSet.addPayload("mNoOfParticipants", 2, RilPayloadFormat.PayloadMode.FIXED, mReqChatNoOfParticipants, DataType.INTEGER);
        rilPayloadFormatSet.addPayload("mFocusUri", 2, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatFocusUri, DataType.STRING);

        // Guard bytes surround the participant byte array here. Later guard bytes close the sender
        // and date block, separate the message ID from the MSRP block, and end the frame before
        // the data size.
        rilPayloadFormatSet.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED, GUARD_VALUE, DataType.BYTE);

        rilPayloadFormatSet.addPayload("mParticipant", 4, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatParticipantList.getParticipantsByteArray(), DataType.BYTE_ARRAY);

        rilPayloadFormatSet.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED, GUARD_VALUE, DataType.BYTE);

        rilPayloadFormatSet.addPayload("mContributionId", 2, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatContributionId, DataType.STRING);
        rilPayloadFormatSet.addPayload("mConversationId", 2, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatConversationId, DataType.STRING);
        rilPayloadFormatSet.addPayload("mInReplyToContributionId", 2, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatInReplyToContributionId, DataType.STRING);

        rilPayloadFormatSet.addPayload("mSubject", 2, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatSubject, DataType.STRING);
        rilPayloadFormatSet.addPayload("mMyDisplayName", 1, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatMyDisplayName, DataType.STRING);
        rilPayloadFormatSet.addPayload("mSender", 2, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatSender, DataType.STRING);

        // mReqChatDateTimeInfo is a byte array placed in a FIXED slot of width 12.
        rilPayloadFormatSet.addPayload("mDateTimeInfo", 12, RilPayloadFormat.PayloadMode.FIXED, mReqChatDateTimeInfo, DataType.BYTE_ARRAY);
        rilPayloadFormatSet.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED, GUARD_VALUE, DataType.BYTE);

        rilPayloadFormatSet.addPayload("mMessageId", 2, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatMessageId, DataType.STRING);

        rilPayloadFormatSet.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED, GUARD_VALUE, DataType.BYTE);
        // Unlike the MT response, this code does not check mReqChatMsrpInfo for null, so it must
        // be set before the frame is built. Each getter's value goes straight into its own field.
        rilPayloadFormatSet.addPayload("mMsrpPathUri", 2, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatMsrpInfo.getMsrpPathUri(), DataType.STRING);

        rilPayloadFormatSet.addPayload("mMsrpPort", 2, RilPayloadFormat.PayloadMode.FIXED, mReqChatMsrpInfo.getMsrpPort(), DataType.INTEGER);

        rilPayloadFormatSet.addPayload("mSetupValue", 1, RilPayloadFormat.PayloadMode.FIXED, mReqChatMsrpInfo.getSetupType().getValue(), DataType.INTEGER);
        rilPayloadFormatSet.addPayload("mTransportType", 1, RilPayloadFormat.PayloadMode.FIXED, mReqChatMsrpInfo.getTransportType().getValue(), DataType.INTEGER);
        rilPayloadFormatSet.addPayload("mMsrpIpType", 1, RilPayloadFormat.PayloadMode.FIXED, mReqChatMsrpInfo.getMsrpIpType().getValue(), DataType.INTEGER);

        rilPayloadFormatSet.addPayload("mIpAddress", 16, RilPayloadFormat.PayloadMode.FIXED, mReqChatMsrpInfo.getNAFormatIpAddress(), DataType.BYTE_ARRAY);
        rilPayloadFormatSet.addPayload("mCpimFromUri", 1, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatMsrpInfo.getCpimFromUri(), DataType.STRING);
        rilPayloadFormatSet.addPayload("mCpimToUri", 1, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatMsrpInfo.getCpimToUri(), DataType.STRING);

        ChatBitMask chatBitMask = new ChatBitMask(mSlotId, mBitMask);

        // Both branches add the same field, so mGeoData is present when geo data is set or when
        // the GEO_LOCATION_MSG flag is on. With the data null and the flag off, the field is left
        // out. With the flag on but the data null, a null string is passed.
        if(mReqChatGeoData != null){
            rilPayloadFormatSet.addPayload("mGeoData", 2, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatGeoData, DataType.STRING);
        }else if(chatBitMask.contains(ChatBitMask.ChatBitMaskFlag.GEO_LOCATION_MSG)){
            rilPayloadFormatSet.addPayload("mGeoData", 2, RilPayloadFormat.PayloadMode.VARIABLE, mReqChatGeoData, DataType.STRING);
        }

        rilPayloadFormatSet.addPayload("mCopyControl", 1, RilPayloadFormat.PayloadMode.FIXED, mReqChatCopyControl, DataType.INTEGER);

        // The chatbot token and version appear only when the ONE_ONE_CHATBOT flag is set in
        // mBitMask.
        if(chatBitMask.contains(ChatBitMask.ChatBitMaskFlag.ONE_ONE_CHATBOT)) {
            rilPayloadFormatSet.addPayload("mChatBotToken", 1, RilPayloadFormat.PayloadMode.FIXED, mReqChatChatBotToken, DataType.INTEGER);
            rilPayloadFormatSet.addPayload("mChatBotVersion", 1, RilPayloadFormat.PayloadMode.FIXED, mReqChatChatBotVersion, DataType.INTEGER);
        }

        rilPayloadFormatSet.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED, GUARD_VALUE, DataType.BYTE);

        // mImDataSize is the last field, written after the closing guard byte.
        rilPayloadFormatSet.addPayload("mImDataSize", 2, RilPayloadFormat.PayloadMode.FIXED, mImDataSize, DataType.INTEGER);

         return;
    }
}
