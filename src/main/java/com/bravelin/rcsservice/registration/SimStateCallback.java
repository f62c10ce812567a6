/*
 * Keeps the parent's ISIM-loaded flag in step with SIM state callbacks for one slot. Eject and
 * disable clear the flag, the enabled-and-records-loaded event sets it, and unexpected transitions
 * are only logged.
 */
package com.bravelin.rcsservice.registration;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.SimStateTracker.Callback;
import com.bravelin.rcsservice.util.telephony.TelephonyEvent.Sim.State;

class SimStateCallback implements Callback {
    private static final String TAG = "[SHAN]";

    final TelephonyProxyListener owner;

    SimStateCallback(TelephonyProxyListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSimEjected() {
        owner.mParent.setIsISimAppLoaded(false);
    }

    @Override
    public void onSimDisabled() {
        owner.mParent.setIsISimAppLoaded(false);
    }

    @Override
    public void onEnabledAndIccRecordsLoaded() {
        // A repeated loaded event while the flag is already set is logged and skipped, so the
        // setter runs only on a false-to-true change.
        if (owner.mParent.isISimAppLoaded()) {
            SLogger.dbg(TAG, owner.mSlotId, "SIM is already LOADED. Ignore.");
            return;
        }

        owner.mParent.setIsISimAppLoaded(true);
    }

    @Override
    public void onUnexpectedEvent(State previous, State received) {
        SLogger.dbg(TAG, owner.mSlotId,
                "Unexpected: Previous State[" + previous + "]/Received State:[" + received + "]");
    }
}
