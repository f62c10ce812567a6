package com.bravelin.rcsservice.deviceprovisioning;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

/**
 * Runnable that polls isReady(). When it is met, onReady() runs. Otherwise the next delay is
 * computed and passed to onDelay(), and rescheduling is left to the subclass.
 */
public abstract class DeferAction implements Runnable {
    private static final String TAG = "[DEVP]";
    protected final int mSlotId;
    private int mDelay;
    private final int mMaxDelay;

    public DeferAction(int slotId, int initialDelay, int maxDelay) {
        mSlotId = slotId;
        // A non-positive initial delay becomes 1, because doubling 0 would stay 0 forever.
        mDelay = initialDelay <= 0 ? 1 : initialDelay;
        mMaxDelay = maxDelay;
    }

    /**
     * DeferAction mechanism will try to probe condition every initial
     * delay. If the precondition failed, it will double the waiting time
     * until the maximum delay is reached, then start again from 1.
     */
    @Override
    public final void run() {
        try {
            boolean ready = isReady();

            if (ready) {
                onReady();
            } else {
                // mDelay is updated before onDelay(), so onDelay() gets the next delay rather than
                // the one just used.
                mDelay = calculateDelay(mDelay, mMaxDelay);
                onDelay(mDelay);
            }
        } catch (RuntimeException e) {
            SLogger.dbg(TAG, mSlotId, "Exception occurs on execution of the action" + e.getMessage(),
                    LoggerTopic.ABNORMAL_EVENT);
        }
    }

    /**
     * An abstract method to determine whether the precondition is met or not.
     * 
     * @return true if the precondition is met
     */
    protected abstract boolean isReady();

    /**
     * An abstract method to handle a scenario when the precondition is met.
     */
    protected abstract void onReady();

    /**
     * An abstract method to do something when waiting for the precondition to be
     * fulfilled.
     * 
     * @param delay the current delay
     */
    protected abstract void onDelay(int delay);

    /**
     * Method to calculate the delay.
     * 
     * @param currentDelay the current delay value
     * @param maxDelay the maximum delay value
     * @return the next delay value
     */
    protected int calculateDelay(int currentDelay, int maxDelay) {
        // Example with max 8: 1 -> 2 -> 4 -> 8 -> 1. A start that is not on that chain can
        // overshoot, so 5 gives 10.
        int nextDelay = 1;
        if (currentDelay < maxDelay) {
            nextDelay = currentDelay << 1; // double
        }
        return nextDelay;
    }
}
