/*
 * A TimerTask that, when its timer fires, logs a file-transfer retry and has the owning group
 * session call initMsrpConnection with a null argument.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.log.SLogger;

import java.util.TimerTask;

class GroupSessionFtHttpRetryTimer extends TimerTask {
    Context mContext;
    int mSlotId;
    private final GroupSession groupSession;

    public GroupSessionFtHttpRetryTimer(Context context, int phoneId, GroupSession groupSession) {
        mContext = context;
        // The phone id is kept as the slot id and used here only to tag the log line.
        mSlotId = phoneId;
        this.groupSession = groupSession;
    }

    @Override
    public void run() {
        SLogger.dbg("[SESS]", mSlotId, "run, Trigger FtHttpRetry to network");
        // Runs on the timer's own thread, not the thread that scheduled the task.
        groupSession.initMsrpConnection(null);
    }
}
