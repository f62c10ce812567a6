/*
 * Builds and sends broadcast intents that announce a new one-to-one chat message, a new group chat
 * message or a new group chat, always addressed to the current foreground user. Each public method
 * logs the call and the slot, then only logs an error and sends nothing when the Context is null.
 * The two message broadcasts go through createIntent, which sets the action, adds the
 * background-receiver flag and copies the requested extras out of the message. The new-group-chat
 * broadcast passes no message and adds its chatId extra itself.
 */
package com.bravelin.rcsservice.gsma.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;

import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.log.SLogger;

public final class ChatIntent {
    private static final String ACTION_NEW_GROUP_CHAT = "com.garvivan.services.rcs.chat.action.NEW_GROUP_CHAT";
    private static final String ACTION_NEW_GROUP_CHAT_MESSAGE = "com.garvivan.services.rcs.chat.action.NEW_GROUP_CHAT_MESSAGE";
    private static final String ACTION_NEW_ONE_TO_ONE_CHAT_MESSAGE = "com.garvivan.services.rcs.chat.action.NEW_ONE_TO_ONE_CHAT_MESSAGE";
    private static final String CHAT_ID = "chatId";
    private static final String MESSAGE_DELIVERY_EXPIRED = "com.garvivan.services.rcs.chat.action.MESSAGE_DELIVERY_EXPIRED";
    private static final String MESSAGE_ID = "messageId";
    private static final String MIME_TYPE = "mimeType";

    private static final String TAG = "[GSMA][CHAT]";

    private ChatIntent() {
    }

    /**
     * The broadcast carries the messageId and mimeType extras, so chatMessage must be non-null
     * here: createIntent reads both values from it.
     */
    public static void sendNewMessageBroadCast(Context ctx, int slotId, IRcsChatMessage chatMessage) {
        SLogger.dbg(TAG, Integer.valueOf(slotId), "sendNewMessageBroadCast");
        if (ctx == null) {
            SLogger.err(TAG, Integer.valueOf(slotId), "context is NULL");
        } else {
            // UserHandle.USER_CURRENT addresses whichever user is in the foreground when the
            // broadcast is sent, not a fixed user id.
            ctx.sendBroadcastAsUser(createIntent(chatMessage, "com.garvivan.services.rcs.chat.action.NEW_ONE_TO_ONE_CHAT_MESSAGE", new String[]{MESSAGE_ID, MIME_TYPE}), new UserHandle(UserHandle.USER_CURRENT));
        }
    }

    /**
     * This mirrors sendNewMessageBroadCast with the group action and the same two extras. The
     * message is also concatenated into the debug log line.
     */
    public static void sendGroupChatNewMessageBroadCast(Context ctx, int slotId, IRcsChatMessage message) {
        SLogger.dbg(TAG, Integer.valueOf(slotId), "sendGroupChatNewMessageBroadCast message: " + message);
        if (ctx == null) {
            SLogger.err(TAG, Integer.valueOf(slotId), "context is null!");
        } else {
            ctx.sendBroadcastAsUser(createIntent(message, "com.garvivan.services.rcs.chat.action.NEW_GROUP_CHAT_MESSAGE", new String[]{MESSAGE_ID, MIME_TYPE}), new UserHandle(UserHandle.USER_CURRENT));
        }
    }

    public static void sendNewGroupChatBroadCast(Context ctx, int slotId, String chatId) {
        SLogger.dbg(TAG, Integer.valueOf(slotId), "sendNewGroupChatBroadCast chatId: " + chatId);
        if (ctx == null) {
            SLogger.err(TAG, Integer.valueOf(slotId), "context is NULL");
            return;
        }
        // A null message is allowed only because the empty params array means the loop in
        // createIntent never touches it.
        Intent intent = createIntent(null, "com.garvivan.services.rcs.chat.action.NEW_GROUP_CHAT", new String[0]);
        // The chatId is added directly to the intent, outside the bundle. The literal key matches
        // the CHAT_ID constant's value.
        intent.putExtra("chatId", chatId);
        ctx.sendBroadcastAsUser(intent, new UserHandle(UserHandle.USER_CURRENT));
    }

    /**
     * Each name in params adds one string extra. For example, {MESSAGE_ID, MIME_TYPE} yields the
     * extras messageId and mimeType from the message's id and MIME type string. Any other name is
     * skipped without error.
     */
    private static Intent createIntent(IRcsChatMessage chatMessage, String action, String[] params) {
        Intent intent = new Intent(action);
        // This flag lets receivers in background apps get the broadcast as well.
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        Bundle bundle = new Bundle();
        for (String param : params) {
            if (param.equals(MESSAGE_ID)) {
                bundle.putString(MESSAGE_ID, chatMessage.getMessageId());
            } else if (param.equals(MIME_TYPE)) {
                bundle.putString(MIME_TYPE, chatMessage.getMimeType().getMimeTypeString());
            }
        }
        intent.putExtras(bundle);
        return intent;
    }
}
