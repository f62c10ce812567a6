/*
 * Receives standalone-message network events for privacy commands and works on the shared state
 * held by a PrivacyCommandHandler. Most callbacks are empty; a pager response releases the pending
 * queue of the handler's session adaptor, and an incoming pager message is decoded as a privacy
 * command response. That response is matched to a contact through the handler's command-id map and
 * is accepted only if it answers that contact's latest command. It is then sent to the
 * information-screen listener or the chat-screen listener, depending on where the command came
 * from.
 */
package com.bravelin.rcsservice.maap;

import android.os.RemoteException;
import android.util.Pair;

import com.bravelin.rcsservice.chat.signalling.SessionResp;
import com.bravelin.rcsservice.chat.signalling.StandaloneResp;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.IMessageNetworkListener;
import com.bravelin.rcsservice.log.SLogger;

class MessageNetworkListener implements IMessageNetworkListener {
    final PrivacyCommandHandler commandHandler;

    MessageNetworkListener(PrivacyCommandHandler privacyCommandHandler) {
        commandHandler = privacyCommandHandler;
    }

    @Override
    public void onReqStandaloneLargerRsp(String sessionId, int errorCode) {
    }

    @Override
    public void onIndStandaloneLargerRsp(SessionResp resp, MsrpInfo msrpResponse) {
    }

    @Override
    public void onReqStandalonePagerRsp(String sessionId, int errorCode) {
    }

    @Override
    public void onIndStandalonePagerRsp(String sessionId, int errorCode, StandaloneResp resp) {
        // Runs on every pager response, whatever its error code, so queued messages are released
        // after both success and failure.
        commandHandler.mSessionAdaptor.releasePendingQueue();
    }

    @Override
    public void onIndStandalonePagerMt(int messageId, String sessionId,
                                       IRcsChatMessage paramChatMessage, String contactUri) {
        SLogger.dbg("[MAAP]", commandHandler.mSlotId, "onIndStandalonePagerMt, sessionId: "
                + messageId + ", messageId: " + sessionId + ", sender: " + contactUri);
        // The whole message body is taken as the text of the privacy command response.
        String sPrivacyCmdRsp = paramChatMessage.getMessageContent().getContent();
        // Parse Response Body
        PrivacyCommandResponseDecoder responseDecoder = new PrivacyCommandResponseDecoder(
                commandHandler.mSlotId, sPrivacyCmdRsp);
        responseDecoder.decodeResponse();
        String commandId = responseDecoder.getCommandId();
        String result = responseDecoder.getResult();
        // This is null when the command id is unknown, and in that case nothing more happens.
        final String associatedContactId = (String) commandHandler.mCommandIdContactMap.get(commandId);
        SLogger.dbg("[MAAP]", commandHandler.mSlotId, "onIndStandalonePagerMt, associatedContactId: " + associatedContactId);
        // Only a response to the contact's latest command is acted on; a reply to an older command
        // is dropped and its map entry stays. Example: contact C sent commands 7 and then 8, so
        // its latest pair has first 8; a reply for 7 is ignored and a reply for 8 is delivered.
        if (associatedContactId != null && !associatedContactId.isEmpty()
                && commandHandler.mChatbotContactLatestCommandMap.get(associatedContactId) != null
                && ((Pair) commandHandler.mChatbotContactLatestCommandMap.get(associatedContactId)).first
                .equals(commandId)) {
            // Both entries are removed before the listeners are notified, so a duplicate reply for
            // the same command finds no contact and is ignored.
            commandHandler.mCommandIdContactMap.remove(commandId);
            commandHandler.mChatbotContactLatestCommandMap.remove(associatedContactId);
            try {
                // check whether the command was called from the chatbot information screen or chat screen
                if ((boolean) commandHandler.mPrivacyCommandSource.get(associatedContactId)) {
                    if (commandHandler.mPrivacyCommandResponseListener != null) {
                        // call listener in chatbot information activity
                        SLogger.dbg("[MAAP]", commandHandler.mSlotId, "onIndStandalonePagerMt, Calling listener in Chatbot Information activity");
                        commandHandler.mPrivacyCommandResponseListener.receivePrivacyCommandResult(commandId, commandHandler.mAction,
                                result, associatedContactId);
                    }
                } else {
                    if (commandHandler.mPrivacyLinkCommandResponseListener != null) {
                        // call listener in chat screen conversation window
                        SLogger.dbg("[MAAP]", commandHandler.mSlotId, "onIndStandalonePagerMt, Calling listener in Chatbot Conversation window");
                        commandHandler.mPrivacyLinkCommandResponseListener.receivePrivacyCommandResult(commandId, commandHandler.mAction,
                                result, associatedContactId);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onIndGeoPushDataReceivedMT(String id, IRcsChatMessage paramChatMessage, String contactUri) {
    }

    @Override
    public void onReqImRevoke(String id, int errorCode) {
    }
}
