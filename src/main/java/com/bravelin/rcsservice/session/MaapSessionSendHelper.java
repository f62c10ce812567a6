/*
 * Builds outgoing chatbot messages and, depending on the MSRP connection status, sends them over
 * the parent MaapSession's transfer connection, queues them, or asks the parent to open a
 * connection. Two helpers build a JSON payload with RcsJsonMessageBuilder between startWriting and
 * stopWriting and pass the result to sendMessageToChatbot. One payload is a suggested-reply
 * greeting for bot initiation, the other carries shared client data. Each message is stored in the
 * parent's message cache by its id. As side effects, the parent's chat mode, P-Asserted-Service
 * header and is-composing state are updated.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.chatmessage.MessageDataBuilder;
import com.bravelin.rcsservice.datamodels.types.chat.ContentType;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.MsrpConnectionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.MessageContent;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.Status;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.interfaces.maap.IRcsChatbotMessage;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.maap.RcsChatbotMessage;
import com.bravelin.rcsservice.maap.RcsJsonMessageBuilder;
import com.bravelin.rcsservice.maap.SuggestedResponse;
import com.bravelin.rcsservice.maap.SuggestedResponse.Postback;
import com.bravelin.rcsservice.maap.SuggestedResponse.Type;
import com.bravelin.rcsservice.time.RcsDateTime;

public class MaapSessionSendHelper {
    static final String TAG = "[MAAP]";
    MaapSession mParent;
    Context mContext;
    int mSlotId;

    public MaapSessionSendHelper(Context context, int slotId, MaapSession maapSession) {
        mContext = context;
        mSlotId = slotId;
        mParent = maapSession;
    }

    /**
     * Initialization of Chatbot with "Hi"
     */
    public void initialiseBot() {
        SLogger.dbg(TAG, mSlotId, "initialiseBot");
        final String text = "Hi";
        RcsJsonMessageBuilder jsonMessageBuilder = new RcsJsonMessageBuilder(mSlotId);
        // The builder is used in the order startWriting, build, stopWriting, and the final JSON is
        // read only after writing has stopped.
        jsonMessageBuilder.startWriting();
        SuggestedResponse suggestedResponse = new SuggestedResponse();
        suggestedResponse.setDisplayText(text);
        // The greeting goes out as a REPLY-type suggested response with the NEW_BOT_INITIATION
        // postback, not as plain text, using the CHATBOT content type with isStandalone false.
        suggestedResponse.setPostback(Postback.NEW_BOT_INITIATION);
        suggestedResponse.setType(Type.REPLY);
        jsonMessageBuilder.buildJsonForResponse(suggestedResponse);
        jsonMessageBuilder.stopWriting();
        SLogger.dbg(TAG, mSlotId, "JSON data is " + jsonMessageBuilder.getFinalJsonData());
        sendMessageToChatbot(jsonMessageBuilder.getFinalJsonData(), ContentType.CHATBOT, false);
    }

    /**
     * For Sending content type as String JsonData, like suggestedResponse or receivedResponse
     * @param text content
     * @param contentType ContentType
     * @param isStandalone passed to the created chatbot message
     * @return the created chatbot message
     */
    public IRcsChatbotMessage sendMessageToChatbot(String text, ContentType contentType,
            boolean isStandalone) {
        SLogger.dbg(TAG, mSlotId,
                "sendMessageToChatbot, text: " + text + ", contentType: " + contentType.getInt());
        MessageDataBuilder builder = new MessageDataBuilder(mContext, mSlotId);
        int sessionId = mParent.mSessionId;
        // Chat mode is always SESSION_MODE here, and the same value is written back to the parent
        // further down.
        ChatMode chatMode = ChatMode.SESSION_MODE;
        MessageContent messageContent = new MessageContent(mSlotId, text);
        builder.populateChatbotMessageData(sessionId, chatMode, messageContent, mParent.mConversationId,mParent.mParticipantList, Direction.OUTGOING);
        RcsChatbotMessage message = new RcsChatbotMessage(mContext, mSlotId, builder, mParent.mTransferConnection, isStandalone);
        // The caller's content type is applied to the message content after the message is built.
        message.getMessageContent().setContentType(contentType);
        mParent.setChatMode(chatMode);
        // The header is overwritten on every send with the CPM session service value.
        mParent.mPAssertedService = "P-Asserted-Service: urn:urn-7:3gpp-service.ims.icsi.oma.cpm.session";
            // PENDING or SETUP_IN_PROGRESS (a connection under way) only marks the message QUEUED.
            // Any other state that is not established asks the parent to start a connection with
            // this message. Established sends at once and marks it SENDING.
            if (mParent.mTransferConnection.getMsrpConnectionStatus() == MsrpConnectionStatus.PENDING
                    || mParent.mTransferConnection.getMsrpConnectionStatus()
                    == MsrpConnectionStatus.SETUP_IN_PROGRESS) {
                // Nothing is handed to the connection for this message here; it is only stored in
                // the cache below with QUEUED status.
                message.setGsmaMessageStatus(Status.QUEUED);
            } else if (mParent.mTransferConnection.getMsrpConnectionStatus() != MsrpConnectionStatus.CONNECTION_ESTABLISHED) {
                //Probably no session, initiate one.
                mParent.triggerMsrpConnection(message);
            } else {
                // Only this branch gives the message to the connection directly and marks it
                // SENDING; in the trigger branch its status is left as the constructor set it.
                mParent.mTransferConnection.sendChatbotData(message);
                message.setGsmaMessageStatus(Status.SENDING);
            }
        // Caching happens after all three branches, so queued, triggered and sent messages can all
        // be looked up by message id.
        mParent.mMessageCacheMap.put(message.getMessageId(), message);
        SLogger.dbg(TAG, mSlotId, "adding to mMessageCacheMap, messageId: " + message.getMessageId());
        // The sent timestamp is taken after the send, queue or trigger step, so it marks when this
        // method finished dispatching the message.
        message.setTimestampSent(new RcsDateTime());
        // The parent's is-composing state is cleared after each outgoing message, whichever branch
        // was taken.
        mParent.mIsComposingManager.clear();
        return message;
    }

    public void sendSharedClientData() {
        SLogger.dbg(TAG, mSlotId,"sendSharedClientData");
        RcsJsonMessageBuilder jsonMessageBuilder = new RcsJsonMessageBuilder(mSlotId);
        jsonMessageBuilder.startWriting();
        // The shared-data JSON is built from the Context given at construction.
        jsonMessageBuilder.buildJsonForSharedData(mContext);
        jsonMessageBuilder.stopWriting();
        // The message goes out with SHARED_DATA content type and isStandalone false, through the
        // same status-dependent path as the greeting.
        sendMessageToChatbot(jsonMessageBuilder.getFinalJsonData(), ContentType.SHARED_DATA, false);
    }

}
