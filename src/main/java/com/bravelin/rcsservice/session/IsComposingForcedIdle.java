/*
 * Timer task that reports a remote contact to the session as idle once no newer composing
 * notification has arrived from that contact. The manager arms one per contact after an active
 * notification and cancels it when that contact's next notification comes.
 */
package com.bravelin.rcsservice.session;

import com.bravelin.rcsservice.log.SLogger;

import java.util.TimerTask;

class IsComposingForcedIdle extends TimerTask {
    final IsComposingManager manager;
    private final String mFrom;

    IsComposingForcedIdle(IsComposingManager isComposingManager, String from) {
        this.manager = isComposingManager;
        this.mFrom = from;
    }

    public void run() {
        SLogger.dbg("[SESS]", manager.mSlotId,
                "onComposingNotification Timeout, state: " + IsComposingManager.COMPOSING_STATE_IDLE
                        + ", from: " + this.mFrom);
        manager.mSession.onComposingNotification(IsComposingManager.COMPOSING_STATE_IDLE,
                this.mFrom);
    }
}
