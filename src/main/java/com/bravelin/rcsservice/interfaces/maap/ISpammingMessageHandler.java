/*
 * Gives one lazily created spam-report handler per slot id, which schedules retries of a spam
 * report on a MAAP session and records spam messages by id.
 */
package com.bravelin.rcsservice.interfaces.maap;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.interfaces.session.IMaapSession;
import com.bravelin.rcsservice.maap.SpammingMessageHandler;

import java.util.HashMap;

public interface ISpammingMessageHandler {
    /**
     * Implicitly public static final, so this single map is shared by every slot's handler and is
     * outside the lock that getInstance takes.
     */
    HashMap<String, ISpammingMessage> mReportSpamInProgressMap = new HashMap<String, ISpammingMessage>();

    SparseArray<ISpammingMessageHandler> sMe = new SparseArray<ISpammingMessageHandler>();
    static ISpammingMessageHandler getInstance(Context context, int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0)
                sMe.put(slotId, new SpammingMessageHandler(context, slotId));
            return  sMe.get(slotId);
        }
    }

    void scheduleReportSpamRetry(IMaapSession session, String spamMsgId);

    void updateSpamRetryTimerMap(String spamMsgId, ISpammingMessage spamMessage);
}
