/*
 * Timer task that resends the active composing status through the manager's session on each run,
 * along with the refresh timeout. The manager schedules it at a fixed rate while the user is
 * typing.
 */
package com.bravelin.rcsservice.session;

import com.bravelin.rcsservice.log.SLogger;

import java.util.TimerTask;

class IsComposingActiveTask extends TimerTask {
    final IsComposingManager manager;

    IsComposingActiveTask(IsComposingManager isComposingManager) {
        this.manager = isComposingManager;
    }

    public void run() {
        SLogger.dbg("[SESS]", manager.mSlotId,
                "sendComposingStatus Timeout : ACTIVE");
        manager.mSession.sendComposingStatus(IsComposingManager.COMPOSING_STATE_ACTIVE,
                manager.mRefreshTimeout);
    }
}
