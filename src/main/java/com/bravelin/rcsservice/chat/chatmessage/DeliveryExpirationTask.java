package com.bravelin.rcsservice.chat.chatmessage;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * TimerTask for handling delivery expiration of a chat message
 */
class DeliveryExpirationTask extends TimerTask {

    private final AbstractChatMessage chatMessage;

    /**
     * Get an instance of TimerTask
     *
     * @param chatMessage  AbstractChatMessage of the message
     */
    DeliveryExpirationTask(final AbstractChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    @Override
    public void run() {
        // handle the expiration on the main thread
        new Handler(Looper.getMainLooper())
                .post(chatMessage::handleMessageDeliveryExpiration);
    }
}
