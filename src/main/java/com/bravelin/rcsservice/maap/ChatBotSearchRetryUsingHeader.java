/*
 * Timer task for the Retry-After path. It posts retryChatBotSearch to the main-thread handler
 * without the counter check that ChatBotSearchRetry makes.
 */
package com.bravelin.rcsservice.maap;

import java.util.TimerTask;

class ChatBotSearchRetryUsingHeader extends TimerTask {
    final ChatBotSearchErrorHandling errorHandling;

    ChatBotSearchRetryUsingHeader(ChatBotSearchErrorHandling errorHandling) {
        this.errorHandling = errorHandling;
    }

    @Override
    public void run() {
        errorHandling.mHandler.post(() -> errorHandling.mListener.retryChatBotSearch());
    }
}
