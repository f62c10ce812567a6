/*
 * Read-only view shared by MAAP messages: content, content type, direction, chat bit mask,
 * participants, message id and an int session id.
 */
package com.bravelin.rcsservice.interfaces.maap;

import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;

public interface IMaapMessageBase {
    String getContent();
    String getContentType();
    Direction getDirection();
    ChatBitMask getChatBitMask();
    IParticipantList getParticipantList();
    String getMessageId();
    int getSessionId();
}
