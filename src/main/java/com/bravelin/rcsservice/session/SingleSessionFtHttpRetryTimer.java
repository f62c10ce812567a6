/*
 * A TimerTask that, when fired, logs a file-transfer-over-HTTP retry for its slot and asks the
 * owning SingleSession to open an MSRP connection in CPM mode.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.session.SingleChatMode;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.TimerTask;

class SingleSessionFtHttpRetryTimer extends TimerTask {
    final static String TAG = "[SESS][SNGL]";
    Context mContext;
    int mSlotId;
    SingleSession mParent;

    public SingleSessionFtHttpRetryTimer(Context context, int slotId, SingleSession parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    @Override
    public void run() {
        SLogger.dbg(TAG, mSlotId, "run, Trigger FtHttpRetry to network", LoggerTopic.MODULE);
        // This runs on the scheduling Timer's background thread, not on the thread that scheduled
        // the task.
        mParent.initMsrpConnection(SingleChatMode.CPM_MODE, null);
    }
}
