/*
 * Returns the chat and file transfer modes that apply for a participant list or chat id. These are
 * single and group chat modes, the group chat type and the FtType. It also says whether single
 * chat, file transfer and group chat are possible at all. Separate initial, automatic and generate
 * methods derive modes and types from participant lists, and one method resets the group mode and
 * type together.
 */
package com.bravelin.rcsservice.interfaces.session;

import com.bravelin.rcsservice.datamodels.types.session.FtType;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatMode;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatType;
import com.bravelin.rcsservice.datamodels.types.session.SingleChatMode;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;

public interface IModeSelector {

    SingleChatMode getSingleChatMode(IParticipantList participantList);

    GroupChatMode getGroupChatMode(IParticipantList participantList);

    /**
     * Needs both a chat id and the participants, unlike the mode getters, which take only the
     * participant list.
     */
    GroupChatType getGroupChatType(String chatId, IParticipantList participantList);

    /**
     * getFtType has overloads for a participant list, a contact with a chat id, or a chat id
     * alone.
     */
    FtType getFtType(IParticipantList participantList);

    FtType getFtType(IShannonContactId contact, String chatId);

    /**
     * The three possibility checks take no arguments, so their answer comes from state held by the
     * implementation.
     */
    boolean isSingleChatPossible();

    boolean isFtPossible();

    boolean isGroupChatPossible();
    void resetGroupChatModeAndType();

    FtType getFtType(String chatId);

    FtType getDefaultFtType();

    GroupChatMode getInitialGroupChatMode(IParticipantList participants);

    GroupChatType getAutomaticGroupChatType(IParticipantList participantList);

    /**
     * Takes a GroupChatType and returns one, so callers should use the returned value.
     */
    GroupChatType generateGroupChatType(GroupChatType groupChatType);

    /**
     * Unlike generateGroupChatType and generateGroupChatMode, this returns void, so any result
     * stays inside the implementation.
     */
    void generateAutomaticFtType(IParticipantList remoteList);

    GroupChatMode generateGroupChatMode(IParticipantList remoteList);

}
