package com.bravelin.rcsservice.interfaces.maap;

import com.bravelin.rcsservice.interfaces.session.IMaapSession;

import java.util.List;

public interface ISpammingMessage extends IMaapMessageBase {
    /**
     * participantList is a raw List; element type is unchecked.
     */
    void buildContent(List participantList, String chatBotUri, String messageId, String spamMessage);
    void triggerSpamDelay(IMaapSession session);
}
