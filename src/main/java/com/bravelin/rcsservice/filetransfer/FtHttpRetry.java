/*
 * Counts file-transfer retry attempts for one slot and turns the current count into a delay in
 * milliseconds; incrementRetryCounter advances the count and getTimer reads it without changing
 * it.
 */
package com.bravelin.rcsservice.filetransfer;

import com.bravelin.rcsservice.log.SLogger;

public class FtHttpRetry {
    private static final String TAG = "[FT##]";

    private int mRetryCounter;
    private final int mSlotId;

    public FtHttpRetry(int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");

        mSlotId = slotId;
        mRetryCounter = 0;
    }

    public int incrementRetryCounter() {
        SLogger.dbg(TAG, mSlotId, "incrementRetryCounter, RetryCounter: " + (mRetryCounter + 1));

        // Pre-increment returns the new count, the same value logged above; the count has no upper
        // bound.
        return ++mRetryCounter;
    }

    /**
     * Get timer value from counter.
     * @return 0 for immediate retry, 10000 (10s) or 20000 (20s) otherwise.
     */
    public int getTimer() {
        int timer = 0;

        switch (mRetryCounter) {
            case 0:
            case 1:
                timer = 0;
                break;
            case 2:
                timer = 10000;
                break;
            case 3:
                timer = 20000;
                break;
            // Counts of 4 or more land here and keep the timer at 0, as for counts 0 and 1.
            default:
                break;
        }

        return timer;
    }
}
