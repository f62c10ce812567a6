/*
 * Receives message adaptor callbacks for the handler's session and turns an incoming standalone
 * pager message into a privacy command result. The message body is decoded into a command ID and a
 * result. A reply is delivered only if its command ID is still recorded and is also its contact's
 * latest command. Both records are removed before delivery. The handler's per-contact source flag
 * picks which of its two listeners gets the result. Of the other callbacks, only the pager
 * response does anything.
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

class PrivacyCommandMessageNetworkListener implements IMessageNetworkListener {
    private static final String TAG = "[MAAP]";

    /**
     * Handler to handle Message - Adaptor events
     */
    final PrivacyCommandHandler handler;

    PrivacyCommandMessageNetworkListener(PrivacyCommandHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onReqStandalonePagerRsp(String messageId, int status) {}

    @Override
    public void onReqStandaloneLargerRsp(String messageId, int status) {}

    @Override
    public void onIndGeoPushDataReceivedMT(String messageId, IRcsChatMessage rcsChatMessage,
                                           String sender) {}

    @Override
    public void onIndStandaloneLargerRsp(SessionResp sessionResp, MsrpInfo msrpMessageInfo) {}

    @Override
    public void onReqImRevoke(String messageId, int status) {}

    @Override
    public void onIndStandalonePagerMt(int sessionId, String messageId, IRcsChatMessage rcsChatMessage, String sender) {
        SLogger.dbg(TAG, handler.mSlotId, "onIndStandalonePagerMt, sessionId: " + sessionId
            + ", messageId: " + messageId + ", sender: " + sender);
        String content = rcsChatMessage.getMessageContent().getContent();
        PrivacyCommandResponseDecoder response = new PrivacyCommandResponseDecoder(handler.mSlotId,
            content);
        response.decodeResponse();
        String commandId = response.getCommandId();
        String result = response.getResult();
        String associatedContactId = (String) handler.mCommandIdContactMap.get(commandId);
        SLogger.dbg(TAG, handler.mSlotId, "onIndStandalonePagerMt, associatedContactId: " + associatedContactId);
        // Sending c1 and then c2 to one contact: a reply for c1 finds the contact, but its latest
        // command is c2, so the reply is ignored and c1 stays in the command map; a reply for c2
        // is delivered.
        if (associatedContactId != null && !associatedContactId.isEmpty() &&
            handler.mChatbotContactLatestCommandMap.get(associatedContactId) != null &&
            ((String)((Pair) handler.mChatbotContactLatestCommandMap.get(associatedContactId)).first).equals(commandId)) {
            // Both entries are removed before the callback, so a repeated reply with the same
            // command ID finds no contact and is dropped.
            handler.mCommandIdContactMap.remove(commandId);
            handler.mChatbotContactLatestCommandMap.remove(associatedContactId);
            try {
                // True is stored by setPrivacyCommandResponseListener and false by
                // setPrivacyLinkCommandResponseListener; either way the result carries the
                // handler's mAction, the action of its most recent send.
                if ((boolean)handler.mPrivacyCommandSource.get(associatedContactId)) {
                    if (handler.mPrivacyCommandResponseListener != null) {
                        SLogger.dbg(TAG, handler.mSlotId, "onIndStandalonePagerMt, Calling listener in Chatbot Information activity");
                        handler.mPrivacyCommandResponseListener.receivePrivacyCommandResult(commandId,
                            handler.mAction, result, associatedContactId);
                    }
                } else {
                    if (handler.mPrivacyLinkCommandResponseListener  != null) {
                        SLogger.dbg(TAG, handler.mSlotId, "onIndStandalonePagerMt, Calling listener in Chatbot Conversation window");
                        handler.mPrivacyLinkCommandResponseListener.receivePrivacyCommandResult(commandId,
                            handler.mAction, result, associatedContactId);
                    }
                }
            } catch (RemoteException e) {
                // A RemoteException from the listener call is only printed; the entries removed
                // above are not restored, so the result is not delivered again.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onIndStandalonePagerRsp(String messageId, int status, StandaloneResp standaloneResp) {
        // Releases the session adaptor's pending queue for any message ID and any status, failures
        // included, not only for privacy commands.
        handler.mSessionAdaptor.releasePendingQueue();
    }
}
