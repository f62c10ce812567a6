/*
 * Parses the mobile-terminated chat and file transfer indication from the RIL chat channel into
 * the fields of RilIndImChat. update first tests four bit-mask flags on copies of the raw frame.
 * generateRilIndFrame, called through getFormatList, then builds a layout whose optional groups
 * appear only when the matching flag is set: CMS data, MSRP connection details, geolocation, and
 * the chatbot token and version. update walks the resulting iterator, assigning one field per
 * payload and stepping over guard bytes, so the layout and the read sequence must stay in
 * lockstep.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpIpType;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.ContentType;
import com.bravelin.rcsservice.datamodels.types.chat.EncodingFormat;
import com.bravelin.rcsservice.datamodels.types.chat.EncodingType;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.SetupType;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.TransportType;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.Iterator;

/**
 * RIL: IM (CHAT, File Transfer) MT
 */
public class RilIndImChatMt extends RilIndImChat {
    public RilPayloadFormatSet mRilIndFormatSet;

    public RilIndImChatMt(Context context, int slotId) {
        super(context, slotId);
        this.mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_CHAT;
        this.mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_IM_CHAT_MT;
    }

    @Override
    public RilPayloadFormatSet generateRilIndFrame() {
        RilPayloadFormatSet rilPayloadFormatSet = new RilPayloadFormatSet(mSlotId);

        generateRilCommonFrame(rilPayloadFormatSet);

        // The first six payloads are given constant values rather than the current fields. update
        // overwrites the corresponding fields with whatever the reads return.
        rilPayloadFormatSet.addPayload("BitMask", 4, RilPayloadFormat.PayloadMode.FIXED,
                Integer.MIN_VALUE, DataType.INTEGER);
        rilPayloadFormatSet.addPayload("ContentTransferEncoding", 1,
                RilPayloadFormat.PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        rilPayloadFormatSet.addPayload("CharSet", 1, RilPayloadFormat.PayloadMode.VARIABLE,
                EncodingFormat.UTF8.getEncodingFormatString(), DataType.STRING);
        rilPayloadFormatSet.addPayload("ContentType", 1, RilPayloadFormat.PayloadMode.FIXED,
                Integer.MIN_VALUE, DataType.INTEGER);
        rilPayloadFormatSet.addPayload("NoOfParticipants", 2, RilPayloadFormat.PayloadMode.FIXED,
                Integer.MIN_VALUE, DataType.INTEGER);
        rilPayloadFormatSet.addPayload("FocusUri", 2, RilPayloadFormat.PayloadMode.VARIABLE, "",
                DataType.STRING);
        // Guard byte payloads sit between groups. update consumes each one with handleGuardUpdate
        // and stores nothing, so every guard added here needs a matching call there.
        rilPayloadFormatSet.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED,
                GUARD_VALUE, DataType.BYTE);

        // Read back into mContacts as a raw byte array, with no per-participant decoding in this
        // class.
        rilPayloadFormatSet.addPayload("Participant", 4, RilPayloadFormat.PayloadMode.VARIABLE,
          mContacts, DataType.BYTE_ARRAY);
        rilPayloadFormatSet.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED,
          GUARD_VALUE, DataType.BYTE);

        rilPayloadFormatSet.addPayload("ContributionId", 2, RilPayloadFormat.PayloadMode.VARIABLE,
                mIndContributionId, DataType.STRING);
        rilPayloadFormatSet.addPayload("ConversationId", 2, RilPayloadFormat.PayloadMode.VARIABLE,
                mIndConversationId, DataType.STRING);
        rilPayloadFormatSet.addPayload("InReplyToContributionId", 2,
                RilPayloadFormat.PayloadMode.VARIABLE, mIndInReplyToContributionId,
                DataType.STRING);
        rilPayloadFormatSet.addPayload("Subject", 2, RilPayloadFormat.PayloadMode.VARIABLE,
                mIndSubject, DataType.STRING);
        rilPayloadFormatSet.addPayload("DisplayName", 1, RilPayloadFormat.PayloadMode.VARIABLE,
                mIndDisplayName, DataType.STRING);
        rilPayloadFormatSet.addPayload("Sender", 2, RilPayloadFormat.PayloadMode.VARIABLE,
                mIndSender, DataType.STRING);

        rilPayloadFormatSet.addPayload("DateTimeInfo", 12, RilPayloadFormat.PayloadMode.FIXED,
                mIndDateTimeInfo, DataType.BYTE_ARRAY);
        rilPayloadFormatSet.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED,
                GUARD_VALUE, DataType.BYTE);

        // The optional groups depend on flags that update computes before this method runs. For
        // example, with MSRP_INFO_IN set and CMS_INFO_PRESENT clear, the layout runs DateTimeInfo,
        // guard, MessageId, guard, then the MSRP group.
        if (mCmsEnableFlag) {
            rilPayloadFormatSet = addCmsIndFrame(rilPayloadFormatSet);
        }

        rilPayloadFormatSet.addPayload("MessageId", 2, RilPayloadFormat.PayloadMode.VARIABLE,
                mMessageId, DataType.STRING);
        rilPayloadFormatSet.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED,
                GUARD_VALUE, DataType.BYTE);

        if (mMsrpEnableFlag) {
            rilPayloadFormatSet = addMsrpIndFrame(rilPayloadFormatSet);
        }

        // Geolocation, copy control and referred-by follow the MSRP group. The chatbot pair is
        // included only under IS_CHATBOT, and a final guard always closes the layout.
        if (mGeoDataEnableFlag) {
            rilPayloadFormatSet.addPayload("mGeoData", 2, RilPayloadFormat.PayloadMode.VARIABLE,
              mGeoData, DataType.STRING);
        }

        rilPayloadFormatSet.addPayload("mCopyControl", 1, RilPayloadFormat.PayloadMode.FIXED,
          mCopyControl, DataType.INTEGER);
        rilPayloadFormatSet.addPayload("mReferredBy", 2, RilPayloadFormat.PayloadMode.VARIABLE,
          mReferredBy, DataType.STRING);
        if (mChatbotEnableFlag) {
            rilPayloadFormatSet.addPayload("mChatBotToken", 1, RilPayloadFormat.PayloadMode.FIXED,
                  mChatBotToken, DataType.INTEGER);
            rilPayloadFormatSet.addPayload("mChatBotVersion", 1, RilPayloadFormat.PayloadMode.FIXED,
                  mChatBotVersion, DataType.INTEGER);
        }
      rilPayloadFormatSet.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED,
              GUARD_VALUE, DataType.BYTE);

        return rilPayloadFormatSet;
    }

    @Override
    public void update(byte[] frame, int length) {
        // All four flags must be set before getFormatList, because the layout it builds branches
        // on them. Each check gets its own clone, so frame reaches getFormatList unchanged by
        // these checks.
        mCmsEnableFlag = bitMaskCheck(frame.clone(), length, ChatBitMask.ChatBitMaskFlag.CMS_INFO_PRESENT);
        mMsrpEnableFlag = bitMaskCheck(frame.clone(), length, ChatBitMask.ChatBitMaskFlag.MSRP_INFO_IN);
        mGeoDataEnableFlag = bitMaskCheck(frame.clone(), length, ChatBitMask.ChatBitMaskFlag.GEO_LOCATION_MSG);
        mChatbotEnableFlag = bitMaskCheck(frame.clone(), length, ChatBitMask.ChatBitMaskFlag.IS_CHATBOT);
        Iterator<RilPayloadFormat> itr = this.getFormatList(frame, length);
        // Reads start right after the common frame and follow the addPayload order. Numeric and
        // string codes are turned into enums through getEnumByInt and getEnumByString, so the enum
        // fields hold whatever those lookups return.
        mBitMask = handleIntegerTypeUpdate(itr);
        mContentTransferEncoding = EncodingType.getEnumByInt(handleIntegerTypeUpdate(itr));
        mCharSet = EncodingFormat.getEnumByString(handleStringTypeUpdate(itr));
        mContentType = ContentType.getEnumByInt(handleIntegerTypeUpdate(itr));
        mNoOfParticipants = handleIntegerTypeUpdate(itr);
        mFocusUri = handleStringTypeUpdate(itr);
        handleGuardUpdate(itr);
        mContacts = handleByteArrayTypeUpdate(itr);
        handleGuardUpdate(itr);
        mIndContributionId = handleStringTypeUpdate(itr);
        mIndConversationId = handleStringTypeUpdate(itr);
        mIndInReplyToContributionId = handleStringTypeUpdate(itr);
        mIndSubject = handleStringTypeUpdate(itr);
        mIndDisplayName = handleStringTypeUpdate(itr);
        mIndSender = handleStringTypeUpdate(itr);
        mIndDateTimeInfo = handleByteArrayTypeUpdate(itr);
        handleGuardUpdate(itr);

        // The six CMS strings fill the URI, service and message body fields, and their count and
        // order must match the entries addCmsIndFrame adds.
        if (mCmsEnableFlag) {
            SLogger.dbg("[NETW]", mSlotId, "cmsEnableFlag is enabled, populating CMS payloads");
            mFromUri = handleStringTypeUpdate(itr);
            mToUri = handleStringTypeUpdate(itr);
            mP_AssertedService = handleStringTypeUpdate(itr);
            mMessageBodySdp = handleStringTypeUpdate(itr);
            mMessageBodyCpim = handleStringTypeUpdate(itr);
            mMessageBodyResource = handleStringTypeUpdate(itr);
        }

        mMessageId = handleStringTypeUpdate(itr);
        handleGuardUpdate(itr);
        if (mMsrpEnableFlag) {
            SLogger.dbg("[NETW]", mSlotId, "msrpEnableFlag is enabled, populating Msrp payloads");
            // Eight MSRP values are read in order and passed to a new MsrpInfo: path, port,
            // setup, transport, IP type, IP address, CPIM From and To URI. Their count and order
            // must match addMsrpIndFrame.
            String path = handleStringTypeUpdate(itr);
            int port = handleIntegerTypeUpdate(itr);
            SetupType setupType = SetupType.getEnum(handleIntegerTypeUpdate(itr));
            TransportType transportType = TransportType.getEnum(handleIntegerTypeUpdate(itr));
            MsrpIpType ipType = MsrpIpType.fromValue(handleIntegerTypeUpdate(itr));
            byte[] ipAddress = handleByteArrayTypeUpdate(itr);
            String cpimFromUri = handleStringTypeUpdate(itr);
            String cpimToUri = handleStringTypeUpdate(itr);
            mMsrpInfo = new MsrpInfo(mSlotId, path, port, setupType, transportType, ipType,
                    ipAddress, cpimFromUri, cpimToUri);
        }

        if (mGeoDataEnableFlag) {
            mGeoData = handleStringTypeUpdate(itr);
        }
        // Copy control and referred-by are read on every frame. Without the chatbot flag,
        // mChatBotToken and mChatBotVersion keep their earlier values.
        mCopyControl = handleIntegerTypeUpdate(itr);
        mReferredBy = handleStringTypeUpdate(itr);
        if (mChatbotEnableFlag) {
            mChatBotToken = handleIntegerTypeUpdate(itr);
            mChatBotVersion = handleIntegerTypeUpdate(itr);
        }
        // Consumes the closing guard, so the walk ends at the last payload generateRilIndFrame
        // added.
        handleGuardUpdate(itr);
    }

    @Override
    public int getBitMask() {
        // Overrides the base getter only to log the mask before returning it.
        SLogger.dbg("[NETW]", mSlotId, "getBitMask: " + mBitMask);
        return mBitMask;

    }
}
