/*
 * Re-triggers a chatbot directory search after a delay by calling
 * IChatbotManager.onExpiredDirectoryResult with the stored query, start and size. startTimer does
 * not schedule this object itself; it creates a new Timer and schedules a copy that holds that
 * Timer, so the copy can shut its Timer down once it has run.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.maap.IChatbotManager;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Timer;
import java.util.TimerTask;

public class DirectorySearchTimer extends TimerTask {

    private final String mQuery;
    private final int mStart;
    private final int mSize;
    private final Timer mTimer;
    private final Context mContext;
    private final int mSlotId;
    private static final String TAG = "[MAAP]";

    public DirectorySearchTimer(Context context, int slotId, String query, int start, int size) {
        this(context, slotId, query, start, size, null);
    }

    private DirectorySearchTimer(Context context, int slotId, String query, int start, int size,
            Timer timer) {
        SLogger.dbg(TAG, slotId, "DirectorySearchTimer");

        mContext = context;
        mSlotId = slotId;
        mTimer = timer;
        mQuery = query;
        mSize = size;
        mStart = start;
    }

    /**
     * The delay is in milliseconds, as Timer.schedule takes it, and each call starts its own Timer
     * thread.
     */
    public void startTimer(int delay) {
        SLogger.dbg(TAG, mSlotId, " startTimer");

        Timer timer = new Timer();
        timer.schedule(new DirectorySearchTimer(mContext, mSlotId,
                mQuery, mStart, mSize, timer), delay);
    }

    @Override
    public void run() {
        SLogger.dbg(TAG, mSlotId, " Expired Directory search triggering again");

        IChatbotManager chatbotManager = IChatbotManager.getInstance(mContext, mSlotId);
        chatbotManager.onExpiredDirectoryResult(mQuery, mStart, mSize);
        // Cancelling stops the Timer's background thread after its single run; instances from the
        // public constructor hold no Timer and skip this step.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
