/*
 * Takes each body part the multipart parser extracts and attaches it to the chatbot message it
 * belongs to, logging the part's content and content type.
 */
package com.bravelin.rcsservice.session;

import com.bravelin.rcsservice.interfaces.maap.IChatbotMessagePart;
import com.bravelin.rcsservice.interfaces.maap.IRcsChatbotMessage;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.maap.ChatbotMessagePart;

public class MaapSessionMultiParserListener implements MultipartParser.IMultipartParser{

    static final String TAG = "[MAAP]";
    int mSlotId;

    @Override
    public void onNewMessage(IRcsChatbotMessage message, String value, String contentType) {
        SLogger.dbg(TAG, mSlotId , "onNewMessage, Content: " + value + ", type: " + contentType);
        // The part is keyed by the owning message's id and the part's content type, then handed
        // back to that message through syncMessagePart.
        IChatbotMessagePart part = new ChatbotMessagePart(message.getMessageId(),contentType );
        part.setContent(value);
        message.syncMessagePart(part);
    }
}
