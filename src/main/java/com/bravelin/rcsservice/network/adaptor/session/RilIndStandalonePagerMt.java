/*
 * Builds and parses the radio-layer indication for an incoming standalone pager-mode chat message.
 * update reads the fields in a fixed order from the byte input through one shared iterator. Before
 * reading, it checks bitmask flags to learn whether the CMS, geo-location and chatbot sections are
 * present. generateRilIndFrame writes the same layout back out in the same order, using those same
 * flags. The message body is kept both as raw bytes and as text, decoded as ISO-8859-1 or UTF-8
 * depending on the received charset.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.ContentType;
import com.bravelin.rcsservice.datamodels.types.chat.EncodingFormat;
import com.bravelin.rcsservice.datamodels.types.chat.EncodingType;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;

public class RilIndStandalonePagerMt extends RilIndImChat {
    /**
     * Set by update from the CMS_INFO_PRESENT bit; false on a new object, so a frame built before
     * any update has no CMS section.
     */
    private boolean cmsEnableFlag = false;
    /**
     * Decoded text of the body; null until update has run.
     */
    private String mIMData;
    /**
     * Raw body bytes as received; generateRilIndFrame writes these, not the decoded mIMData.
     */
    private byte[] mIMDataByteArray;

    public RilIndStandalonePagerMt(Context context, int slotId) {
        super(context, slotId);
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_CHAT;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_IM_STANDALONE_PAGER_MT;
    }

    @Override
    public RilPayloadFormatSet generateRilIndFrame() {
        RilPayloadFormatSet formSet = new RilPayloadFormatSet(mSlotId);
        // The common header goes in first, so every field below follows it in the frame.
        generateRilCommonFrame(formSet);
        RilPayloadFormat.PayloadMode fixed = RilPayloadFormat.PayloadMode.FIXED;
        RilPayloadFormat.PayloadMode variable = RilPayloadFormat.PayloadMode.VARIABLE;
        // Field order and widths here must match the reads in update one for one; changing one
        // side alone shifts every later field.
        formSet.addPayload("mBitMask", 4, fixed, mBitMask, DataType.INTEGER);
        // Transfer encoding, charset and content type are written as the constants NONE, UTF8 and
        // TEXT_PLAIN, not as the parsed values, so a frame rebuilt after parsing an ISO-8859
        // message still declares UTF8.
        formSet.addPayload("mContentTransferEncoding", 1, fixed, EncodingType.NONE.getInt(), DataType.INTEGER);
        formSet.addPayload("mCharSet", 1, variable, EncodingFormat.UTF8.getEncodingFormatString(), DataType.STRING);
        formSet.addPayload("mContentType", 1, fixed, ContentType.TEXT_PLAIN.getInt(), DataType.INTEGER);
        formSet.addPayload("mNoOfParticipants", 2, fixed, mNoOfParticipants, DataType.INTEGER);
        formSet.addPayload("mFocusUri", 2, variable, mFocusUri, DataType.STRING);
        // Guard bytes separate the groups of fields and are written again after the participants
        // and after the date-time info.
        formSet.addPayload("GUARD_VALUE", 1, fixed, GUARD_VALUE, DataType.BYTE);
        formSet.addPayload("mParticipant", 4, variable, mContacts, DataType.BYTE_ARRAY);
        formSet.addPayload("GUARD_VALUE", 1, fixed, GUARD_VALUE, DataType.BYTE);
        formSet.addPayload("mContributionId", 2, variable, mIndContributionId, DataType.STRING);
        formSet.addPayload("mConversationId", 2, variable, mIndConversationId, DataType.STRING);
        formSet.addPayload("mInReplyToContributionId", 2, variable, mIndInReplyToContributionId, DataType.STRING);
        formSet.addPayload("mSubject", 2, variable, mIndSubject, DataType.STRING);
        formSet.addPayload("mDisplayName", 1, variable, mIndDisplayName, DataType.STRING);
        formSet.addPayload("mSender", 2, variable, mIndSender, DataType.STRING);
        formSet.addPayload("mDateTimeInfo", 12, fixed, mIndDateTimeInfo, DataType.BYTE_ARRAY);
        formSet.addPayload("GUARD_VALUE", 1, fixed, GUARD_VALUE, DataType.BYTE);
        if (cmsEnableFlag) {
            // addCmsIndFrame returns the set it fills, so the result is assigned back to formSet.
            formSet = addCmsIndFrame(formSet);
        }
        formSet.addPayload("mMessageId", 2, variable, mMessageId, DataType.STRING);
        formSet.addPayload("mIMData", 2, variable, mIMDataByteArray, DataType.BYTE_ARRAY);
        formSet.addPayload("GUARD_VALUE", 1, fixed, GUARD_VALUE, DataType.BYTE);
        // Both this flag and the chatbot flag are left set by the last update, so they decide the
        // optional tail of the frame.
        if (mGeoDataEnableFlag) {
            formSet.addPayload("mGeoData", 2, variable, mGeoData, DataType.STRING);
        }
        formSet.addPayload("mCopyControl", 1, fixed, mCopyControl, DataType.INTEGER);
        if (mChatbotEnableFlag) {
            formSet.addPayload("mChatBotToken", 1,fixed, mChatBotToken, DataType.INTEGER);
            formSet.addPayload("mChatBotVersion", 1, fixed, mChatBotVersion, DataType.INTEGER);
        }
        return formSet;
    }

    @Override
    public void update(byte[] input, int index) {
        // The flags are read before the iterator consumes anything. Each bitMaskCheck call gets
        // its own copy of input, leaving the buffer that getFormatList reads as it was.
        cmsEnableFlag = bitMaskCheck(input.clone(), index, ChatBitMask.ChatBitMaskFlag.CMS_INFO_PRESENT);
        mGeoDataEnableFlag = bitMaskCheck(input.clone(), index, ChatBitMask.ChatBitMaskFlag.GEO_LOCATION_MSG);
        mChatbotEnableFlag = bitMaskCheck(input.clone(), index, ChatBitMask.ChatBitMaskFlag.IS_CHATBOT);
        // Every handle call takes the next entry from this one iterator, so the sequence of calls
        // is the wire layout; an extra or missing call misreads everything after it.
        Iterator<RilPayloadFormat> update = getFormatList(input, index);
        mBitMask = handleIntegerTypeUpdate(update);
        mContentTransferEncoding = EncodingType.getEnumByInt(handleIntegerTypeUpdate(update));
        mCharSet = EncodingFormat.getEnumByString(handleStringTypeUpdate(update));
        mContentType = ContentType.getEnumByInt(handleIntegerTypeUpdate(update));
        mNoOfParticipants = handleIntegerTypeUpdate(update);
        mFocusUri = handleStringTypeUpdate(update);
        // Guard entries are consumed and discarded, only to keep the position in step.
        handleGuardUpdate(update);
        mContacts = handleByteArrayTypeUpdate(update);
        handleGuardUpdate(update);
        mIndContributionId = handleStringTypeUpdate(update);
        mIndConversationId = handleStringTypeUpdate(update);
        mIndInReplyToContributionId = handleStringTypeUpdate(update);
        mIndSubject = handleStringTypeUpdate(update);
        mIndDisplayName = handleStringTypeUpdate(update);
        mIndSender = handleStringTypeUpdate(update);
        mIndDateTimeInfo = handleByteArrayTypeUpdate(update);
        handleGuardUpdate(update);
        // The six CMS strings are present only when the bitmask says so; reading them otherwise
        // would take the message id and body as CMS fields.
        if (cmsEnableFlag) {
            SLogger.dbg("[NETW]", mSlotId, "cmsEnableFlag is enabled, populating CMS payloads");
            mFromUri = handleStringTypeUpdate(update);
            mToUri = handleStringTypeUpdate(update);
            mP_AssertedService = handleStringTypeUpdate(update);
            mMessageBodySdp = handleStringTypeUpdate(update);
            mMessageBodyCpim = handleStringTypeUpdate(update);
            mMessageBodyResource = handleStringTypeUpdate(update);
        }
        mMessageId = handleStringTypeUpdate(update);
        mIMDataByteArray = handleByteArrayTypeUpdate(update);

        // Only an ISO8859 charset uses Latin-1 decoding. For example, bytes {0x48, 0xA4} decode to
        // "H¤" and become "H€".
        if (mCharSet == EncodingFormat.ISO8859) {
            // byte 0xA4 carries the euro sign, so map the decoded currency sign to it
            mIMData = new String(mIMDataByteArray, StandardCharsets.ISO_8859_1).replace(
                    "\u00a4",
                    "\u20ac"
            );
            SLogger.dbg("[NETW]", mSlotId, "EncodingFormat.ISO8859, mIMData: " +
                    mIMData + ", mIMDataByteArray: " + Arrays.toString(mIMDataByteArray));
        } else {
            // Every other charset value falls through to UTF-8, where malformed byte sequences
            // become the Unicode replacement character.
            mIMData = new String(mIMDataByteArray, StandardCharsets.UTF_8);
            SLogger.dbg("[NETW]", mSlotId, "EncodingFormat.UTF_8, mIMData: " +
                    mIMData + ", mIMDataByteArray: " + Arrays.toString(mIMDataByteArray));
        }

        // Decoding does not touch the iterator, so the guard after the body is still the next
        // entry here.
        handleGuardUpdate(update);
        if (mGeoDataEnableFlag) {
            mGeoData = handleStringTypeUpdate(update);
        }
        // Copy control is always read, and it comes before the optional chatbot pair.
        mCopyControl = handleIntegerTypeUpdate(update);
        if (mChatbotEnableFlag) {
            mChatBotToken = handleIntegerTypeUpdate(update);
            mChatBotVersion = handleIntegerTypeUpdate(update);
        }
    }

    /**
     * Returns the decoded text, not the raw bytes; null if update has not run.
     */
    public String getIMData() {
        return mIMData;
    }
}
