/*
 * Runs as a TimerTask on the parent FtSession's timer to retry an MSRP connection for auto-resume.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.log.SLogger;

import java.util.TimerTask;

class FtSessionResumeRequestTimer extends TimerTask {
    private static final String TAG = "[SESS]";
    Context mContext;
    int mSlotId = 0;

    private final FtSession mParent;

    public FtSessionResumeRequestTimer(Context context, int slotId, FtSession parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    @Override
    public void run() {
        SLogger.dbg(TAG, mSlotId,
                "run, Trigger autoResume req to network, mRetryCount: " + mParent.mRetryCount);
        mParent.initMsrpConnection();
        // Cancelling the timer and clearing the parent's reference makes this a one-shot retry.
        mParent.mTimer.cancel();
        mParent.mTimer = null;
    }
}
