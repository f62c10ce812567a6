/*
 * Timer task that ends the local typing state once the idle timeout expires. It stops the
 * repeating active refresh, sends idle through the session and clears the manager's composing
 * flag.
 */
package com.bravelin.rcsservice.session;

import com.bravelin.rcsservice.log.SLogger;

import java.util.TimerTask;

class IsComposingIdleTask extends TimerTask {
    final IsComposingManager manager;

    IsComposingIdleTask(IsComposingManager isComposingManager) {
        this.manager = isComposingManager;
    }

    public void run() {
        TimerTask activeTask = this.manager.mActiveTask;
        if (activeTask != null) {
            // Cancelled first so the repeating task cannot resend active after idle has been sent.
            activeTask.cancel();
        }
        SLogger.dbg("[SESS]", this.manager.mSlotId,
                "sendComposingStatus Timeout : IDLE");
        this.manager.mSession.sendComposingStatus(IsComposingManager.COMPOSING_STATE_IDLE,
                this.manager.mRefreshTimeout);
        this.manager.mIsComposing = false;
    }
}
