/*
 * Keeps report-spam messages that are in progress in mReportSpamInProgressMap, keyed by spam
 * message id, and later looks one up to start its retry delay on a MAAP session.
 * updateSpamRetryTimerMap must have stored an id before scheduleReportSpamRetry can find it.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.maap.ISpammingMessage;
import com.bravelin.rcsservice.interfaces.maap.ISpammingMessageHandler;
import com.bravelin.rcsservice.interfaces.session.IMaapSession;
import com.bravelin.rcsservice.log.SLogger;

public class SpammingMessageHandler implements ISpammingMessageHandler {
    private static final String TAG = "[MAAP]";

    protected Context mContext;
    protected int mSlotId;

    public SpammingMessageHandler(Context context, int slotId) {
        SLogger.dbg(TAG, slotId, "SpammingMessageHandler, Constructor");
        mContext =context;
        mSlotId = slotId;
    }

    @Override
    public void updateSpamRetryTimerMap(final String spamMsgId, final ISpammingMessage spamMessage) {
       // The first message stored under an id wins; a second call with the same id keeps the
       // earlier message and drops the new one.
       if(!mReportSpamInProgressMap.containsKey(spamMsgId)) {
            mReportSpamInProgressMap.put(spamMsgId, spamMessage);
        }
    }

    @Override
    public void scheduleReportSpamRetry(IMaapSession session, final String spamMsgId) {
        SLogger.dbg(TAG, mSlotId, "scheduleReportSpamRetry, spamMsgId: "+spamMsgId);
        ISpammingMessage spamMessage = mReportSpamInProgressMap.get(spamMsgId);
        // An id that was never stored only logs a warning and starts no delay.
        if(spamMessage != null) {
            spamMessage.triggerSpamDelay(session);
        }else {
            SLogger.warn(TAG, mSlotId, "spamMessage is null ");
        }
    }
}
