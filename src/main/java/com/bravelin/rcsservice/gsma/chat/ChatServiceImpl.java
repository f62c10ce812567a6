/*
 * Serves chat requests from binder clients for one SIM slot by passing each call to the internal
 * session and message layers. The session manager, message helper and listener handler for the
 * slot are fetched once in the constructor, and every method logs before it delegates. External
 * contact IDs are converted to internal ones before session lookups, and the sessions found are
 * wrapped in chat objects for the caller. Message IDs lead to stored messages, and through their
 * conversation IDs to the sessions used for read reports, spam reports and deletion notices.
 */
package com.bravelin.rcsservice.gsma.chat;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import com.garvivan.services.rcs.chat.IChatService;
import com.garvivan.services.rcs.chat.IChatServiceConfiguration;
import com.garvivan.services.rcs.chat.IGroupChat;
import com.garvivan.services.rcs.chat.IGroupChatListener;
import com.garvivan.services.rcs.chat.IOneToOneChat;
import com.garvivan.services.rcs.chat.IOneToOneChatListener;
import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.interfaces.chat.IMessageHelper;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.session.IGroupSession;
import com.bravelin.rcsservice.interfaces.session.IRcsSession;
import com.bravelin.rcsservice.interfaces.session.ISessionControlManager;
import com.bravelin.rcsservice.interfaces.session.ISingleSession;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Collections;
import java.util.List;

public class ChatServiceImpl extends IChatService.Stub {
    private static final String TAG = "[GSMA][CHAT]";
    private final Context mContext;
    /**
     * Shared per slot, this handler holds both one-to-one and group listeners. It also receives
     * the deletion events that deleteMessage raises.
     */
    private final GsmaChatListenerHandler mGsmaChatListenerHandler;
    /**
     * Passed to every log call and to every per-slot getInstance, so one instance serves exactly
     * one slot.
     */
    private final int mSlotId;
    private final ISessionControlManager mSessionManager;
    private final IMessageHelper mMessageHelper;

    /**
     * All collaborators are resolved here and kept in final fields, so an instance never switches
     * slot or manager after it is built.
     */
    public ChatServiceImpl(Context context, int slotId) {
        SLogger.dbg(TAG, slotId,
                "ChatServiceImpl class was created");
        mContext = context;
        mSlotId = slotId;
        mSessionManager = ISessionControlManager.getInstance(context, slotId);
        mMessageHelper = IMessageHelper.getInstance(context, slotId);
        mGsmaChatListenerHandler = GsmaChatListenerHandler.getInstance(context, slotId);
    }

    @Override
    public IOneToOneChat getOneToOneChat(ContactId contactId) {
        SLogger.dbg(TAG, mSlotId, "getOneToOneChat, contactId: " + contactId.toString());
        // The session manager is keyed by internal contact IDs, so the external ID is converted
        // before the lookup.
        IShannonContactId shannonContactId = IShannonContactId.fromGsma(mContext, mSlotId, contactId);
        ISingleSession singleSession;
        // Any failure in the session lookup is logged and replaced by a bare RemoteException, thrown
        // unchecked. The binder caller sees a remote error, and the cause survives only in the log.
        try {
            singleSession = mSessionManager.getSingleSession(shannonContactId);
        } catch (Exception e) {
            SLogger.err(TAG, mSlotId, "Exception in getOneToOneChat");
            e.printStackTrace();
            throw new RemoteException().rethrowAsRuntimeException();
        }
        // A missing session gives the caller null rather than an error, so callers must check the
        // result.
        if (singleSession == null) {
            return null;
        } else {
            return new OneToOneChatImpl(mSlotId, singleSession);
        }
    }

    @Override
    public IGroupChat getGroupChat(String chatId) {
        SLogger.dbg(TAG, mSlotId, "getGroupChat, chatId: " + chatId);
        // A new wrapper is built on each call, and the result of the group lookup is handed to it
        // as returned.
        return new GroupChatImpl(mSlotId, mSessionManager.getGroupSession(chatId));
    }

    @Override
    public ChatMessage getChatMessage(String msgId) {
        SLogger.dbg(TAG, mSlotId, "getChatMessage, msgId: " + msgId);
        IRcsChatMessage message = mMessageHelper.getRcsChatMessage(msgId);
        // A fresh ChatMessage wrapper is built on every call from whatever the helper returns for
        // the ID.
        return new ChatMessage(message);
    }

    /**
     * Check if it is allowed to initiate a group chat
     *
     * @return Returns true if it is possible to initiate a group chat else false
     */
    @Override
    public boolean isAllowedToInitiateGroupChat() {

        SLogger.dbg(TAG, mSlotId, "isAllowedToInitiateGroupChat");
        // These conditions have not been specified so we return true

        return true;
    }

    @Override
    public boolean isAllowedToInitiateGroupChatWithContact(ContactId contact) {
        // TODO
        //  Need to determine whether a group chat  is allowed with this contact C type RCS Call to
        //  core with contact ID. The core can say whether this type of chat is allowed. These
        //  could be internet issues and if this contact doesn't support group chat. In either
        //  case, the stack should maintain a status of whether allowed (capability). Can possible
        //  implement for now by ensuring the capability service responds to isRemoteGroupChat
        //  But these exceptions should be reported upwards. No exception is thrown in GSMA
        SLogger.dbg(TAG, mSlotId,
                "isAllowedToInitiateGroupChatWithContact, contact: " + contact.toString());

        return true;
    }


    @Override
    public IGroupChat initiateGroupChat(List contacts, String subject) {
        SLogger.dbg(TAG, mSlotId, "initiateGroupChat, contacts: "
                + contacts.toString() + ", subject: " + subject);
        // Passing a null icon lets the plain variant share the null-session handling and error
        // logging of initiateGroupChatWithIcon.
        return initiateGroupChatWithIcon(contacts, subject, null);
    }


    /**
     * Initiate a group chat
     *
     * @param contacts List of contacts to invite
     * @param subject  Subject field
     * @param iconUri  Group chat icon, may be null
     * @return The group chat, or null if no session could be created
     */
    @Override
    public IGroupChat initiateGroupChatWithIcon(List contacts, String subject,
            Uri iconUri) {
        SLogger.dbg(TAG, mSlotId, "initiateGroupChatWithIcon, contacts: "
                + contacts.toString() + ", subject: " + subject
                + ", iconUri: " + iconUri);
        try {
            // The contact list is converted inside the try, so a failure during conversion is
            // logged by the catch below as well.
            IGroupSession groupSession = mSessionManager.initiateGroupSessionWithIcon(
                    GsmaConverter.fromGsmaToShannonContactList(mContext, mSlotId, contacts), subject,
                    iconUri);
            if (groupSession == null) {
                SLogger.dbg(TAG, mSlotId, "GroupSession is null.");
                return null;
            } else {
                return new GroupChatImpl(mSlotId, groupSession);
            }
        } catch (Exception e) {
            SLogger.err(TAG, mSlotId, "Exception in initiateGroupChatWithIcon", e);
            // The original exception is rethrown after logging. getOneToOneChat instead replaces
            // the cause with a RemoteException.
            throw e;
        }
    }

    @Override
    public void markMessageAsRead(String msgId) {
        SLogger.dbg(TAG, mSlotId, "markMessageAsRead msgId: " + msgId);
        // Two lookups must both succeed: the message gives its conversation ID, and that ID gives
        // the session. If either is missing, the method logs an error and returns without sending
        // anything.
        IRcsChatMessage shannonMessage = mMessageHelper.getRcsChatMessage(msgId);
        if (shannonMessage == null) {
            SLogger.err(TAG, mSlotId, "Error with changing READ status for message with ID: "
                    + msgId + " Message doesn't exist.");
            return;
        }
        IRcsSession rcsSession = mSessionManager.getRcsSession(
                shannonMessage.getConversationId());
        if (rcsSession == null) {
            SLogger.err(TAG, mSlotId, "Error with changing READ status for message with ID: "
                    + msgId + " Session doesn't exist.");
            return;
        }
        // The display report goes through the general session for the conversation, so the same
        // path serves single and group chats.
        rcsSession.sendDisplayReport(msgId);
    }

    @Override
    public void deleteOneToOneChats() {
        SLogger.dbg(TAG, mSlotId, "deleteOneToOneChats");
        // Both bulk deletes work through the message helper. Per-contact and per-conversation
        // deletes go through the session manager instead.
        mMessageHelper.removeAllOneToOneChats();
    }

    @Override
    public void deleteGroupChats() {
        SLogger.dbg(TAG, mSlotId, "deleteGroupChats");
        mMessageHelper.removeAllGroupChats();
    }

    @Override
    public void deleteOneToOneChatWithContact(ContactId contact) {
        SLogger.dbg(TAG, mSlotId,
                "deleteOneToOneChatWithContact, contactId: " + contact.toString());
        // The contact is converted to its internal form first, because the session manager removes
        // single chats by internal contact.
        IShannonContactId shannonContact = IShannonContactId.fromGsma(mContext, mSlotId, contact);
        mSessionManager.removeSingleChat(shannonContact);
    }


    @Override
    public void deleteGroupChat(String conversationId) {
        SLogger.dbg(TAG, mSlotId, "deleteGroupChat, conversationId: " + conversationId);
        mSessionManager.removeGroupChat(conversationId);
    }

    @Override
    public void deleteMessage(String msgId) {
        SLogger.dbg(TAG, mSlotId, "deleteMessage, msgId: " + msgId);
        // The message is read before it is deleted, so its chat type and conversation ID are at
        // hand for the notification below.
        IRcsChatMessage message = mMessageHelper.getRcsChatMessage(msgId);
        mMessageHelper.deleteChatMessage(msgId);
        // Any file transfer kept under the same ID is removed along with the message.
        mSessionManager.removeFileTransfer(msgId);
        // The listeners of the message's chat are told.
        if (message != null && message.isGroupChat()) {
            // Group listeners are told only when the group session still exists, through a
            // one-element list holding just this ID.
            IGroupSession group = mSessionManager.getGroupSession(message.getConversationId());
            if (group != null) {
                mGsmaChatListenerHandler.groupMessagesDeleted(group,
                        Collections.singletonList(msgId));
            }
        } else if (message != null) {
            // The single session is looked up here by conversation ID, while getOneToOneChat looks
            // it up by contact.
            ISingleSession single = mSessionManager.getSingleSession(message.getConversationId());
            if (single != null) {
                mGsmaChatListenerHandler.singleMessagesDeleted(single,
                        Collections.singletonList(msgId));
            }
        }
    }

    @Override
    public void reportMessage(String msgId) {
        SLogger.dbg(TAG, mSlotId, "reportMessage, msgId: " + msgId);
        IRcsChatMessage rcsChatMessage = mMessageHelper.getRcsChatMessage(msgId);
        if (rcsChatMessage == null) {
            SLogger.err(TAG, mSlotId, "Error with reporting spam for message with ID: "
                    + msgId + " Message doesn't exist.");
            return;
        }
        // Spam reports go only through a single-chat session found by the message's conversation
        // ID. If none is found, the report is dropped after a debug log.
        ISingleSession session = mSessionManager.getSingleSession(
                rcsChatMessage.getConversationId());
        if (session != null) {
            session.reportMessage(rcsChatMessage);
        } else {
            SLogger.dbg(TAG, mSlotId, "Chat session is null, cannot report message as spam");
        }
    }

    @Override
    public void addOneToOneChatListener(IOneToOneChatListener listener) {
        SLogger.dbg(TAG, mSlotId, "addOneToOneChatListener, listener: " + listener);
        // One-to-one and group listeners are both stored in the same handler through overloaded
        // add and remove methods. The listener's type decides which events it receives.
        mGsmaChatListenerHandler.addEventListener(listener);
    }

    @Override
    public void removeOneToOneChatListener(IOneToOneChatListener listener) {
        SLogger.dbg(TAG, mSlotId, "removeOneToOneChatListener");
        mGsmaChatListenerHandler.removeEventListener(listener);
    }

    @Override
    public void addGroupChatListener(IGroupChatListener listener) {
        SLogger.dbg(TAG, mSlotId, "addGroupChatListener, listener: " + listener);
        mGsmaChatListenerHandler.addEventListener(listener);
    }

    @Override
    public void removeGroupChatListener(IGroupChatListener listener) {
        SLogger.dbg(TAG, mSlotId, "removeGroupChatListener");
        mGsmaChatListenerHandler.removeEventListener(listener);
    }

    @Override
    public void clearMessageDeliveryExpiration(List messages) {
        SLogger.dbg(TAG, mSlotId, "clearMessageDeliveryExpiration");
    }

    @Override
    public IChatServiceConfiguration getConfigurationIntf() {
        // The configuration object is fetched from its per-slot source on each call and is not
        // kept in a field.
        return ChatServiceConfigurationImpl.getInstance(mContext, mSlotId);
    }

}
