/*
 * Holds one participant's fields within a conversation as a plain mutable bean: conversation id,
 * contact, integer status, nickname, entity Uri and a raw Set of roles. Each is set and read
 * through its own accessor, with no validation or copying.
 */
package com.bravelin.rcsservice.datamodels.database;

import java.util.Set;

public class RcsParticipantTableInfo {

    private String conversationId;
    private String contact;
    /**
     * Stays 0 until setParticipantStatusInt is called.
     */
    private int participantStatusInt;
    private String nickname;
    /**
     * Raw Set with no element type; setRoles keeps the caller's reference and getRoles returns
     * that same object, so changes through either side are shared.
     */
    private Set roles;
    private String entityUri;

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setParticipantStatusInt(int participantStatusInt) {
        this.participantStatusInt = participantStatusInt;
    }

    public void setRoles(Set roles) {
        this.roles = roles;
    }

    public void setEntityUri(String uri) {
        entityUri = uri;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getContact() {
        return contact;
    }

    public int getParticipantStatusInt() {
        return participantStatusInt;
    }

    public Set getRoles() {
        return roles;
    }

    public String getEntityUri() {
        return entityUri;
    }

    /**
     * The setter is spelled setNickName while the getter is getNickname; both use the nickname
     * field.
     */
    public void setNickName(String nickName) {
        nickname = nickName;
    }

    public String getNickname() {
        return nickname;
    }
}
