/*
 * Contract for the per-slot message control adaptor. getInstance keeps one MessageControlAdaptor
 * per slot id. Callers register an IMessageNetworkListener per session id to receive replies, and
 * connection changes arrive through onConnected and onDisconnected. The send methods cover
 * standalone, pager response, one-to-N, revoke, privacy command and spamming messages.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor.session;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.maap.IPrivacyCommandMessage;
import com.bravelin.rcsservice.interfaces.maap.ISpammingMessage;
import com.bravelin.rcsservice.interfaces.network.adaptor.IAdaptorChannel;
import com.bravelin.rcsservice.interfaces.session.IGroupSession;
import com.bravelin.rcsservice.interfaces.session.IRcsSession;
import com.bravelin.rcsservice.network.adaptor.session.MessageControlAdaptor;
import com.bravelin.rcsservice.network.adaptor.session.RilIndImChat;
import com.bravelin.rcsservice.time.RcsDateTime;

public interface IMessageControlAdaptor extends IAdaptorChannel {
    /**
     * Map from slot id to adaptor for this interface; getInstance locks on it so two callers for
     * the same slot get the same object.
     */
    static SparseArray sMe    = new SparseArray();
    static IMessageControlAdaptor getInstance(Context context, int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0) {
                // Runs only when the slot has no entry, so the first caller's context is the one
                // the adaptor keeps.
                sMe.put(slotId, new MessageControlAdaptor(context, slotId));
            }

            // The raw SparseArray returns Object, so the value is cast back to this interface.
            return (IMessageControlAdaptor) sMe.get(slotId);
        }
    }

    /**
     * Listeners are looked up by session id, so the add, get and remove calls must use the same
     * id.
     */
    void addMessageNetworkListener(int sessionId, IMessageNetworkListener listener);
    void removeMessageNetworkListener(int sessionId);
    IMessageNetworkListener getMessageNetworkListener(int sessionId);

    void onConnected();
    void onDisconnected();

    void sendStandaloneMessage(IRcsSession groupManagementSession, IRcsChatMessage newChatMessage);
    void sendStandalonePagerMtResp(IRcsChatMessage rcsChatMessage);
    void sendOneToNMessage(IGroupSession groupSession, IRcsChatMessage newChatMessage);
    /**
     * A revoke is addressed by the app session id together with the message being revoked.
     */
    void sendImRevoke(int appSessionId, IRcsChatMessage rcsChatMessage);

    /**
     * Takes the raw RilIndImChat indication together with its conversation id, flags, participants
     * and time.
     */
    void handleGeoMessage(RilIndImChat rilIndImChat, String conversationId, ChatBitMask chatBitMask, IParticipantList participantListInfo, RcsDateTime rcsDateTime);

    void sendPrivacyCommand(IPrivacyCommandMessage privacyCommandMessage);
    void sendSpammingMessage(ISpammingMessage spammingMessage);
}
