/*
 * Holds the result of sending a standalone chat message: its type, the SIP status code, the
 * message and conversation identifiers, and a reason code with its text. Unlike SessionResp, every
 * field has a setter, and the last four fields are protected, so subclasses can read and replace
 * them directly.
 */
package com.bravelin.rcsservice.chat.signalling;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.datamodels.types.chat.MessageType;

public class StandaloneResp {
    private MessageType      mMessageType;
    private SipResponseCode  mSipStatusCode;
    protected String         mMessageId;
    protected String         mConversationId;
    protected SipResponseCode mReasonCode;
    protected String         mReasonText;

    /**
     * The reason code arrives as an int and is converted to a SipResponseCode through
     * getEnumByInt, while the status code already arrives as the enum.
     */
    public StandaloneResp(MessageType messageTypeType, SipResponseCode sipResponseCode, String messageId,
            String conversationId, int reasonCode, String reasonText) {
        mMessageType = messageTypeType;
        mSipStatusCode = sipResponseCode;
        mMessageId = messageId;
        mConversationId = conversationId;
        mReasonCode = SipResponseCode.getEnumByInt(reasonCode);
        mReasonText = reasonText;
    }

    public MessageType getMessageType() {
        return mMessageType;
    }

    public void setMessageType(MessageType messageType) {
        this.mMessageType = messageType;
    }

    public SipResponseCode getSipStatusCode() {
        return mSipStatusCode;
    }

    public void setSipStatusCode(SipResponseCode sipStatusCode) {
        this.mSipStatusCode = sipStatusCode;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String messageId) {
        this.mMessageId = messageId;
    }

    public String getConversationId() {
        return mConversationId;
    }

    public void setConversationId(String conversationId) {
        this.mConversationId = conversationId;
    }

    public SipResponseCode getReasonCode() {
        return mReasonCode;
    }

    /**
     * Stores the enum directly, skipping the int-to-enum lookup that the constructor performs.
     */
    public void setReasonCode(SipResponseCode reasonCode) {
        this.mReasonCode = reasonCode;
    }

    public String getReasonText() {
        return mReasonText;
    }

    public void setReasonText(String reasonText) {
        this.mReasonText = reasonText;
    }

}
