/*
 * Shared base for chat-related unsolicited RIL indications, holding every value such an indication
 * can carry. That covers message and encoding details, participants, identifiers, sender data, CMS
 * and MSRP details, geolocation, chatbot data and response status fields. Subclasses define their
 * payload layout in generateRilIndFrame and implement update by calling getFormatList. That call
 * parses the frame against the layout and hands back an iterator, from which the subclass assigns
 * fields one payload at a time in layout order. The remaining methods are accessors, many of which
 * write the value they get or set to the slot's debug log.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.chat.ContentType;
import com.bravelin.rcsservice.datamodels.types.chat.EncodingFormat;
import com.bravelin.rcsservice.datamodels.types.chat.EncodingType;
import com.bravelin.rcsservice.datamodels.types.chat.MessageType;
import com.bravelin.rcsservice.datamodels.types.session.SipSessionStatus;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;

import java.util.HashSet;
import java.util.Iterator;

public abstract class RilIndImChat extends UnsolicitedRcsMsg {

    protected MessageType mMessageType;
    /**
     * Raw bit mask integer. RilIndImChatMt reads it from the frame, and setBitMask and getBitMask
     * work on it directly.
     */
    protected int mBitMask;
    protected EncodingType mContentTransferEncoding;
    protected EncodingFormat mCharSet;
    protected int mNoOfParticipants;
    protected ContentType mContentType;
    protected String mFocusUri;
    /**
     * Participant list kept as the raw byte array read from the frame. getContacts returns this
     * array itself, so a caller that modifies it changes this object.
     */
    protected byte[] mContacts;
    protected String mIndContributionId;
    protected String mIndConversationId;
    protected String mIndInReplyToContributionId;
    protected String mIndSubject;
    protected String mIndDisplayName;
    protected String mIndSender;
    /**
     * Date and time kept as raw bytes; RilIndImChatMt lays it out as a fixed payload with a width
     * of 12.
     */
    protected byte[] mIndDateTimeInfo;
    protected int mImDataSize;
    protected MsrpInfo mMsrpInfo=null;
    /**
     * RilIndImChatMt.update sets these flags before the layout is built. generateRilIndFrame adds
     * the MSRP and CMS payload groups only when the matching flag is true, so the flags must be
     * current before getFormatList runs.
     */
    protected boolean mMsrpEnableFlag = false;
    protected boolean mMsrpEnabledFlag = false;
    protected boolean mCmsEnableFlag= false;
    protected String mFromUri;
    protected String mToUri;
    protected String mP_AssertedService;
    protected String mMessageBodySdp;
    protected String mMessageBodyCpim;
    protected String mMessageBodyResource;
    protected String mMessageId;
    protected String mReferredBy;
    protected String mGeoData;
    /**
     * Like the flags above, this flag and mChatbotEnableFlag decide whether the geolocation
     * payload and the chatbot token and version payloads are part of the layout.
     */
    protected boolean mGeoDataEnableFlag = false;
    protected int mCopyControl;
    protected boolean mChatbotEnableFlag = false;
    protected int mChatBotToken;
    protected int mChatBotVersion;

    protected SipSessionStatus mSipSessionStatus;
    protected SipResponseCode mSipResponseCode;
    protected SipResponseCode mSipStatusCode;
    protected String mWarningCode;
    /**
     * Status fields used by response-style indications such as RilIndGroupChatUserRsp, which fills
     * mStatus, mRequestId, mReasonCode and mReasonText from the frame.
     */
    protected int mRequestId;
    protected int mStatus;
    protected byte mReasonLen;
    protected int mReasonCode;
    protected String mReasonText;

    public RilIndImChat(Context context, int slotId) {
        super(context, slotId);
    }

    /**
     * First wraps bytes 0 to length of frame in a reader and rebuilds the subclass layout from the
     * current fields and flags. It then stores that layout for getRilIndFormatSet, decodes all
     * payloads with updateAll, and returns the iterator from rilCommonFrameUpdate. Any flag that
     * changes the layout must be set before this call, because the layout is built here.
     */
    public Iterator<RilPayloadFormat> getFormatList(byte[] frame, int length) {
        DataRcsReader frameReader = new DataRcsReader(mSlotId, frame, 0, length);
        mUnsolRilIndFormatSet = generateRilIndFrame();
        HashSet<RilPayloadFormat> formatSet = mUnsolRilIndFormatSet.getRilConvFormat();
        updateAll(frameReader, formatSet);
        return rilCommonFrameUpdate(formatSet.iterator());
    }

    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return mUnsolRilIndFormatSet;
    }

    /**
     * Package-private and abstract, and subclasses override it as public. It runs on every
     * getFormatList call, so it must build exactly the layout that the subclass update then reads.
     */
    abstract RilPayloadFormatSet generateRilIndFrame();

    /**
     * sets bit mask
     *
     */
    public void setBitMask(int bitMask) {
        SLogger.dbg("[NETW]", mSlotId, "setBitMask: " + bitMask);
        this.mBitMask = bitMask;
    }

    /**
     * gets content type
     **/
    public ContentType getContentType() {
        SLogger.dbg("[NETW]", mSlotId, "getContentType: " + mContentType);
        return mContentType;
    }

    /**
     * set contentType
     */
    public void setContentType(ContentType contentType) {
        SLogger.dbg("[NETW]", mSlotId, "setContentType: " + contentType);
        this.mContentType = contentType;
    }

    /**
     * gets FocusUri information
     */

    public String getFocusUri() {
        SLogger.dbg("[NETW]", mSlotId, "getFocusUri: " + mFocusUri);
        return mFocusUri;
    }

    /**
     * set FocusUri
     */
    public void setFocusUri(String focusUri) {
        SLogger.dbg("[NETW]", mSlotId, "setFocusUri: " + focusUri);
        this.mFocusUri = focusUri;
    }

    /**
     * Get contributionId
     */
    public String getContributionId() {
        SLogger.dbg("[NETW]", mSlotId, "RilIndImChat, getContributionId: " + this.mIndContributionId);
        return mIndContributionId;
    }

    /**
     * Set ContributionId
     */
    public void setContributionId(String contributionId) {
        SLogger.dbg("[NETW]", mSlotId, "RilIndImChat, setContributionId: " + contributionId);
        this.mIndContributionId = contributionId;
    }

    /**
     * Get conversationId
     */
    public String getConversationId() {
        SLogger.dbg("[NETW]", mSlotId, "RilIndImChat, getConversationId: " + this.mIndConversationId);
        return mIndConversationId;
    }

    /**
     * Set conversationId
     */
    public void setConversationId(String conversationId) {
        SLogger.dbg("[NETW]", mSlotId, "RilIndImChat, setConversationId:" + conversationId);
        this.mIndConversationId = conversationId;
    }

    /**
     * Get InReplyToContributionId
     */
    public String getInReplyToContributionId() {
        SLogger.dbg("[NETW]", mSlotId,
                "getInReplyToContributionId: " + this.mIndInReplyToContributionId);
        return mIndInReplyToContributionId;
    }

    /**
     * Set InReplyToContributionId
     */
    public void setInReplyToContributionId(String inReplyToContributionId) {
        SLogger.dbg("[NETW]", mSlotId, "setInReplyToContributionId: " + inReplyToContributionId);
        this.mIndInReplyToContributionId = inReplyToContributionId;
    }

    /**
     * Get Subject
     */
    public String getSubject() {
        SLogger.dbg("[NETW]", mSlotId, "getSubject: " + this.mIndSubject);
        return mIndSubject;
    }

    /**
     * Set Subject
     */
    public void setSubject(String subject) {
        SLogger.dbg("[NETW]", mSlotId, "setSubject: " + subject);
        this.mIndSubject = subject;
    }

    /**
     * Get MessageId
     */
    public String getMessageId() {
        SLogger.dbg("[NETW]", mSlotId, "getMessageId: " + this.mMessageId);
        return mMessageId;
    }

    /**
     * Set MessageId
     */
    public void setMessageId(String messageId) {
        SLogger.dbg("[NETW]", mSlotId, "setMessageId: " + messageId);
        this.mMessageId = messageId;
    }

    /* Set MsrpInfo */
    public void setMsrpInfo(MsrpInfo info) {
        // Neither MsrpInfo accessor logs. RilIndImChatMt.update replaces this with a new MsrpInfo
        // whenever its MSRP flag is set; otherwise it keeps its previous value, which starts as
        // null.
        mMsrpInfo = info;
    }

    /* Get MsrpInfo */
    public MsrpInfo getMsrpInfo() {
        return mMsrpInfo;
    }

    /**
     * Get GeoData
     */
    public String getGeoData() {
        // Returns the geolocation string without logging. RilIndImChatMt.update sets it when the
        // geolocation flag is set and leaves it unchanged otherwise.
        return mGeoData;
    }

    /**
     * @param chatBotToken the chatBotToken to set
     */
    public void setChatBotToken(int chatBotToken) {
        SLogger.dbg("[NETW]", mSlotId, "chatBotToken : " + chatBotToken);
        this.mChatBotToken = chatBotToken;
    }

    /**
     * @return the chatBotToken
     */
    public int getChatBotToken() {
        SLogger.dbg("[NETW]", mSlotId, "chatbot token : " + this.mChatBotToken);
        return mChatBotToken;
    }

    /**
     * @param chatBotVersion the chatBotVersion to set
     */
    public void setChatBotVersion(int chatBotVersion) {
        SLogger.dbg("[NETW]", mSlotId, "isChatBot : " + chatBotVersion);
        this.mChatBotVersion = chatBotVersion;
    }

    /**
     * @return the chatBotVersion
     */
    public int getChatBotVersion() {
        SLogger.dbg("[NETW]", mSlotId, "chatbot version : " +this.mChatBotVersion);
        return mChatBotVersion;
    }
    /**
     * Returns status code to the response
     */
    public int getStatus() {
        // mStatus holds the four-byte status payload in RilIndGroupChatUserRsp, and these
        // accessors log every access at debug level.
        SLogger.dbg("[NETW]", mSlotId, "getStatus: " + mStatus);
        return mStatus;
    }

    /**
     * Sets status code to the response
     */
    public void setStatus(int status) {
        SLogger.dbg("[NETW]", mSlotId, "setStatus: " + status);
        mStatus = status;
    }

    /**
     * Returns an error code for the response
     */
    public int getReasonCode() {
        // Works on mReasonCode here, which is separate from RilIndImAbortMt; that class keeps its
        // own reason code and text.
        SLogger.dbg("[NETW]", mSlotId, "getReasonCode: " + mReasonCode);
        return mReasonCode;
    }

    /**
     * Sets the reason code to the response
     */
    public void setReasonCode(int reasonCode) {
        SLogger.dbg("[NETW]", mSlotId, "setReasonCode: " + reasonCode);
        mReasonCode = reasonCode;
    }

    /**
     * Returns a string describing the error
     */
    public String getReasonText() {
        SLogger.dbg("[NETW]", mSlotId, "getReasonText: " + mReasonText);
        return mReasonText;
    }

    /**
     * Sets the reason text to the response
     */
    public void setReasonText(String reasonText) {
        SLogger.dbg("[NETW]", mSlotId, "setReasonText: " + reasonText);
        mReasonText = reasonText;
    }

    /**
     * gets the status change
     */
    public SipSessionStatus getSipSessionStatus() {
        return mSipSessionStatus;
    }

    /**
     * provide bit mask value
     */
    public int getBitMask() {
        // This base version returns the stored mask without logging; RilIndImChatMt overrides it
        // to log the value first.
        return mBitMask;
    }

    /**
     * provide sipResponseCode
     */
    public SipResponseCode getSipResponseCode() {
        return mSipResponseCode;
    }

    /**
     * @return the warningCode
     */
    public String getWarningCode() {
        return mWarningCode;
    }

    /**
     * @return the mIndDisplayName
     */
    public String getIndDisplayName() {
        return mIndDisplayName;
    }


    /**
     * Holds the one-byte request id read by RilIndGroupChatUserRsp.update.
     */
    public int getRequestId() {
        return mRequestId;
    }

    /**
     * @return the mIndDateTimeInfo
     */
    public byte[] getIndDateTimeInfo() {
        // Returns the stored array itself, so changes made by the caller show up in this object.
        return mIndDateTimeInfo;
    }

    /**
     * @return the mContacts
     */
    public byte[] getContacts() {
        return mContacts;
    }

    /**
     * @return the mIndSender
     */
    public String getIndSender() {
        return mIndSender;
    }

    public String getReferredBy() {
        return mReferredBy;
    }

    /**
     * @return the mContentTransferEncoding
     */
    public EncodingType getContentTransferEncoding() {
        return mContentTransferEncoding;
    }

    /**
     * @return the mCharSet
     */
    public EncodingFormat getCharSet() {
        return mCharSet;
    }

    /**
     * @return the mMessageType
     */
    public MessageType getMessageType() {
        return mMessageType;
    }

    /**
     * @return the mSipStatusCode
     */
    public SipResponseCode getSipStatusCode() {
        return mSipStatusCode;
    }

}
