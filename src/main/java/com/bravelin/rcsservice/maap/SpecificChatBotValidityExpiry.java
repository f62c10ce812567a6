/*
 * Runs a one-shot timer for a specific chatbot validity period that is given in seconds.
 * startTimer builds a new instance with its own Timer and schedules it. When that instance fires,
 * run only cancels its Timer, which ends the timer's thread, and does nothing more.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;

import com.bravelin.rcsservice.log.SLogger;

import java.util.Timer;
import java.util.TimerTask;

public class SpecificChatBotValidityExpiry extends TimerTask {
    private static final String TAG = "[MAAP][SPEC][" + SpecificChatBotValidityExpiry.class.getSimpleName() + "]";
    private final Context mContext;
    private final int mSlotId;
    private Timer mTimer;

    public SpecificChatBotValidityExpiry(Context context, int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mContext = context;
        mSlotId = slotId;
    }

    public void startTimer(int timerValueInSeconds) {
        SLogger.dbg(TAG, mSlotId, " startTimer");
        // Schedules a fresh instance on its own Timer instead of this task itself, since a
        // TimerTask can be scheduled only once.
        SpecificChatBotValidityExpiry task = new SpecificChatBotValidityExpiry(mContext, mSlotId);
        task.mTimer = new Timer();
        // The seconds become milliseconds in long arithmetic, so 3600 gives 3600000 and large int
        // values cannot overflow. A negative value makes schedule throw IllegalArgumentException.
        task.mTimer.schedule(task, timerValueInSeconds * 1000L);
    }

    @Override
    public void run() {
        // mTimer is null on the instance that startTimer is called on, so running that instance
        // directly does nothing.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
