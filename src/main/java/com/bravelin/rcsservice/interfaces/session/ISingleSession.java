/*
 * Declares a one-to-one chat session on top of IRcsSession. It covers the single remote contact,
 * sending text or location, composing state, resending and retrying messages, and display report
 * replies. Reason codes come both as a ChatReasonCode and in GSMA form, alongside GSMA sync data.
 * IMaapSession extends it with chatbot features.
 */
package com.bravelin.rcsservice.interfaces.session;

import com.garvivan.services.rcs.Geoloc;
import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.ChatReasonCode;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.dbsync.singlesession.IGsmaSingleSessionSyncData;

public interface ISingleSession extends IRcsSession {

    void setBitMask(ChatBitMask chatBitMask);
    void reTriggerPendingMessages();

    IRcsChatMessage sendMessage(String content);

    IRcsChatMessage sendMessage(Geoloc geoloc);

    void updateComposingStatus(boolean isComposing);

    /**
     * Takes a ContactId, whereas getSingleContact returns an IShannonContactId, so the two contact
     * types differ.
     */
    boolean isComposing(ContactId contactId);

    boolean isAllowedToSendMessage();

    /**
     * IGroupSession and IFtSession name the matching call releaseSessionConnection.
     */
    void releaseSingleSessionConnection();

    void sendNewImSessionResponse();

    void sendRetryMessage();

    IShannonContactId getSingleContact();

    void setSingleContact(IShannonContactId singleContact);

    ChatReasonCode getReasonCode();

    void setReasonCode(ChatReasonCode chatReasonCode);

    /**
     * GSMA reason codes use ChatLog types, with the extended code nested under Message and the
     * plain code under Message.Content.
     */
    ChatLog.Message.ExtReasonCode getGsmaExtReasonCode();

    ChatLog.Message.Content.ReasonCode getGsmaReasonCode();

    IGsmaSingleSessionSyncData getGsmaSingleSessionSyncData();

    void setGsmaReasonCode(ChatLog.Message.Content.ReasonCode fallbackReasonCode);

    void setGsmaExtReasonCode(ChatLog.Message.ExtReasonCode fallbackReasonCodeExt);

    /**
     * Targets one message by id, while sendRetryMessage and reTriggerPendingMessages take no id.
     */
    void resendMessage(String messageId);

    void terminateSipSession();

    void reportMessage(IRcsChatMessage imdnResponse);

    boolean isDeferredSession();

    boolean isRespondToDisplayReportsEnabled();

    void setRespondToDisplayReports(boolean respondToDisplayReports);

    /**
     * sessionId is the id the resumed connection is registered under.
     */
    void resumeConnectionModule(int sessionId);
}
