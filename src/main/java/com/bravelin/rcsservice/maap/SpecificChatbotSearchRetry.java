/*
 * A timer task that, when fired, moves the retry decision onto the handler of the shared
 * error-handling object, then either asks its listener to search again or reports failure with no
 * retries left.
 */
package com.bravelin.rcsservice.maap;

import com.bravelin.rcsservice.log.SLogger;

import java.util.TimerTask;

/** Common task for retry.
 */
class SpecificChatbotSearchRetry extends TimerTask {

    final SpecificChatBotSearchErrorHandling handling;

    SpecificChatbotSearchRetry(SpecificChatBotSearchErrorHandling handling) {

        this.handling = handling;
    }

    @Override
    public void run() {
        SLogger.dbg(SpecificChatBotSearchErrorHandling.TAG, handling.mSlotId,
                "SpecificChatbotSearchRetry, Thread name: " + Thread.currentThread().getName());
        // The check runs on the handler's thread, not the timer thread, as the two logged thread
        // names show.
        handling.mHandler.post(() -> {
            SLogger.dbg(SpecificChatBotSearchErrorHandling.TAG, handling.mSlotId,
                    "SpecificChatbotSearchRetry, Thread name: " + Thread.currentThread().getName());
            // Inclusive bound: with a max of 3, a counter of 3 still retries and 4 fails. The
            // counter is only read here.
            if (handling.mRetryCounter
                    <= SpecificChatBotSearchErrorHandling.SPECIFIC_CHATBOT_SEARCH_MAX_RETRY) {
                handling.mListener.specificChatbotSearchRetry();
            } else {
                SLogger.dbg(SpecificChatBotSearchErrorHandling.TAG, handling.mSlotId,
                        "onHttpRetry, Max Chatbot search Retries over");
                handling.mListener.onStatusChanged(HttpStatus.FAILED, HttpReasonCode.NO_RETRIES);
            }
        });

    }
}
