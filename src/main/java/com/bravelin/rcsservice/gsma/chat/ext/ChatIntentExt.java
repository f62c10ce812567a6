/*
 * Builds and broadcasts RCS chat-event intents for message updates, group chat state, subject and
 * icon changes, and participant status. Each public method logs its arguments and stops after a
 * log line if the context is null. Otherwise it gets a base intent from createIntent, adds its
 * extras and sends it with sendBroadcastAsUser to the current user. Subject and icon updates share
 * one action and differ only in which extra they carry, so receivers must check for both keys.
 */
package com.bravelin.rcsservice.gsma.chat.ext;

import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;

import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.GroupChat;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipant;
import com.bravelin.rcsservice.log.SLogger;

public final class ChatIntentExt {
    private static final String TAG = "[GSMA][CHAT]";
    private static final String ACTION_RCS_UPDATE_MESSAGE = "com.garvivan.services.rcs.chat.ext.action.RCS_UPDATE_MESSAGE";
    private static final String ACTION_RCS_GROUP_CHAT_UPDATE = "com.garvivan.services.rcs.chat.ext.action.RCS_GROUP_CHAT_UPDATE";
    private static final String ACTION_RCS_GROUP_STATUS_UPDATE = "com.garvivan.services.rcs.chat.ext.action.RCS_GROUP_STATUS_UPDATE";
    private static final String ACTION_EXTRA_PARTICIPANT_STATUS = "com.garvivan.services.rcs.chat.ext.action.RCS_GROUP_CHAT_PARTICIPANT_STATUS";

    // Intent parameters
    private static final String MESSAGE_ID = "messageId";
    private static final String MIME_TYPE = "mimeType";
    private static final String CHAT_ID = "chatId";
    private static final String STATE = "state";
    private static final String REASON_CODE = "reasonCode";
    private static final String SUBJECT = "subject";
    private static final String ICON_URI = "iconUri";
    private static final String CONTACT = "contact";
    /**
     * Unlike the other keys this one starts with a capital letter, and receivers must match it
     * exactly.
     */
    private static final String PARTICIPANT_STATUS = "ParticipantStatus";

    /**
     * The private constructor leaves the class usable only through its static helpers.
     */
    private ChatIntentExt() {}

    public static void sendParticipantStatus(Context context, int slotId, String conversationId, IParticipant participant) {
        SLogger.dbg(TAG, slotId, "sendParticipantStatus: " + conversationId + ", " + participant);
        if (context == null) {
            SLogger.warn(TAG, slotId, "Participant status intent not sent, context is null");
            return;
        }
        // The participant is dereferenced without a null check, so a null participant or contact
        // throws here even though the context check passed; the contact is sent as the ContactId's
        // string form.
        ContactId contactId = participant.getContact().getGsmaContactId();
        Intent intent = createIntent(ACTION_EXTRA_PARTICIPANT_STATUS);
        intent.putExtra(CHAT_ID, conversationId);
        intent.putExtra(CONTACT, contactId.toString());
        // The internal status is converted to its GSMA counterpart and sent as a plain int.
        intent.putExtra(PARTICIPANT_STATUS, participant.getStatus().getGSMAStatus().getInt());
        // UserHandle.USER_CURRENT targets whichever user is currently in the foreground, so
        // delivery follows user switches rather than the calling process's user.
        context.sendBroadcastAsUser(intent, new UserHandle(UserHandle.USER_CURRENT));
    }

    public static void sendUpdateMessageBroadcast(Context context, int slotId, String messageId, String mimeType) {
        SLogger.dbg(TAG, slotId, "sendUpdateMessageBroadcast, messageId: " + messageId + ", mimeType: " + mimeType);
        // Here a missing context is logged as an error, while sendParticipantStatus logs it as a
        // warning; in both cases nothing is sent.
        if(context == null) {
            SLogger.err(TAG, slotId, "context is null!");
            return;
        }
        Intent intent = createIntent(ACTION_RCS_UPDATE_MESSAGE);
        intent.putExtra(MESSAGE_ID, messageId);
        intent.putExtra(MIME_TYPE, mimeType);
        context.sendBroadcastAsUser(intent, new UserHandle(UserHandle.USER_CURRENT));
    }

    public static void sendGroupChatStatusUpdate(Context context, int slotId, String conversationId, GroupChat.State state, GroupChat.ReasonCode reasonCode) {
        SLogger.dbg(TAG, slotId, "sendGroupChatStatusUpdate, conversationId: " + conversationId + ", state: " + state + ", reasonCode: " + reasonCode);
        if(context == null) {
            SLogger.err(TAG, slotId, "context is null!");
            return;
        }
        Intent intent = createIntent(ACTION_RCS_GROUP_STATUS_UPDATE);
        // State and reason code are put as objects, so receivers must read them back with the same
        // types rather than as ints.
        intent.putExtra(STATE, state);
        intent.putExtra(REASON_CODE, reasonCode);
        intent.putExtra(CHAT_ID, conversationId);
        context.sendBroadcastAsUser(intent, new UserHandle(UserHandle.USER_CURRENT));
    }

    public static void sendGroupChatSubjectUpdate(Context context, int slotId, String conversationId, String subject) {
        SLogger.dbg(TAG, slotId, "sendGroupChatSubjectUpdate, conversationId: " + conversationId + ", subject: " + subject);
        if(context == null) {
            SLogger.err(TAG, slotId, "context is null!");
            return;
        }
        // This is the same action that sendGroupChatIconUpdate uses; only the subject extra tells
        // the two apart.
        Intent intent = createIntent(ACTION_RCS_GROUP_CHAT_UPDATE);
        intent.putExtra(SUBJECT, subject);
        intent.putExtra(CHAT_ID, conversationId);
        context.sendBroadcastAsUser(intent, new UserHandle(UserHandle.USER_CURRENT));
    }

    public static void sendGroupChatIconUpdate(Context context, int slotId, String conversationId, String iconUri) {
        SLogger.dbg(TAG, slotId, "sendGroupChatIconUpdate, conversationId: " + conversationId + ", iconUri: " + iconUri);
        if(context == null) {
            SLogger.err(TAG, slotId, "context is null!");
            return;
        }
        Intent intent = createIntent(ACTION_RCS_GROUP_CHAT_UPDATE);
        intent.putExtra(ICON_URI, iconUri);
        intent.putExtra(CHAT_ID, conversationId);
        // Only the icon update adds read, write and persistable URI grant flags, next to the icon
        // URI extra.
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION;
        intent.addFlags(flags);
        context.sendBroadcastAsUser(intent, new UserHandle(UserHandle.USER_CURRENT));
    }

    /**
     * Every sender goes through this helper, so all chat broadcasts carry the same
     * background-delivery flag.
     */
    private static Intent createIntent(String action) {
        Intent intent = new Intent(action);
        // FLAG_RECEIVER_INCLUDE_BACKGROUND lets the broadcast reach receivers in background apps,
        // which implicit broadcasts otherwise skip on newer Android versions.
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        return intent;
    }
}
