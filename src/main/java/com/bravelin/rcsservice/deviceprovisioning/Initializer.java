/*
 * Timer whose one-shot delay grows by a fixed multiplier on each call and wraps back to the
 * minimum once it reaches the maximum.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Timer;
import java.util.TimerTask;

class Initializer extends Timer {
    private final long MIN_DELAY;
    private final long MAX_DELAY;
    private final int PERIOD_MULTIPLIER;

    private long mDelayMillis;

    Initializer(long delayMillis, long minDelay, long maxDelay, int period) {
        MIN_DELAY = minDelay;
        MAX_DELAY = maxDelay;
        PERIOD_MULTIPLIER = period;
        mDelayMillis = delayMillis;
    }

    public void scheduleAtPresetLimitedRate(TimerTask task) {
        try {
            // Example: delay 1000, min 1000, max 8000, multiplier 2 schedules 1000, 2000, 4000,
            // then 8000 is reset, so 1000 is scheduled again.
            if(mDelayMillis >= MAX_DELAY) {
                mDelayMillis = MIN_DELAY;
            }
            schedule(task, mDelayMillis);
            mDelayMillis *= PERIOD_MULTIPLIER;
        } catch (Exception e) {
            SLogger.dbg("[DEVP]", -1, e.getMessage(), LoggerTopic.MODULE);
        }
    }
}
