/*
 * Builds and broadcasts three file transfer intents (resume, new and delivery expired), each
 * carrying the transfer id, with the contact added for delivery expiry. Each sender logs an error
 * and returns without sending when the context is null. Every intent is built through
 * createIntent, so each one also reaches background receivers.
 */
package com.bravelin.rcsservice.gsma.filetransfer;

import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;

import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.log.SLogger;

public final class FileTransferIntent {

    private static final String TAG = "[GSMA][FT##]";
    /**
     * Extra keys that receivers look up; renaming them breaks any receiver that reads the old
     * names.
     */
    private static final String TRANSFER_ID = "transferId";
    private static final String CONTACT = "contact";

    private static final String ACTION_RESUME_FILE_TRANSFER =
            "com.garvivan.services.rcs.filetransfer.action.RESUME_FILE_TRANSFER";
    private static final String ACTION_NEW_FILE_TRANSFER =
            "com.garvivan.services.rcs.filetransfer.action.NEW_FILE_TRANSFER";
    private static final String FILE_TRANSFER_DELIVERY_EXPIRED =
            "com.garvivan.services.rcs.chat.action.FILE_TRANSFER_DELIVERY_EXPIRED";


    private FileTransferIntent() {
        //Utility class
    }

    public static void sendResumeFileTransferBroadCast(Context context, String transferId) {
        // No slot is passed in, so the log lines use -1 as the slot.
        if (context == null) {
            SLogger.err(TAG, -1, "context is null!");
            return;
        }

        Intent intent = createIntent(ACTION_RESUME_FILE_TRANSFER);
        intent.putExtra(TRANSFER_ID, transferId);
        context.sendBroadcast(intent);
    }

    public static void sendFileTransferDeliveryExpBroadCast(
            Context context, ContactId contact, String transferId) {
        SLogger.dbg(TAG, -1, "handleDeliveryExpiredTransferFallback");

        if (context == null) {
            SLogger.err(TAG, -1, "context is null!");
            return;
        }

        Intent intent = createIntent(FILE_TRANSFER_DELIVERY_EXPIRED);
        intent.putExtra(TRANSFER_ID, transferId);
        intent.putExtra(CONTACT, contact);

        context.sendBroadcast(intent);
    }

    public static void sendNewFileTransferBroadCast(Context context, String transferId) {
        if (context == null) {
            SLogger.err(TAG, -1, "context is null!");
            return;
        }

        Intent intent = createIntent(ACTION_NEW_FILE_TRANSFER);
        intent.putExtra(TRANSFER_ID, transferId);

        // Addressed to the current user through sendBroadcastAsUser, while the other two senders
        // go to the context's own user through sendBroadcast.
        context.sendBroadcastAsUser(intent, new UserHandle(UserHandle.USER_CURRENT));
    }

    /**
     * Shared by all three senders, so every broadcast carries the same flag.
     */
    private static Intent createIntent(String action) {
        final Intent intent = new Intent(action);
        // 0x01000000: also deliver to manifest receivers of background apps
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        return intent;
    }
}
