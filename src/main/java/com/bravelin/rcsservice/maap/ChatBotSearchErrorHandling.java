/*
 * Schedules a retry of a chatbot directory search after a failed HTTP response, with the delay
 * taken either from a Retry-After header or from the caller. Each path creates a new Timer and
 * wraps the retry task with scheduleOnce, which cancels that timer after the task runs. The task
 * posts its work to a main-looper Handler, so listener callbacks run on the main thread and not on
 * the Timer thread. A missing or unparseable header goes straight to onHttpFailed with
 * INTERNAL_ERROR. The retry counter fixed at construction decides, in ChatBotSearchRetry, whether
 * to retry or give up.
 */
package com.bravelin.rcsservice.maap;

import android.os.Handler;
import android.os.Looper;

import com.bravelin.rcsservice.connection.http.HeaderUtil;
import com.bravelin.rcsservice.interfaces.maap.IChatBotSearchListener;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChatBotSearchErrorHandling {
    // Constants
    static final String TAG = "[MAAP][DIRS][" + ChatBotSearchErrorHandling.class.getSimpleName() + "]";
    /**
     * ChatBotSearchRetry compares with <=, so a counter of 3 still retries and a counter of 4
     * fails with NO_RETRIES.
     */
    public static final int CHATBOT_SEARCH_MAX_RETRY = 3;

    // Instance fields
    final Handler mHandler;
    final IChatBotSearchListener mListener;
    /**
     * Not incremented here; the caller passes the current attempt count in the constructor.
     */
    final int mRetryCounter;
    private Timer mDirectorySearchRetryTimer = null;

    public ChatBotSearchErrorHandling(IChatBotSearchListener listener, int retryCounter) {
        String logMsg = "Constructor, listener: " + listener + ", retryCounter: " + retryCounter;
        SLogger.dbg(TAG, -1, logMsg, LoggerTopic.MODULE);
        mRetryCounter = retryCounter;
        mListener = listener;
        // Bound to the main looper so that the retry tasks hand listener calls from the Timer
        // thread to the main thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void handleRespWithRetryAfterHeader(final Map headersMap) {
        String retryAfterTimeInSec = HeaderUtil.
                toHeaderString(headersMap, MaapHttpProperties.HEADER_RETRY_AFTER);
        String logMsg = "handleRespWithRetryAfterHeader, Trying ChatBot directory search after: " + retryAfterTimeInSec;
        SLogger.dbg(TAG, -1, logMsg, LoggerTopic.MODULE);
        if (retryAfterTimeInSec != null) {
            mDirectorySearchRetryTimer = new Timer();
            try {
                // Only whole seconds parse. A non-numeric value throws NumberFormatException,
                // which is an IllegalArgumentException and so reaches the catch below; for example
                // "120" becomes a delay of 120000 ms.
                long delaySec = Long.parseLong(retryAfterTimeInSec.trim());
                // Keeps 1000 * delaySec inside the long range. A negative value passes this check,
                // but Timer.schedule rejects it with IllegalArgumentException after the status
                // change below has already been reported.
                if (delaySec > Long.MAX_VALUE / 1000) {
                    throw new IllegalArgumentException("Retry-After out of range");
                }
                mListener.onStatusChanged(HttpStatus.FAILED, HttpReasonCode.RETRY_AFTER);
                long delay = 1000 * delaySec;

                scheduleOnce(mDirectorySearchRetryTimer, new ChatBotSearchRetryUsingHeader(this), delay);
            } catch (IllegalArgumentException e) {
                // Cancels the timer that was created but not used, so that its thread ends.
                mDirectorySearchRetryTimer.cancel();
                logMsg = "handleRespWithRetryAfterHeader, invalid Retry-After: " + retryAfterTimeInSec;
                SLogger.dbg(TAG, -1, logMsg, LoggerTopic.MODULE);
                mListener.onHttpFailed(HttpReasonCode.INTERNAL_ERROR.getInt());
            }
        } else {
            logMsg = "handleRespWithRetryAfterHeader, Retry timer not present in Header";
            SLogger.dbg(TAG, -1, logMsg, LoggerTopic.MODULE);
            mListener.onHttpFailed(HttpReasonCode.INTERNAL_ERROR.getInt());
        }
    }

    /**
     * Unlike the header path, retryTimer goes to the timer as milliseconds with no conversion.
     */
    public void handleRespWithoutRetryAfterHeader(final int retryTimer) {
        String logMsg = "handleRespWithoutRetryAfterHeader, retryTimer: " + retryTimer;
        SLogger.dbg(TAG, -1, logMsg, LoggerTopic.MODULE);
        mDirectorySearchRetryTimer = new Timer();
        scheduleOnce(mDirectorySearchRetryTimer, new ChatBotSearchRetry(this), retryTimer);
    }

    /** Runs the task once on the timer, which is then cancelled so that its thread ends. */
    public static void scheduleOnce(final Timer timer, final TimerTask task, long delay) {
        // The finally block cancels the timer even if the task throws, so each Timer runs one task
        // and then ends.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    timer.cancel();
                }
            }
        }, delay);
    }
}
