/*
 * Describes one chat participant: its entity URI, status, nickname, bot and admin flags, roles,
 * contact id and endpoints, plus its support for each capability type. Implementations must be
 * cloneable through the public clone declared at the end.
 */
package com.bravelin.rcsservice.interfaces.chat.participant;

import com.bravelin.rcsservice.chat.participant.ParticipantCapability.CapabilityType;
import com.bravelin.rcsservice.chat.participant.ParticipantCapability.SupportType;
import com.bravelin.rcsservice.datamodels.types.chat.participant.ParticipantStatus;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public interface IParticipant extends Cloneable {
    String ROLE_ADMINISTRATOR = "Administrator";
    String ROLE_GROUP_MANAGER = "gpmanager";
    /**
     * Lists the same two strings as the role constants above, written out as literals, so changing
     * either constant does not change this set.
     */
    HashSet ALL_ROLES = new HashSet(Arrays.asList("Administrator", "gpmanager"));

    String getEntityUri();

    void setEntityUri(String entityUri);

    ParticipantStatus getStatus();

    int getStatusInt();

    void setStatus(ParticipantStatus status);

    String getNickName();

    void setNickName(String nickName);

    boolean getIsBot();

    void setIsBot(boolean isBot);

    boolean isAdmin();

    void setIsAdmin(boolean isAdmin);

    Set getRoles();

    void setRoles(Set roles);

    IShannonContactId getContact();

    String getContactString();

    boolean isYourOwn();

    int getGpManage();

    LinkedList getEndPoints();

    SupportType getCapSupport(CapabilityType capabilityType);

    /**
     * Redeclared public because Object.clone is protected; without it, code holding only an
     * IParticipant could not copy it.
     */
    Object clone() throws CloneNotSupportedException;
}
