package com.bravelin.rcsservice.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bravelin.rcsservice.interfaces.chat.IChatConfiguration;
import com.bravelin.rcsservice.interfaces.session.IRcsSession;
import com.bravelin.rcsservice.log.SLogger;

public class SessionIdleTimerManager {
    private static final String TAG = "[SESS]";

    private final Context mContext;
    private final int mSlotId;
    private final IRcsSession mSession;

    private final Handler mHandler;
    private Runnable mIdleTimerRunnable;
    private int mIdleTimerValue;

    public SessionIdleTimerManager(Context context, int slotId, IRcsSession session) {
        mContext = context;
        mSlotId = slotId;
        mSession = session;
        // Idle expiry is always delivered on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * To initialize Session Idle timer for this chat session.
     * <pre>
     * 1. Get idle timer value from parameters
     * 2. If the value is non-zero, then
     *    (a) Set mIdleTimerRunnable: The mHandler will post mIdleTimerRunnable
     *    (b) Start the timer
     * </pre>
     */
    public void initSessionIdleTimer() {
        mIdleTimerValue = IChatConfiguration.getInstance(mContext, mSlotId).getSessionIdleTimer();
        // Converts seconds to milliseconds, for example 300 becomes 300000.
        mIdleTimerValue *= (int) 1e3;  // From seconds to milliseconds
        // Zero disables the timer. The runnable then stays null, so restart and stop do nothing.
        if (mIdleTimerValue != 0) {
            mIdleTimerRunnable = mSession::onSessionIdleTimerExpired;
            startSessionIdleTimer();
        }
    }

    /**
     * To restart Session Idle timer for this chat session.
     */
    public void restartSessionIdleTimer() {
        SLogger.dbg(TAG, mSlotId, "restartSessionIdleTimer, restart timer");
        // Stopping first leaves only one pending expiry. Without it, postDelayed would queue a
        // second callback.
        stopSessionIdleTimer();
        startSessionIdleTimer();
    }

    /**
     * Stops Session Idle timer.
     */
    public void stopSessionIdleTimer() {
        if (mIdleTimerRunnable != null) {
            SLogger.dbg(TAG, mSlotId, "stopSessionIdleTimer, timer stopped");
            mHandler.removeCallbacks(mIdleTimerRunnable);
        }
    }

    private void startSessionIdleTimer() {
        if (mIdleTimerRunnable != null) {
            SLogger.dbg(TAG, mSlotId, "startSessionIdleTimer, timer started");
            mHandler.postDelayed(mIdleTimerRunnable, mIdleTimerValue);
        }
    }
}
