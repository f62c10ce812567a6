/*
 * Holds the fields of a chat request sent over the radio interface layer and decodes the status
 * carried in its response. Callers fill the fields through the setters before the request goes
 * out. When a reply arrives, update builds the expected response layout with generateRilRespFrame,
 * reads the buffer against that layout through a DataRcsReader, and stores the decoded integer in
 * mReqChatStatus for getStatus to return. A subclass that overrides generateRilRespFrame changes
 * the layout that update parses. Most accessors also write the value to the debug log for the
 * message's slot.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.chat.ContentType;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.EncodingFormat;
import com.bravelin.rcsservice.datamodels.types.chat.EncodingType;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.SolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Abstract base for concrete chat requests; its state is protected, so subclasses read the same
 * fields the public setters write.
 */
public abstract class RilReqChatBase extends SolicitedRcsMsg {
    /**
     * The default -1 has every bit set in two's complement, so until setBitMask is called, masking
     * it with any nonzero flag gives a nonzero result.
     */
    protected int mBitMask = -1;
    protected int mReqChatNoOfParticipants = -1;

    protected String mReqChatFocusUri;
    protected IParticipantList mReqChatParticipantList;
    protected String mReqChatContributionId;
    protected String mReqChatConversationId;
    protected String mReqChatInReplyToContributionId;
    protected String mReqChatSubject;
    protected String mReqChatMyDisplayName;
    protected String mReqChatSender;
    protected byte[] mReqChatDateTimeInfo;
    protected String mReqChatMessageId;
    /**
     * Stays null until setMsrpInfo is called; getMsrpInfo returns it unchanged and logs nothing.
     */
    protected MsrpInfo mReqChatMsrpInfo = null;
    protected int mReqChatCopyControl;
    protected int mReqChatChatBotToken = 0;
    protected int mReqChatChatBotVersion = 0;
    /**
     * The value -1 remains until update decodes a response or setStatus overwrites it, so a caller
     * reading -1 cannot tell whether a reply has been parsed.
     */
    protected int mReqChatStatus = -1;
    protected String mNickname = null;
    protected int mRequestId = -1;

    protected EncodingType mReqChatContentTransferEncoding;
    protected ContentType mReqChatContentType;
    protected EncodingFormat mReqChatCharSet;
    protected DispositionType mReqChatDispositionType;
    protected DispositionStatus mReqChatDispositionStatus;
    protected int mImDataSize = 0;

    /**
     * Both codes start at the INVALID constant, so getResponseCode and getReasonCode return a
     * defined enum value rather than null before any setter runs.
     */
    protected SipResponseCode mReqChatResponseCode = SipResponseCode.AIMS_RSC_STATUS_CODE_INVALID,
            mReqChatReasonCode = SipResponseCode.AIMS_RSC_STATUS_CODE_INVALID;

    protected String mReqChatWarningCode = null;
    protected String mReqChatGeoData;
    protected String mReqChatDisplayName = null;
    protected String mReqChatReasonText = null;
    protected int mReqChatVersion = -1;
    protected byte mReqChatIncrease = -1;

    /**
     * A separate field from mReqChatParticipantList; setParticipantList writes only the latter, so
     * this one is left to subclasses.
     */
    protected IParticipantList mParticipants;

    public RilReqChatBase(int slotId, Looper threadLooper) {
        super(slotId, threadLooper);
    }

    @Override
    public RilPayloadFormatSet getRilReqFormatSet() {
        return mSolRilReqFormatSet;
    }

    /**
     * Describes the response: the common frame, then one fixed-mode integer entry named mStatus.
     * The count 1 with FIXED mode declares a single value, seeded with the current mReqChatStatus.
     */
    public void generateRilRespFrame(RilPayloadFormatSet formatSet) {
        resetAndGenerateRilCommonFrame(formatSet);
        formatSet.addPayload("mStatus", 1, RilPayloadFormat.PayloadMode.FIXED, mReqChatStatus,
                DataType.INTEGER);
    }

    /**
     * Parses a response of length bytes. The status is the only field this base stores from it.
     */
    @Override
    protected void update(byte[] inputBuf, int length) {
        SLogger.dbg("[NETW]", mSlotId, "update");
        // A new format set is built on every call, so entries from an earlier parse never leak
        // into this one.
        RilPayloadFormatSet allRes = new RilPayloadFormatSet(mSlotId);

        generateRilRespFrame(allRes);

        // Reading starts at offset 0 and is bounded by length, not by inputBuf.length, so trailing
        // bytes past length are ignored.
        DataRcsReader reader = new DataRcsReader(mSlotId, inputBuf, 0, length);
        HashSet<RilPayloadFormat> parseRes = allRes.getRilConvFormat();

        // Fills the entries of parseRes from the reader; the status lookup on the next line
        // depends on this having run first.
        updateAll(reader, parseRes);

        // The status comes from walking the parsed entries through rilCommonFrameUpdate and
        // converting the result with handleIntegerTypeUpdate, replacing whatever setStatus stored
        // earlier.
        mReqChatStatus = handleIntegerTypeUpdate(rilCommonFrameUpdate(parseRes.iterator()));

        SLogger.dbg("[NETW]", mSlotId, "update, mStatus: " + mReqChatStatus);
    }

    public int getBitMask() {
        SLogger.dbg("[NETW]", mSlotId, "getBitMask: " + mBitMask);
        return mBitMask;
    }

    public void setBitMask(int bitMask) {
        SLogger.dbg("[NETW]", mSlotId, "setBitMask: " + bitMask);
        this.mBitMask = bitMask;
    }

    public void setContentTransferEncoding(EncodingType encodingType) {
        SLogger.dbg("[NETW]", mSlotId, "setContentTransferEncoding: " + encodingType);
        this.mReqChatContentTransferEncoding = encodingType;
    }

    public ContentType getContentType() {
        SLogger.dbg("[NETW]", mSlotId, "getContentType: " + mReqChatContentType);
        return mReqChatContentType;
    }

    public void setContentType(ContentType contentType) {
        SLogger.dbg("[NETW]", mSlotId, "setContentType: " + contentType);
        this.mReqChatContentType = contentType;
    }

    /**
     * Stored independently of the participant list; nothing in this class keeps the count and the
     * list in agreement.
     */
    public void setNoOfParticipants(int count) {
        SLogger.dbg("[NETW]", mSlotId, "setNoOfParticipants: " + count);
        this.mReqChatNoOfParticipants = count;
    }

    public String getFocusUri() {
        SLogger.dbg("[NETW]", mSlotId, "getFocusUri: " + mReqChatFocusUri);
        return mReqChatFocusUri;
    }

    public void setFocusUri(String focusUri) {
        SLogger.dbg("[NETW]", mSlotId, "setFocusUri: " + focusUri);
        this.mReqChatFocusUri = focusUri;
    }

    public IParticipantList getParticipantList() {
        SLogger.dbg("[NETW]", mSlotId, "getParticipantList: " + mReqChatParticipantList);
        return mReqChatParticipantList;
    }

    /**
     * The list reference is stored as given, and a null argument clears the previous value.
     */
    public void setParticipantList(IParticipantList participantList) {
        SLogger.dbg("[NETW]", mSlotId, "setParticipantList: " + participantList);
        this.mReqChatParticipantList = participantList;
    }

    public String getContributionId() {
        SLogger.dbg("[NETW]", mSlotId, "getContributionId: " + mReqChatContributionId);
        return mReqChatContributionId;
    }

    public void setContributionId(String contributionId) {
        SLogger.dbg("[NETW]", mSlotId, "setContributionId: " + contributionId);
        this.mReqChatContributionId = contributionId;
    }

    public String getConversationId() {
        SLogger.dbg("[NETW]", mSlotId, "getConversationId: " + mReqChatConversationId);
        return mReqChatConversationId;
    }

    public void setConversationId(String conversationId) {
        SLogger.dbg("[NETW]", mSlotId, "setConversationId: " + conversationId);
        this.mReqChatConversationId = conversationId;
    }

    public String getInReplyToContributionId() {
        SLogger.dbg("[NETW]", mSlotId,
                "getInReplyToContributionId: " + mReqChatInReplyToContributionId);
        return mReqChatInReplyToContributionId;
    }

    public void setInReplyToContributionId(String inReplyToContributionId) {
        SLogger.dbg("[NETW]", mSlotId,
                "setInReplyToContributionId: " + inReplyToContributionId);
        this.mReqChatInReplyToContributionId = inReplyToContributionId;
    }

    public String getSubject() {
        SLogger.dbg("[NETW]", mSlotId, "getSubject: " + mReqChatSubject);
        return mReqChatSubject;
    }

    public void setSubject(String subject) {
        SLogger.dbg("[NETW]", mSlotId, "setSubject: " + subject);
        this.mReqChatSubject = subject;
    }

    public void setMyDisplayName(String myDisplayName) {
        SLogger.dbg("[NETW]", mSlotId, "setMyDisplayName: " + myDisplayName);
        this.mReqChatMyDisplayName = myDisplayName;
    }

    public void setSender(String sender) {
        SLogger.dbg("[NETW]", mSlotId, "setSender: " + sender);
        this.mReqChatSender = sender;
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later changes to that array are
     * visible through this field.
     */
    public void setDateTimeInfo(byte[] date) {
        SLogger.dbg("[NETW]", mSlotId, "setDateTimeInfo: " + Arrays.toString(date));
        this.mReqChatDateTimeInfo = date;
    }

    public String getMessageId() {
        SLogger.dbg("[NETW]", mSlotId, "getMessageId: " + mReqChatMessageId);
        return mReqChatMessageId;
    }

    public void setMessageId(String messageId) {
        SLogger.dbg("[NETW]", mSlotId, "setMessageId: " + messageId);
        this.mReqChatMessageId = messageId;
    }

    public MsrpInfo getMsrpInfo() {
        return mReqChatMsrpInfo;
    }

    public void setMsrpInfo(MsrpInfo msrpInfo) {
        this.mReqChatMsrpInfo = msrpInfo;
    }

    public void setCopyControl(int copyControl) {
        SLogger.dbg("[NETW]", mSlotId, "setCopyControl: " + copyControl);
        this.mReqChatCopyControl = copyControl;
    }

    public void setCharSet(EncodingFormat charSet) {
        SLogger.dbg("[NETW]", mSlotId, "setCharSet: " + charSet);
        this.mReqChatCharSet = charSet;
    }

    /**
     * Defaults to 0 until set.
     */
    public void setImDataSize(int dataSize) {
        SLogger.dbg("[NETW]", mSlotId, "setImDataSize: " + dataSize);
        this.mImDataSize = dataSize;
    }

    public String getGeoData() {
        return mReqChatGeoData;
    }

    /**
     * A null argument leaves any earlier value in place instead of clearing it. Otherwise the text
     * is cut to its first min(length, 2000) characters: a 2500-character string keeps characters 0
     * to 1999, and a 10-character string is kept whole.
     */
    public void setGeoData(String geoData) {
        if (geoData != null) {
            // Geolocation data is capped at 2000 characters
            mReqChatGeoData = geoData.substring(0, Math.min(geoData.length(), 2000));
        }
    }

    /**
     * Defaults to 0 until a token is set.
     */
    public void setChatBotToken(int chatBotToken) {
        SLogger.dbg("[NETW]", mSlotId, "chatBotToken : " + chatBotToken);
        this.mReqChatChatBotToken = chatBotToken;
    }

    public int getChatBotToken() {
        SLogger.dbg("[NETW]", mSlotId, "chatbot token : " + mReqChatChatBotToken);
        return mReqChatChatBotToken;
    }

    /**
     * Defaults to 0 until a version is set.
     */
    public void setChatBotVersion(int chatBotVersion) {
        SLogger.dbg("[NETW]", mSlotId, "isChatBot : " + chatBotVersion);
        this.mReqChatChatBotVersion = chatBotVersion;
    }

    public int getChatBotVersion() {
        SLogger.dbg("[NETW]", mSlotId, "chatbot version : " + mReqChatChatBotVersion);
        return mReqChatChatBotVersion;
    }

    /**
     * Returns the value decoded by the last update, or the last value passed to setStatus,
     * whichever ran later.
     */
    public int getStatus() {
        return mReqChatStatus;
    }

    /**
     * Writes the same field that update overwrites, so a value set here lasts only until the next
     * response is parsed.
     */
    public void setStatus(int status) {
        this.mReqChatStatus = status;
    }

    public SipResponseCode getResponseCode() {
        SLogger.dbg("[NETW]", mSlotId, "getResponseCode: " + mReqChatResponseCode);
        return mReqChatResponseCode;
    }

    /**
     * Unlike the getter, this does not log the new code.
     */
    public void setResponseCode(SipResponseCode responseCode) {
        this.mReqChatResponseCode = responseCode;
    }

    public SipResponseCode getReasonCode() {
        SLogger.dbg("[NETW]", mSlotId, "getReasonCode: " + mReqChatReasonCode);
        return mReqChatReasonCode;
    }

    public void setReasonCode(SipResponseCode reasonCode) {
        SLogger.dbg("[NETW]", mSlotId, "getMsrpPathUri: " + reasonCode);
        this.mReqChatReasonCode = reasonCode;
    }

    public String getReasonText() {
        SLogger.dbg("[NETW]", mSlotId, "getReasonText: " + mReqChatReasonText);
        return mReqChatReasonText;
    }

    public void setReasonText(String reasonText) {
        SLogger.dbg("[NETW]", mSlotId, "setReasonText: " + reasonText);
        this.mReqChatReasonText = reasonText;
    }

    /**
     * The warning text is stored as given, with no length limit or null check.
     */
    public void setWarningCode(String warningCode) {
        this.mReqChatWarningCode = warningCode;
    }

    /**
     * The default -1 remains until this is called.
     */
    public void setVersion(int version) {
        this.mReqChatVersion = version;
    }

    public int getVersion() {
        return mReqChatVersion;
    }

    /**
     * The default -1 remains until this is called; getRequestId returns that value unchanged.
     */
    public void setRequestId(int requestId) {
        this.mRequestId = requestId;
    }

    public int getRequestId() {
        return this.mRequestId;
    }
}
