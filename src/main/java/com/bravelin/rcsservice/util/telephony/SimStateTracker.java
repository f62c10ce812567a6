/*
 * Tracks a SIM through a fixed set of state transitions and turns each accepted transition into at
 * most one callback. setState hands the new state to the do* handler for the state held now, and
 * stores it only if that handler accepts it. A handler rejects a transition by throwing
 * IllegalStateException; setState catches it, reports the pair through onUnexpectedEvent and drops
 * back to UNKNOWN. Any callback runs before the new state is stored.
 */
package com.bravelin.rcsservice.util.telephony;

import com.bravelin.rcsservice.log.SLogger;

public final class SimStateTracker {

    /**
     * May be null; each helper that forwards to it then skips the call, and transitions are still
     * tracked.
     */
    private final Callback mCallback;

    private TelephonyEvent.Sim.State mCurrentState = TelephonyEvent.Sim.State.UNKNOWN;

    public SimStateTracker(final Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Other threads wait on this object's lock, but a callback that calls setState again on the
     * same thread re-enters and still sees the old state. A null newState makes the handler's
     * switch throw NullPointerException, which is not caught.
     */
    public synchronized void setState(final TelephonyEvent.Sim.State newState) {

        try {
            if (mCurrentState == TelephonyEvent.Sim.State.UNKNOWN)
                doInitializing(newState);
            else if (mCurrentState == TelephonyEvent.Sim.State.ABSENT)
                doSimEjected(newState);
            else if (mCurrentState == TelephonyEvent.Sim.State.NOT_READY)
                doSimDisabled(newState);
            else if (mCurrentState == TelephonyEvent.Sim.State.READY)
                doSimPresented(newState);
            else if (mCurrentState == TelephonyEvent.Sim.State.LOADED)
                doIccRecordsLoaded(newState);
            else throw new IllegalStateException();

            mCurrentState = newState;
        } catch (IllegalStateException e) {
            // Transition not allowed from the current state: report it and start over
            doUnexpectedEvent(mCurrentState, newState);
            // The next event is then handled as a first one: after ABSENT then LOADED is reported
            // as (ABSENT, LOADED), a further LOADED fires onEnabledAndIccRecordsLoaded.
            reset();
        }
    }

    private void doInitializing(final TelephonyEvent.Sim.State newState) {
        switch (newState) {
            case ABSENT:
                onSimEjected();
                break;
            case NOT_READY:
                onSimDisabled();
                break;
            case READY:
                // READY alone reports nothing; the callback waits until LOADED arrives.
                break;
            case LOADED:
                onSimEnabledAndIccRecordsLoaded();
                break;
            default:
                throw new IllegalStateException();
        }
    }

    private void doSimEjected(final TelephonyEvent.Sim.State newState) {
        switch (newState) {
            // Leaving ABSENT through READY or NOT_READY is silent; LOADED or another ABSENT is
            // rejected.
            case READY:
            case NOT_READY:
                break;
            default:
                throw new IllegalStateException();
        }
    }

    private void doSimPresented(TelephonyEvent.Sim.State newState) {

        switch (newState) {
            case LOADED:
                onSimEnabledAndIccRecordsLoaded();
                break;
            case ABSENT:
                onSimEjected();
                // an ejected SIM is reported only as ejected
                break;
            case NOT_READY:
                onSimDisabled();
                break;
            default:
                throw new IllegalStateException();
        }
    }

    private void doSimDisabled(TelephonyEvent.Sim.State newState) {
        switch (newState) {
            // From NOT_READY, LOADED must come after READY; a direct LOADED or a repeated
            // NOT_READY is rejected.
            case READY:
                break;
            case ABSENT:
                onSimEjected();
                break;
            default:
                throw new IllegalStateException();
        }
    }

    private void doIccRecordsLoaded(TelephonyEvent.Sim.State newState) {
        switch (newState) {
            case NOT_READY:
                onSimDisabled();
                break;
            case ABSENT:
                onSimEjected();
                break;
            // A repeated LOADED is only logged and fires no second callback, while READY after
            // LOADED is rejected.
            case LOADED:
                SLogger.dbg("[UTIL][TELE]", -1, "Same Event is received newState:" + newState);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    private void onSimEjected() {
        if (mCallback != null)
            mCallback.onSimEjected();
    }

    private void onSimDisabled() {
        if (mCallback != null)
            mCallback.onSimDisabled();
    }

    private void onSimEnabledAndIccRecordsLoaded() {
        if (mCallback != null)
            mCallback.onEnabledAndIccRecordsLoaded();
    }

    private void doUnexpectedEvent(TelephonyEvent.Sim.State prevState, TelephonyEvent.Sim.State newState) {
        if (mCallback != null)
            mCallback.onUnexpectedEvent(prevState, newState);
    }

    public void reset() {
        mCurrentState = TelephonyEvent.Sim.State.UNKNOWN;
    }

    public interface Callback {

        void onSimEjected();

        void onSimDisabled();

        void onEnabledAndIccRecordsLoaded();

        /**
         * prevState is the state held before the rejected one, and newState is the rejected state
         * itself.
         */
        void onUnexpectedEvent(final TelephonyEvent.Sim.State prevState, final TelephonyEvent.Sim.State newState);
    }
}
