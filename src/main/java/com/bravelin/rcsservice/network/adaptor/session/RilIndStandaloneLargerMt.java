/*
 * Parses the IM_STANDALONE_LARGER_MT chat indication. Its layout has a chat base section, a chat
 * indication section and a message id, then optional CMS, MSRP and geolocation sections, and ends
 * with copy control and an IM data size. update first checks three bits in the incoming data, and
 * those flags decide which optional sections generateRilIndFrame includes. It then reads every
 * entry in the exact order the frame declares, consuming the guard entries between sections and
 * building an MsrpInfo when MSRP data is present. Fields such as mContacts and mMsrpInfo are
 * inherited.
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
 * Unsolicited indication for IM_STANDALONE_LARGER_MT
 */
public class RilIndStandaloneLargerMt extends RilIndImChat {

    public RilIndStandaloneLargerMt(Context context, int slotId) {
        super(context, slotId);
        // Tags this parser with the shared chat RIL message id and the IM_STANDALONE_LARGER_MT
        // sub-id.
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_CHAT;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_IM_STANDALONE_LARGER_MT;
    }

    @Override
    public RilPayloadFormatSet generateRilIndFrame() {
        RilPayloadFormatSet formats =  new RilPayloadFormatSet(mSlotId);
        generateRilCommonFrame(formats);
        // [CHAT BASE MESSAGE]
        formats.addPayload("BitMask", 4, RilPayloadFormat.PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        formats.addPayload("ContentTransferEncoding", 1, RilPayloadFormat.PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        formats.addPayload("CharSet", 1, RilPayloadFormat.PayloadMode.VARIABLE, EncodingFormat.UTF8.getEncodingFormatString(), DataType.STRING);
        formats.addPayload("ContentType", 1, RilPayloadFormat.PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        formats.addPayload("NoOfParticipants", 2, RilPayloadFormat.PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
        formats.addPayload("FocusUri", 2, RilPayloadFormat.PayloadMode.VARIABLE, "", DataType.STRING);
        // Guard bytes separate the sections and are consumed with handleGuardUpdate in update.
        // Each guard added here needs a matching call there, or every later read shifts by one
        // entry.
        formats.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED, GUARD_VALUE, DataType.BYTE);
        // The participant list is kept as raw bytes in mContacts, and the count is read separately
        // from NoOfParticipants.
        formats.addPayload("Participant", 4, RilPayloadFormat.PayloadMode.VARIABLE, mContacts, DataType.BYTE_ARRAY);
        formats.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED, GUARD_VALUE, DataType.BYTE);
        // [CHAT INDICATION MESSAGE]
        formats.addPayload("ContributionId", 2, RilPayloadFormat.PayloadMode.VARIABLE, mIndContributionId, DataType.STRING);
        formats.addPayload("ConversationId", 2, RilPayloadFormat.PayloadMode.VARIABLE, mIndConversationId, DataType.STRING);
        formats.addPayload("InReplyToContributionId", 2, RilPayloadFormat.PayloadMode.VARIABLE, mIndInReplyToContributionId, DataType.STRING);
        formats.addPayload("Subject", 2, RilPayloadFormat.PayloadMode.VARIABLE, mIndSubject, DataType.STRING);
        formats.addPayload("DisplayName", 1, RilPayloadFormat.PayloadMode.VARIABLE, mIndDisplayName, DataType.STRING);
        formats.addPayload("Sender", 2, RilPayloadFormat.PayloadMode.VARIABLE, mIndSender, DataType.STRING);
        // The date and time info is a fixed 12-byte array and is stored unparsed.
        formats.addPayload("DateTimeInfo", 12, RilPayloadFormat.PayloadMode.FIXED, mIndDateTimeInfo, DataType.BYTE_ARRAY);
        formats.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED, GUARD_VALUE, DataType.BYTE);
        // [CMS INDICATION MESSAGE]
        if(mCmsEnableFlag) {
            formats = addCmsIndFrame(formats);
        }
        // [CHAT MESSAGE ID ]
        formats.addPayload("MessageId", 2, RilPayloadFormat.PayloadMode.VARIABLE, mMessageId, DataType.STRING);
        formats.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED, GUARD_VALUE, DataType.BYTE);
        // [ MSRP INFO ]
        if(mMsrpEnableFlag) {
            formats = addMsrpIndFrame(formats);
        }
        //[ GEOLOCATION DATA ]
        if(mGeoDataEnableFlag) {
            formats.addPayload("Geodata", 2, RilPayloadFormat.PayloadMode.VARIABLE, mGeoData, DataType.STRING);
        }
        // [ COPY CONTROL ]
        formats.addPayload("CopyControl", 1, RilPayloadFormat.PayloadMode.FIXED, mCopyControl, DataType.INTEGER);
        formats.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED, GUARD_VALUE, DataType.BYTE);
        // [ IM DATA SIZE ]
        formats.addPayload("IMDataSize", 2, RilPayloadFormat.PayloadMode.FIXED, mImDataSize, DataType.INTEGER);
        return formats;
    }

    @Override
    public void update(byte[] dataArray, int dataLength) {
        // Data Initialisation
        mCmsEnableFlag = bitMaskCheck(dataArray.clone(), dataLength, ChatBitMask.ChatBitMaskFlag.CMS_INFO_PRESENT);
        mMsrpEnableFlag = bitMaskCheck(dataArray.clone(), dataLength, ChatBitMask.ChatBitMaskFlag.MSRP_INFO_IN);
        mGeoDataEnableFlag = bitMaskCheck(dataArray.clone(), dataLength, ChatBitMask.ChatBitMaskFlag.GEO_LOCATION_MSG);
        // The iterator returned here is consumed one entry per read below, so the reads must keep
        // step with the layout.
        Iterator formatsIterator = getFormatList(dataArray, dataLength);
        // [CHAT BASE MESSAGE]
        mBitMask = handleIntegerTypeUpdate(formatsIterator);
        // The encoding, charset and content type values are mapped straight to their enums as they
        // are read.
        mContentTransferEncoding = EncodingType.getEnumByInt(handleIntegerTypeUpdate(formatsIterator));
        mCharSet = EncodingFormat.getEnumByString(handleStringTypeUpdate(formatsIterator));
        mContentType = ContentType.getEnumByInt(handleIntegerTypeUpdate(formatsIterator));
        mNoOfParticipants = handleIntegerTypeUpdate(formatsIterator);
        mFocusUri = handleStringTypeUpdate(formatsIterator);
        handleGuardUpdate(formatsIterator);
        mContacts = handleByteArrayTypeUpdate(formatsIterator);
        // This consumes the guard that closes the base section, after the participant bytes.
        handleGuardUpdate(formatsIterator);
        // [CHAT INDICATION]
        mIndContributionId = handleStringTypeUpdate(formatsIterator);
        mIndConversationId = handleStringTypeUpdate(formatsIterator);
        mIndInReplyToContributionId = handleStringTypeUpdate(formatsIterator);
        mIndSubject = handleStringTypeUpdate(formatsIterator);
        mIndDisplayName = handleStringTypeUpdate(formatsIterator);
        mIndSender = handleStringTypeUpdate(formatsIterator);
        mIndDateTimeInfo = handleByteArrayTypeUpdate(formatsIterator);
        // This consumes the guard that ends the chat indication section, after the 12-byte date
        // and time info.
        handleGuardUpdate(formatsIterator);
        //[CMS INDICATION]
        if(mCmsEnableFlag) {
            SLogger.dbg("[NETW]", mSlotId, "cmsEnableFlag is enabled, populating CMS payloads");
            // These six reads run only when the CMS section was added, which keeps the iterator
            // aligned with the layout.
            mFromUri = handleStringTypeUpdate(formatsIterator);
            mToUri = handleStringTypeUpdate(formatsIterator);
            mP_AssertedService = handleStringTypeUpdate(formatsIterator);
            mMessageBodySdp = handleStringTypeUpdate(formatsIterator);
            mMessageBodyCpim = handleStringTypeUpdate(formatsIterator);
            mMessageBodyResource = handleStringTypeUpdate(formatsIterator);

        }
        mMessageId = handleStringTypeUpdate(formatsIterator);
        handleGuardUpdate(formatsIterator);
        //[ MSRP INFO]
        if(mMsrpEnableFlag) {
            SLogger.dbg("[NETW]", mSlotId, "msrpEnabledFlag is enabled, populating Msrp payloads");
            // Eight MSRP values are read in sequence and combined into one MsrpInfo. When the flag
            // is false, mMsrpInfo is left unchanged from before.
            String path = handleStringTypeUpdate(formatsIterator);
            int port = handleIntegerTypeUpdate(formatsIterator);
            SetupType setup = SetupType.getEnum(handleIntegerTypeUpdate(formatsIterator));
            TransportType transportType = TransportType.getEnum(handleIntegerTypeUpdate(formatsIterator));
            MsrpIpType ipType = MsrpIpType.fromValue(handleIntegerTypeUpdate(formatsIterator));
            byte[] ipAddress = handleByteArrayTypeUpdate(formatsIterator);
            String cpimFromUri = handleStringTypeUpdate(formatsIterator);
            String cpimToUri = handleStringTypeUpdate(formatsIterator);
            mMsrpInfo = new MsrpInfo(mSlotId, path, port, setup, transportType, ipType, ipAddress, cpimFromUri, cpimToUri);
        }
        // [ GEOLOCATION DATA ]
        if(mGeoDataEnableFlag) {
            // The geolocation string is read only when its flag put the Geodata payload into the
            // layout.
            mGeoData = handleStringTypeUpdate(formatsIterator);
        }
        // [ COPY CONTROL ]
        mCopyControl = handleIntegerTypeUpdate(formatsIterator);
        handleGuardUpdate(formatsIterator);
        mImDataSize = handleIntegerTypeUpdate(formatsIterator);
    }


}
