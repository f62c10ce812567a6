/*
 * Keeps the remote one-to-one and group chat listeners for each SIM slot and passes chat events on
 * to them. getInstance lazily creates one handler per slot id and stores it in a shared static
 * map. Callers register or remove listeners, then call the event methods. These read GSMA contact
 * ids, conversation ids and integer codes from sessions, participants and messages, then broadcast
 * through notifySingleSynchronized or notifyGroupSynchronized. Registration and broadcasting lock
 * the same RemoteCallbackList, so they never overlap on one list. A listener that throws is logged
 * and skipped, and later listeners still get the event.
 */
package com.bravelin.rcsservice.gsma.chat;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.SparseArray;

import com.garvivan.services.rcs.chat.IGroupChatListener;
import com.garvivan.services.rcs.chat.IOneToOneChatListener;
import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.gsma.chat.ext.ChatIntentExt;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipant;
import com.bravelin.rcsservice.interfaces.session.IGroupSession;
import com.bravelin.rcsservice.interfaces.session.ISingleSession;
import com.bravelin.rcsservice.log.SLogger;

import java.util.List;

public class GsmaChatListenerHandler {
    private static final String TAG = "[GSMA][CHAT]";

    /**
     * Maps slot id to its handler; only getInstance fills it here. The SparseArray is raw, so
     * reads need a cast.
     */
    public static final SparseArray sMe = new SparseArray();

    /**
     * Used only to send the participant status intent in groupParticipantStatusChanged.
     */
    private final Context mContext;
    private final int mSlotId;
    /**
     * RemoteCallbackList tracks binder listeners and drops those whose process dies. Each list
     * also serves as the lock for its own registration and broadcasts.
     */
    private final RemoteCallbackList mOneToOneChatListener = new RemoteCallbackList();
    private final RemoteCallbackList mGroupChatListener = new RemoteCallbackList();

    /**
     * Private, so instances come only from getInstance.
     */
    private GsmaChatListenerHandler(final Context context, final int simId) {
        SLogger.dbg(TAG, simId, "Constructor");
        mContext = context;
        mSlotId = simId;
    }

    /**
     * Static synchronized, so two threads asking for a new slot at once cannot create two
     * handlers. Example: the first call for slot 1 creates and stores a handler, and later calls
     * for slot 1 return that same object. A context passed on a later call is ignored, because the
     * first context is kept.
     */
    public static synchronized GsmaChatListenerHandler getInstance(Context context, int simId) {
        if (sMe.indexOfKey(simId) < 0) {
            sMe.put(simId, new GsmaChatListenerHandler(context, simId));
        }
        return (GsmaChatListenerHandler) sMe.get(simId);
    }

    public void addEventListener(IOneToOneChatListener listener) {
        SLogger.dbg(TAG, mSlotId, "addEventListener: " + listener);
        // A null listener is logged and not registered.
        if (listener == null) {
            SLogger.err(TAG, mSlotId, "listener is null");
            return;
        }
        // This locks the object that notifySingleSynchronized holds, so registering waits for any
        // broadcast in progress to finish.
        synchronized (mOneToOneChatListener) {
            mOneToOneChatListener.register(listener);
        }
    }

    public void addEventListener(IGroupChatListener listener)  {
        SLogger.dbg(TAG, mSlotId, "addEventListener: " + listener);
        if (listener == null) {
            SLogger.err(TAG, mSlotId, "listener is null");
            return;
        }
        synchronized (mGroupChatListener) {
            mGroupChatListener.register(listener);
        }
    }

    /**
     * There is no null check here, and the result of unregister is ignored.
     */
    public void removeEventListener(IOneToOneChatListener listener)  {
        SLogger.dbg(TAG, mSlotId, "removeEventListener: " + listener);
        synchronized (mOneToOneChatListener) {
            mOneToOneChatListener.unregister(listener);
        }
    }

    public void removeEventListener(IGroupChatListener listener)  {
        SLogger.dbg(TAG, mSlotId, "removeEventListener: " + listener);
        synchronized (mGroupChatListener) {
            mGroupChatListener.unregister(listener);
        }
    }

    public void singleMessageStatusChanged(IRcsChatMessage chatMessage) {
        SLogger.dbg(TAG, mSlotId, "singleMessageStatusChanged");
        if (chatMessage == null) {
            SLogger.err(TAG, mSlotId, "singleMessageStatusChanged RcsChatMessage is null");
            return;
        }

        // Treats the message as one-to-one by taking the single contact from its participant list.
        final ContactId contact = chatMessage.getParticipantList().getSingleContactId()
                .getGsmaContactId();
        SLogger.dbg(TAG, mSlotId, "contact: " + contact);

        // The lambda below reads the mime type, id, status and reason code again for each
        // listener, so those getters run once per registered listener.
        printChatMessage(chatMessage);

        // Notify listeners
        notifySingleSynchronized((IOneToOneChatListener l) -> l.onMessageStatusChanged(contact,
                chatMessage.getMimeType().getMimeTypeString(), chatMessage.getMessageId(),
                chatMessage.getGsmaMessageStatus().getInt(),
                chatMessage.getReasonCode().getInt()));
    }

    public void singleComposingEvent(ISingleSession session, boolean isComposing) {
        SLogger.dbg(TAG, mSlotId, "singleComposingEvent");

        // The session must be non-null, because unlike the message paths no check is made first.
        final ContactId contact = session.getSingleContact().getGsmaContactId();
        SLogger.dbg(TAG, mSlotId, "contact: " + contact.toString() + ", status: " + isComposing);

        // Notify listeners
        notifySingleSynchronized((IOneToOneChatListener l) -> l.onComposingEvent(contact,
                isComposing));
    }

    public void singleMessagesDeleted(ISingleSession session, List<String> msgIds) {
        SLogger.dbg(TAG, mSlotId, "singleMessagesDeleted");

        final ContactId contact = session.getSingleContact().getGsmaContactId();
        SLogger.dbg(TAG, mSlotId, "contact: " + contact.toString());

        // Notify listeners
        notifySingleSynchronized((IOneToOneChatListener l) -> l.onMessagesDeleted(contact, msgIds));
    }

    /**
     * printChatMessage tolerates a null message. Any exception the lambda raises while building
     * arguments is caught per listener inside notifyGroupSynchronized.
     */
    public void groupMessageStatusChanged(String chatId, IRcsChatMessage chatMessage) {
        SLogger.dbg(TAG, mSlotId, "chatId: " + chatId);
        printChatMessage(chatMessage);

        // Notify listeners
        notifyGroupSynchronized((IGroupChatListener l) -> l.onMessageStatusChanged(chatId,
                chatMessage.getMimeType().getMimeTypeString(), chatMessage.getMessageId(),
                chatMessage.getGsmaMessageStatus().getInt(),
                chatMessage.getReasonCode().getInt()));
    }

    public void groupComposingEvent(IGroupSession session, IParticipant participant,
            boolean isComposing) {
        SLogger.dbg(TAG, mSlotId, "groupComposingEvent");
        final String chatId = session.getConversationId();
        final ContactId contact = participant.getContact().getGsmaContactId();
        SLogger.dbg(TAG, mSlotId, "chatId: " + chatId + ", contact: " + contact.toString()
                + ", status: " + isComposing);

        // Notify listeners
        notifyGroupSynchronized(
                (IGroupChatListener l) -> l.onComposingEvent(chatId, contact, isComposing));
    }

    // Notifies listeners that a participant's delivery status for a message has changed.
    public void groupDeliveryInfoChanged(IGroupSession session, IParticipant participant,
            IRcsChatMessage chatMessage) {
        // The conversation id is read here for the log and read again inside the lambda for each
        // listener.
        SLogger.dbg(TAG, mSlotId, "chatId: " + session.getConversationId());

        printChatMessage(chatMessage);

        notifyGroupSynchronized((IGroupChatListener l) -> l.onMessageGroupDeliveryInfoChanged(
                session.getConversationId(), participant.getContact().getGsmaContactId(),
                chatMessage.getMimeType().getMimeTypeString(), chatMessage.getMessageId(),
                chatMessage.getGsmaMessageStatus().getInt(),
                chatMessage.getReasonCode().getInt()));
    }

    // This method is sent when chat group participants status has changed.
    public void groupParticipantStatusChanged(IGroupSession session, IParticipant participant) {
        SLogger.dbg(TAG, mSlotId, "groupParticipantStatusChanged");
        final String chatId = session.getConversationId();
        final ContactId contact = participant.getContact().getGsmaContactId();
        // Converts the participant's status to its GSMA form and captures it as an int once,
        // before broadcasting.
        final int status = participant.getStatus().getGSMAStatus().getInt();
        SLogger.dbg(TAG, mSlotId, "chatId: " + chatId + ", contact: " + contact.toString()
                + ", status: " + status);

        notifyGroupSynchronized(
                (IGroupChatListener l) -> l.onParticipantStatusChanged(chatId, contact, status));

        // Runs after the listener broadcast and receives the participant object itself, not the
        // int status.
        ChatIntentExt.sendParticipantStatus(mContext, mSlotId, chatId, participant);
    }

    /**
     * The chatIds list is passed unchanged to every group listener.
     */
    public void groupSessionDeleted(List<String> chatIds) {
        SLogger.dbg(TAG, mSlotId, "groupSessionDeleted");

        notifyGroupSynchronized((IGroupChatListener l) -> l.onDeleted(chatIds));
    }

    public void groupMessagesDeleted(IGroupSession session, List<String> msgIds) {
        SLogger.dbg(TAG, mSlotId, "groupMessagesDeleted");
        final String chatId = session.getConversationId();
        SLogger.dbg(TAG, mSlotId, "chatId: " + chatId + ", msgId list: " + msgIds.toString());

        notifyGroupSynchronized(
                (IGroupChatListener l) -> l.onMessagesDeleted(chatId, msgIds));
    }

    /**
     * Same as singleMessageStatusChanged, except a null message is logged as a warning and
     * listeners get onMessageStatusChangedExt.
     */
    public void singleMessageStatusChangedExt(IRcsChatMessage chatMessage) {
        SLogger.dbg(TAG, mSlotId, "singleMessageStatusChangedExt");

        if (chatMessage == null) {
            SLogger.warn(TAG, mSlotId, "RcsChatMessage is null");
            return;
        }
        printChatMessage(chatMessage);

        final ContactId contactId = chatMessage.getParticipantList().getSingleContactId()
                .getGsmaContactId();
        SLogger.dbg(TAG, mSlotId, "contactId: " + contactId);

        // Notify listeners
        notifySingleSynchronized((IOneToOneChatListener l) -> l.onMessageStatusChangedExt(
                contactId, chatMessage.getMimeType().getMimeTypeString(),
                chatMessage.getMessageId(), chatMessage.getGsmaMessageStatus().getInt(),
                chatMessage.getReasonCode().getInt()));
    }

    public void groupOnStateChangedExt(IGroupSession session) {
        SLogger.dbg(TAG, mSlotId, "groupOnStateChangedExt");

        final String chatId = session.getConversationId();
        // State and extended reason code are converted to ints once, before the broadcast, and
        // every listener sees the same values.
        int state = session.getGsmaState().getInt();
        int reasonCode = session.getGsmaReasonCodeExt().getInt();

        SLogger.dbg(TAG, mSlotId,
                "chatId: " + chatId + ", state: " + state + ", reasonCode: " + reasonCode);

        notifyGroupSynchronized(
                (IGroupChatListener l) -> l.onStateChangedExt(chatId, state, reasonCode));
    }

    /**
     * The chat id comes from the message's own conversation id rather than from a session. The
     * reason code sent is the extended one, unlike groupMessageStatusChanged.
     */
    public void groupMessageStatusChangedExt(IRcsChatMessage chatMessage) {
        SLogger.dbg(TAG, mSlotId, "groupMessageStatusChangedExt");
        printChatMessage(chatMessage);

        notifyGroupSynchronized(
                (IGroupChatListener l) -> l.onMessageStatusChangedExt(chatMessage.getConversationId(),
                        chatMessage.getMimeType().getMimeTypeString(),
                        chatMessage.getMessageId(),
                        chatMessage.getGsmaMessageStatus().getInt(),
                        chatMessage.getReasonCodeExt().getInt()));
    }

    /**
     * Runs f against each registered one-to-one listener. beginBroadcast snapshots the list and
     * returns its size N, and items 0 to N-1 are fetched by index. Every exception from one
     * listener is caught and logged, so the loop continues and finishBroadcast is always reached.
     */
    private void notifySingleSynchronized(NotifyAction<IOneToOneChatListener> f) {
        synchronized (mOneToOneChatListener) {
            // RemoteCallbackList permits one broadcast at a time, and the enclosing lock keeps
            // concurrent notifications from nesting beginBroadcast calls.
            final int N = mOneToOneChatListener.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    IOneToOneChatListener broadcastItem
                            = (IOneToOneChatListener) mOneToOneChatListener.getBroadcastItem(i);
                    f.run(broadcastItem);
                } catch (Exception e) {
                    SLogger.err(TAG, mSlotId, "Exception on OneToOneChatListener", e);
                }
            }
            // Ends the snapshot opened by beginBroadcast. Skipping it would make the next
            // beginBroadcast on this list fail.
            mOneToOneChatListener.finishBroadcast();
        }
    }

    /**
     * Mirrors notifySingleSynchronized for the group listener list and its lock.
     */
    private void notifyGroupSynchronized(NotifyAction<IGroupChatListener> f) {
        synchronized (mGroupChatListener) {
            final int N = mGroupChatListener.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    IGroupChatListener broadcastItem =
                            (IGroupChatListener) mGroupChatListener.getBroadcastItem(i);
                    f.run(broadcastItem);
                } catch (Exception e) {
                    SLogger.err(TAG, mSlotId, "Exception on GroupChatListener", e);
                }
            }
            mGroupChatListener.finishBroadcast();
        }
    }

    /**
     * Builds a one-line log summary, adding each field only when it is non-null. Example: id m1
     * with status 2 and no mime type or reason codes logs "chatMessage:msgId: m1, status: 2". A
     * null message logs "chatMessage:" with nothing after it.
     */
    private void printChatMessage(IRcsChatMessage chatMessage) {
        String msg = "";
        if (chatMessage != null) {
            msg = "msgId: " + chatMessage.getMessageId();
            if (chatMessage.getMimeType() != null) {
                msg += ", mimeType: " + chatMessage.getMimeType().getMimeTypeString();
            }
            if (chatMessage.getGsmaMessageStatus() != null) {
                msg += ", status: " + chatMessage.getGsmaMessageStatus().getInt();
            }
            if (chatMessage.getReasonCode() != null) {
                msg += ", reasonCode: " + chatMessage.getReasonCode().getInt();
            }
            if (chatMessage.getReasonCodeExt() != null) {
                msg += ", extReasonCode: " + chatMessage.getReasonCodeExt().getInt();
            }

        }
        SLogger.dbg(TAG, mSlotId, "chatMessage:" + msg);
    }

    /**
     * Lets the notify lambdas call listener methods that throw RemoteException, which a plain
     * Consumer would not allow. The loops catch that exception per listener.
     */
    private interface NotifyAction<T> {

        void run(T broadcastItem) throws RemoteException;
    }
}
