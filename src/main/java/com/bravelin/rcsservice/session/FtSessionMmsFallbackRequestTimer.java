/*
 * Timer task that, when its scheduled delay ends, tells the owning file-transfer session to fall
 * back to MMS. It holds no state beyond that session.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.log.SLogger;

import java.util.TimerTask;

class FtSessionMmsFallbackRequestTimer extends TimerTask {

    private static final String TAG = "[SESS]";
    Context mContext;
    int mSlotId;
    private final FtSession mParent;

    public FtSessionMmsFallbackRequestTimer(Context context, int slotId, FtSession session) {
        mContext = context;
        mSlotId = slotId;
        mParent = session;
    }

    /**
     * Runs on the scheduling Timer's thread, so onMmsFallBack executes off the thread that
     * scheduled it.
     */
    @Override
    public void run() {
        SLogger.dbg(TAG, mSlotId, "run, Trigger MmsFallback to network");
        mParent.onMmsFallBack(); /** Only should be called on the timer */
    }
}
