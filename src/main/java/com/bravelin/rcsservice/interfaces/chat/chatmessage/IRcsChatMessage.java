/*
 * One RCS chat message and its state: its message, contribution, conversation and session ids,
 * sender and participants, content and MIME type, direction, chat mode and bitmask, and its sent,
 * delivered and displayed timestamps. Delivery reports reach it through onImdnNotification,
 * addImdnReportMessage and incomingStandalonePagerResp, and group delivery info is updated per
 * participant URI. Status and both reason codes use the GSMA chat log types. It also declares
 * revoke timer and revoke steps, an SMS text send, and inherits the IMDN report network listener
 * provider.
 */
package com.bravelin.rcsservice.interfaces.chat.chatmessage;

import com.bravelin.rcsservice.chat.signalling.StandaloneResp;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.MessageReadStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.MessageContent;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.ReasonCode;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.Status;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.ExtReasonCode;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.MimeType;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.session.IImdnReportNetworkListenerProvider;
import com.bravelin.rcsservice.interfaces.session.ITransferConnection;
import com.bravelin.rcsservice.time.RcsDateTime;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;

public interface IRcsChatMessage extends IImdnReportNetworkListenerProvider {

    boolean isGroupChat();

    boolean isRead();

    IParticipantList getParticipantList();

    IShannonContactId getSender();

    void setMessageId(String messageId);

    void sendSmsText(String smsText);

    void setParticipantList(IParticipantList participantList);

    RcsDateTime getTimestampSent();

    void setTimestampSent(RcsDateTime timeStamp);

    RcsDateTime getTimestampDelivered();

    void setTimestampDelivered(RcsDateTime timeStamp);

    RcsDateTime getTimestampDisplayed();

    void setTimestampDisplayed(RcsDateTime timeStamp);

    String getMessageId();

    String getContributionId();

    String getConversationId();

    MessageContent getMessageContent();

    void setMessageContent(MessageContent messageContent);

    MimeType getMimeType();

    void setChatBitMask(ChatBitMask chatBitMask);

    void setDirection(Direction direction);

    Direction getDirection();

    ChatBitMask getChatBitMask();

    byte[] getIconData();

    void setIconData(byte[] data);

    /**
     * The contact argument names the recipient whose disposition arrived, with its reason and
     * time.
     */
    void onImdnNotification(DispositionStatus disposition, DispositionType reason, RcsDateTime timeStamp, String contact);

    void initiateRevokeTimer();

    void triggerMessageRevoke();

    void cancelMessageRevoke();

    /**
     * Takes a participant URI string rather than a contact id, unlike onImdnNotification.
     */
    void groupDeliveryInfoWriterUpdateEntry(DispositionStatus disposition, DispositionType reason, String URI);

    /**
     * A general timestamp separate from the sent, delivered and displayed ones; getTimestamp reads
     * it.
     */
    void setTimestamp(RcsDateTime timeStamp);

    /**
     * The GSMA content reason code and the extended reason code are held apart, each with its own
     * getter.
     */
    void setReasonCode(ChatLog.Message.Content.ReasonCode reasonCode);

    void setExtReasonCode(ChatLog.Message.ExtReasonCode reasonCode);

    ChatLog.Message.Content.ReasonCode getReasonCode();

    ChatLog.Message.ExtReasonCode getReasonCodeExt();

    void setGsmaMessageStatus(ChatLog.Message.Content.Status status);

    ChatLog.Message.Content.Status getGsmaMessageStatus();

    RcsDateTime getTimestamp();

    boolean isExpiredDelivery();

    int getSessionId();

    void setReadStatus(MessageReadStatus readStatus);

    void incomingStandalonePagerResp(StandaloneResp msg);

    void addImdnReportMessage(ImdnReportMessage imdnReportMessage);

    void setTransferConnection(ITransferConnection connection);

    void setChatMode(ChatMode chatMode);

    ChatMode getChatMode();
}
