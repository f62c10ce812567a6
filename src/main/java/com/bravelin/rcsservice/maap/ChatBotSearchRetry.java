package com.bravelin.rcsservice.maap;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.TimerTask;

/**
 * Fixed-delay retry. It re-runs the search only while the handler's counter is within
 * CHATBOT_SEARCH_MAX_RETRY; otherwise the search fails with NO_RETRIES, as the other give-ups do.
 */
class ChatBotSearchRetry extends TimerTask {
    final ChatBotSearchErrorHandling errorHandling;

    ChatBotSearchRetry(ChatBotSearchErrorHandling errorHandling) {
        this.errorHandling = errorHandling;
    }

    @Override
    public void run() {
        // Moves to the main thread so the listener is never called from the Timer thread.
        errorHandling.mHandler.post(() -> {
            if (errorHandling.mRetryCounter <= ChatBotSearchErrorHandling.CHATBOT_SEARCH_MAX_RETRY) {
                errorHandling.mListener.retryChatBotSearch();
            } else {
                String logMsg = "onHttpRetry, Max ChatBot search Retries over";
                SLogger.dbg(ChatBotSearchErrorHandling.TAG, -1, logMsg, LoggerTopic.MODULE);
                errorHandling.mListener.onHttpFailed(HttpReasonCode.NO_RETRIES.getInt());
            }
        });
    }
}
