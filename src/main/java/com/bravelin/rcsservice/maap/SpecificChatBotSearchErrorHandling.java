/*
 * Schedules retries of a specific chatbot search after a failed response and reports the outcome
 * to an ISpecificChatBotSearchListener. Each handler starts a one-shot java.util.Timer. When the
 * timer fires, its task cancels that timer and posts the listener callback to a Handler on the
 * main looper, so the listener runs on the main thread. Starting a retry cancels any retry still
 * pending from the same instance. The retry count is fixed when the object is built and is read
 * only when a no-header retry fires.
 */
package com.bravelin.rcsservice.maap;

import android.os.Handler;
import android.os.Looper;

import com.bravelin.rcsservice.connection.http.HeaderUtil;
import com.bravelin.rcsservice.interfaces.maap.ISpecificChatBotSearchListener;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SpecificChatBotSearchErrorHandling {
    /**
     * This limit applies to the no-header path: counts from 0 through 3 retry, and 4 or more stop.
     */
    public static final int SPECIFIC_CHATBOT_SEARCH_MAX_RETRY = 3;
    public static final int SPECIFIC_CHATBOT_VALIDITY_EXPIRY_MAX_RETRY = 3;
    static final String TAG = "[MAAP][DIRS][" + SpecificChatBotSearchErrorHandling.class.getSimpleName() + "]";
    final int mSlotId;
    final ISpecificChatBotSearchListener mListener;
    private Timer mDirectorySearchRetryTimer = null;
    final Handler mHandler;
    final int mRetryCounter;

    public SpecificChatBotSearchErrorHandling(int slotId, ISpecificChatBotSearchListener listener, int retryCounter) {
        SLogger.dbg(TAG, slotId, "Constructor, listener: "+listener+", retryCounter: "+retryCounter);
        mSlotId = slotId;
        mListener = listener;
        mRetryCounter = retryCounter;
        // Posting through this main-looper handler moves listener callbacks off the Timer's
        // background thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void handleRespWithRetryAfterHeader(Map headers) {
        String retryTimer = HeaderUtil.toHeaderString(headers, "Retry-After");
        SLogger.dbg(TAG, mSlotId, "handleRespWithRetryAfterHeader, Trying Chatbot directory search after: " + retryTimer);
        long retryTime = parseRetryAfterMillis(retryTimer);
        // Zero is accepted and schedules an immediate retry. A missing, negative, non-numeric or
        // overflowing value goes to the else branch.
        if (retryTime >= 0) {
            // The RETRY_AFTER failure is reported when the retry is scheduled, not when it fires.
            mListener.onStatusChanged(HttpStatus.FAILED, HttpReasonCode.RETRY_AFTER);
            // Each call cancels the previous Timer and creates a new one; the field keeps only the latest one.
            if (mDirectorySearchRetryTimer != null) {
                mDirectorySearchRetryTimer.cancel();
            }
            final Timer timer = new Timer();
            mDirectorySearchRetryTimer = timer;
            mDirectorySearchRetryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling the Timer from its own task makes this run the last one, so the
                    // timer's thread ends once it returns.
                    timer.cancel();
                    SLogger.dbg(TAG, mSlotId, "SpecificChatbotSearchRetryUsingHeader, Thread name: " + Thread.currentThread().getName());
                    mHandler.post (() ->{
                        SLogger.dbg(TAG, mSlotId, "SpecificChatbotSearchRetryUsingHeader, Thread name: " + Thread.currentThread().getName());
                        mListener.specificChatbotSearchRetry();
                    });
                }
            }, retryTime);
        } else {
            SLogger.dbg(TAG, mSlotId, "handleRespWithRetryAfterHeader, Retry timer not present or not valid in Header");
            // No retry is scheduled on this path; the search ends with an internal error.
            mListener.onHttpFailed(HttpReasonCode.INTERNAL_ERROR.getInt());
        }
    }

    /**
     * Accepts Retry-After only as whole seconds and returns milliseconds, or -1 when the value
     * cannot be used. For example, " 120 " trims to 120 and gives 120000. An HTTP-date form fails
     * to parse and gives -1, and so does a value so large that multiplying it by 1000 overflows
     * long.
     */
    private static long parseRetryAfterMillis(String retryTimer) {
        if (retryTimer == null) {
            return -1;
        }
        try {
            long seconds = Long.parseLong(retryTimer.trim());
            return seconds < 0 ? -1 : Math.multiplyExact(seconds, 1000L);
        } catch (NumberFormatException | ArithmeticException e) {
            return -1;
        }
    }

    /**
     * Here retryTimer is already a delay in milliseconds and goes straight to Timer.schedule,
     * which throws IllegalArgumentException when it is negative. The retry limit is checked only
     * when the timer fires, so a used-up counter still waits the full delay before NO_RETRIES is
     * reported.
     */
    public void handleRespWithoutRetryAfterHeader(int retryTimer) {
        SLogger.dbg(TAG, mSlotId, "handleRespWithoutRetryAfterHeader, retryTimer: "+retryTimer);
        if (mDirectorySearchRetryTimer != null) {
            mDirectorySearchRetryTimer.cancel();
        }
        final Timer timer = new Timer();
        mDirectorySearchRetryTimer = timer;
        mDirectorySearchRetryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                SLogger.dbg(TAG, mSlotId, "SpecificChatbotSearchRetry, Thread name: " + Thread.currentThread().getName());
                mHandler.post (() ->{
                    SLogger.dbg(TAG, mSlotId, "SpecificChatbotSearchRetry, Thread name: " + Thread.currentThread().getName());
                    if (mRetryCounter <= SPECIFIC_CHATBOT_SEARCH_MAX_RETRY) {
                        mListener.specificChatbotSearchRetry();
                    } else {
                        SLogger.dbg(TAG, mSlotId, "onHttpRetry, Max Chatbot search Retries over");
                        mListener.onStatusChanged(HttpStatus.FAILED, HttpReasonCode.NO_RETRIES);
                    }
                });
            }
        }, retryTimer);
    }

}
