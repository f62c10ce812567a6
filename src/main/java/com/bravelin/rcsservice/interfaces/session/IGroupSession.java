/*
 * Declares a group chat session on top of IRcsSession. It covers the host and admin rights,
 * subject and icon, inviting, removing and renaming participants, and sending and queuing
 * messages. It also holds the GSMA state and reason codes, the group chat type and the display
 * report setting.
 */
package com.bravelin.rcsservice.interfaces.session;

import android.net.Uri;

import com.garvivan.services.rcs.Geoloc;
import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.participant.ParticipantStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.GroupChat;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatIcon;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatType;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipant;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;

import java.util.List;

public interface IGroupSession extends IRcsSession {

    /**
     * Get host of group chat
     * @return host Contact
     */
    public String getHost();

    void setHost(String host);

    /**
     * Check if current user is admin
     */
    boolean isAdmin();

    /**
     * Two separate checks exist, one for changing and one for inviting participants, so either can
     * be refused on its own.
     */
    public boolean isForbiddenToChangeParticipants();

    boolean isForbiddenToInviteParticipants();

    void resendQueuedMessages();

    void reTriggerPendingMessages();

    /**
     * Takes a List<Object>, so the compiler does not check the element type; implementations
     * decide what they accept.
     */
    void addMessagesToQueue(List<Object> messageList);

    /**
     * Subject and icon updates return a boolean, while setSubject and setIcon return nothing.
     */
    boolean updateGroupChatSubject(String subject);

    boolean updateGroupChatIcon(Uri icon);

    /**
     * The retry mode is a plain flag that setRetryMode writes and getRetryMode reads.
     */
    void setRetryMode(boolean retryModeFlag);

    boolean getRetryMode();

    /**
     * Update the composing status for [contact] to be transferred in the sip direction
     * @param isComposing
     */
    void updateComposingStatus(boolean isComposing);

    /**
     * Get the list of remembered composers
     * @return
     */
    List getComposers();

    boolean isOpenGroupChat();

    /**
     * Release the Session-Connection
     */
    void releaseSessionConnection();

    void resumeGroupSession(int resumeFlag);

    void setBitMask(ChatBitMask chatBitMask);

    /**
     * Takes a rights-violation flag and the affected contacts, while participantStatusMessage
     * takes a ParticipantStatus for the same kind of contact list.
     */
    void participantAdminMessage(boolean participantRightViolation, List<IShannonContactId> participantNames);

    void participantStatusMessage(ParticipantStatus status, List<IShannonContactId> participantNames);

    void participantNameChangeMessage(IParticipant participant);

    void initiateGroupSession();

    boolean isActiveSession();

    boolean isDeferredSession();

    void setSubject(String subject);

    String getSubject();

    GroupChatIcon getIcon();

    void setIcon(GroupChatIcon icon);

    boolean isAllowedToSendMessage();

    /**
     * The GSMA state, reason code and extended reason code each have their own getter and setter,
     * so setting one does not, by its signature, change the others.
     */
    GroupChat.ReasonCode getGsmaReasonCode();

    void changeAdmin(ContactId contactId);

    GroupChat.ExtReasonCode getGsmaReasonCodeExt();

    GroupChat.State getGsmaState();

    void setGsmaState(GroupChat.State gsmaState);

    void setGsmaReasonCode(GroupChat.ReasonCode gsmaReasonCode);

    void setGsmaExtReasonCode(GroupChat.ExtReasonCode gsmaExtReasonCode);

    void leave();

    IRcsChatMessage sendMessage(String content);

    IRcsChatMessage sendMessage(Geoloc geoloc);

    /**
     * Unlike the String and Geoloc overloads, which return an IRcsChatMessage, this overload takes
     * a message that already exists and returns nothing.
     */
    void sendMessage(IRcsChatMessage imdnResponse);

    /**
     * Overloads the no-argument leave; which one runs depends only on whether a ContactId is
     * passed.
     */
    void leave(ContactId contact);

    GroupChatType getGroupChatType();

    void setGroupChatType(GroupChatType fallbackGroupChatType);

    void sendNewImSessionResponse();

    IParticipantList getTempParticipantList();

    void updateSessionType();

    /**
     * Both participant methods take raw Lists, so the element type is set by implementations
     * rather than by the signature.
     */
    void removeParticipants(List removableList);

    void inviteParticipants(List removableList);

    void terminateSipSession();

    int getMaxParticipants();

    boolean isRespondToDisplayReportsEnabled();

    void setRespondToDisplayReports(boolean respondToDisplayReports);


}
