/*
 * A timer task that, when it fires, hands the stored spam message back to its session's
 * retryReportSpam, running that retry on the main thread rather than the timer's thread.
 */
package com.bravelin.rcsservice.maap;

import android.os.Handler;
import android.os.Looper;

import com.bravelin.rcsservice.interfaces.maap.ISpammingMessage;
import com.bravelin.rcsservice.interfaces.session.IMaapSession;

import java.util.TimerTask;

/**
 * ReportSpamRetry schedule
 *   - Retries sending the spam report on the main thread
 */
public class ReportSpamRetry extends TimerTask {

    /**
     * Bound to the main looper when the task is built, so every posted retry is queued there.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    private final IMaapSession mParent;
    private final ISpammingMessage mSpamMessage;

    public ReportSpamRetry(IMaapSession parent, ISpammingMessage spamMessage) {
        mParent = parent;
        mSpamMessage = spamMessage;
    }

    @Override
    public void run() {
        // Runs on the timer's thread.
        mHandler.post(() -> mParent.retryReportSpam(mSpamMessage));
    }
}
