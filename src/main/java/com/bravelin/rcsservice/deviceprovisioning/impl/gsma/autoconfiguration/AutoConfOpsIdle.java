/*
 * Keeps the resting state from sending anything of its own. Its request hands straight on to
 * INITIAL, and an SMS received while resting is only logged.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.shortmessage.ShortMessage;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

/**
 * The client rests here between runs. A request from here starts a new run from INITIAL.
 */
public class AutoConfOpsIdle extends AutoConfOps {

    public AutoConfOpsIdle(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    protected void onRequest() {
        SLogger.dbg(TAG, mSlotId, "onRequest, start from INITIAL", LoggerTopic.MODULE);
        // Every new run, including one that starts after retry or retryError put the client back
        // in IDLE, passes through INITIAL.
        request(AutoConfClient.State.INITIAL);
    }

    @Override
    protected void onSmsReceived(ShortMessage message) {
        SLogger.dbg(TAG, mSlotId, "onSmsReceived, no request in progress. Ignore", LoggerTopic.MODULE);
    }
}
