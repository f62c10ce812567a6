/*
 * Pairs each filter level with an index and an android.util.Log priority; NO_LOG's
 * Integer.MAX_VALUE is above every Log priority constant.
 */
package com.bravelin.rcsservice.log;

import android.util.Log;

public enum LogPriorityFilter {
    VERBOSE(0, Log.VERBOSE),
    DEBUG(1, Log.DEBUG),
    NO_LOG(2, Integer.MAX_VALUE),
    ;

    private final int mIndex;
    private final int mValue;

    LogPriorityFilter(int index, int value) {
        mIndex = index;
        mValue = value;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getValue() {
        return mValue;
    }

}
