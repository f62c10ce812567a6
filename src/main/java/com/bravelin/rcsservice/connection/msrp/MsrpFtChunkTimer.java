/*
 * A timer task that, when it fires, reports through the owning MSRP session's interface that a
 * file-transfer chunk was not received, then logs a retry attempt.
 */
package com.bravelin.rcsservice.connection.msrp;

import android.content.Context;

import com.bravelin.rcsservice.log.SLogger;

import java.util.TimerTask;

class MsrpFtChunkTimer extends TimerTask {

    private static final String TAG = "[CONN][MSRP]";

    Context mContext;
    int mSlotId;

    private final MsrpSession mParent;

    public MsrpFtChunkTimer(Context context, int slotId, MsrpSession msrpSession) {
        mContext = context;
        mSlotId = slotId;
        mParent = msrpSession;
    }

    @Override
    public void run() {
        // This runs on the Timer's thread once the scheduled delay passes, unless the task was
        // cancelled first.
        mParent.mMsrpSessionInterface.onFileTransferChunkNotReceived();
        SLogger.dbg(TAG, mSlotId, "run, New packet not received. Try retry mechanism");
    }
}
