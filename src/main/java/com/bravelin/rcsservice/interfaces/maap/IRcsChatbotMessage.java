/*
 * Extends the RCS chat message with a way to sync in a chatbot message part.
 */
package com.bravelin.rcsservice.interfaces.maap;

import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;

public interface IRcsChatbotMessage extends IRcsChatMessage {
    void syncMessagePart(IChatbotMessagePart chatbotMessagePart);
}
