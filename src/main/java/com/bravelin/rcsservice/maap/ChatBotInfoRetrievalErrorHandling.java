/*
 * Handles failed chatbot info retrieval responses by either reporting the failure to the listener
 * at once or scheduling a delayed retry. A Retry-After header is parsed as whole seconds and
 * turned into a millisecond delay; without it, the caller supplies the delay directly. Each delay
 * starts a one-shot Timer whose task posts to the main looper. There, the retry counter fixed at
 * construction decides between asking the listener to retry and reporting FAILED with NO_RETRIES.
 */
package com.bravelin.rcsservice.maap;

import android.os.Handler;
import android.os.Looper;

import com.bravelin.rcsservice.connection.http.HeaderUtil;
import com.bravelin.rcsservice.interfaces.maap.IChatBotInfoListener;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChatBotInfoRetrievalErrorHandling {

    static final String TAG = "[MAAP][DIRS]["
            + ChatBotInfoRetrievalErrorHandling.class.getSimpleName() + "]";

    /**
     * Retries go ahead while the counter passed in is at most this value, so counters 0 through 3
     * retry and 4 or more report NO_RETRIES.
     */
    public static final int CHATBOT_INFO_RETRIEVAL_MAX_RETRY = 3;

    /**
     * This class never changes the counter, so the attempt count for each new instance has to come
     * from the caller.
     */
    final int mRetryCounter;
    final IChatBotInfoListener mListener;
    final String mChatBotId;
    final Handler mHandler;
    private Timer mChatBotInfoRetryTimer = null;

    public ChatBotInfoRetrievalErrorHandling(
            IChatBotInfoListener listener,
            int retryCounter,
            String id
    ) {
        SLogger.dbg(TAG, -1, "Constructor, listener: " + listener + ", retryCounter: " + retryCounter);
        mRetryCounter = retryCounter;
        mListener = listener;
        mChatBotId = id;
        // Bound to the main looper so listener callbacks that start on the timer thread run on the
        // main thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * A header of "5" reports FAILED/RETRY_AFTER and schedules a retry in 5000 ms, and "0" retries
     * with no delay. A missing or non-integer value, such as an HTTP date, reports INTERNAL_ERROR
     * and schedules nothing.
     */
    public void handleRespWithRetryAfterHeader(Map respHeaders) {
        long retryTimerValue;

        String retryAfterTimerValue = HeaderUtil.toHeaderString(respHeaders, "Retry-After");

        SLogger.dbg(TAG, -1, "handleRespWithRetryAfterHeader, Trying ChatBot info retrieval after: " + retryAfterTimerValue);

        int retryAfterSeconds = parseRetryAfterSeconds(retryAfterTimerValue);

        if (retryAfterSeconds >= 0) {
            mListener.onStatusChanged(
                    HttpStatus.FAILED,
                    HttpReasonCode.RETRY_AFTER
            );
            //Retry value in response header is in the form of seconds convert it to ms
            retryTimerValue = retryAfterSeconds * 1000L;
            scheduleRetry(retryTimerValue);
        } else {
            SLogger.dbg(TAG, -1, "handleRespWithRetryAfterHeader, Retry timer not present or invalid in Header");
            mListener.onHttpFailed(mChatBotId, HttpReasonCode.INTERNAL_ERROR.getInt());
        }
    }

    /**
     * Returns -1 for null or non-numeric text, while "-3" parses to -3; both are negative, so the
     * caller's >= 0 check rejects them.
     */
    private static int parseRetryAfterSeconds(String value) {
        if (value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }


    /**
     * The value goes to Timer.schedule as milliseconds without conversion; a negative value makes
     * schedule throw IllegalArgumentException.
     */
    public void handleRespWithoutRetryAfterHeader(int retryTimer) {
        SLogger.dbg(TAG, -1, "handleRespWithoutRetryAfterHeader, retryTimer: " + retryTimer);
        scheduleRetry(retryTimer);
    }

    /**
     * Each call creates a fresh one-shot Timer and overwrites the stored reference. The task
     * cancels its own timer after running so the timer's background thread ends.
     */
    private void scheduleRetry(long delay) {
        final Timer timer = new Timer();
        mChatBotInfoRetryTimer = timer;
        timer.schedule(new ChatBotInfoRetrievalRetry(this) {
            @Override
            public void run() {
                super.run();
                timer.cancel();
            }
        }, delay);
    }


    /**
     * No retry here: the response code is handed to the listener unchanged.
     */
    public void handleOther4xx5xxResp(int respCode) {
        SLogger.dbg(TAG, -1, "handleOther4xx5xxResp");
        mListener.onHttpFailed(mChatBotId, respCode);
    }

    /**
     * Runs on the timer's thread, so it only posts work to the owner's main-thread handler.
     */
    class ChatBotInfoRetrievalRetry extends TimerTask {

        final ChatBotInfoRetrievalErrorHandling owner;

        ChatBotInfoRetrievalRetry(ChatBotInfoRetrievalErrorHandling errorHandling) {
            owner = errorHandling;
        }

        @Override
        public void run() {
            owner.mHandler.post(() -> {
                if (owner.mRetryCounter <= CHATBOT_INFO_RETRIEVAL_MAX_RETRY) {
                    owner.mListener.retryChatBotInfoRetrieval(owner.mChatBotId);
                } else {
                    SLogger.dbg(TAG, -1, "ChatBotInfoRetrievalRetry, Max ChatBot search Retries over."
                            + " CHATBOT_INFO_RETRIEVAL_MAX_RETRY: " + CHATBOT_INFO_RETRIEVAL_MAX_RETRY);
                    owner.mListener.onStatusChanged(
                            HttpStatus.FAILED,
                            HttpReasonCode.NO_RETRIES
                    );
                }
            });
        }
    }
}
