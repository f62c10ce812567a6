/*
 * Lists the enriched-calling session states, each carrying the integer that is reported to session
 * listeners; the integers run from 0 to 8 in declaration order.
 */
package com.bravelin.rcsservice.enrichedcalling.enrichcallsession;

public enum EnCallSessionState {
    STATE_NOT_CONNECTED(0),
    STATE_CONNECTING(1),
    STATE_RINGING(2),
    STATE_REJECTED(3),
    STATE_CONNECTED(4),
    STATE_DISCONNECTING(5),
    STATE_DISCONNECTED(6),
    STATE_CONNECTION_FAILED(7),
    STATE_INITIATION_TIMEOUT(8);


    private final int mState;

    EnCallSessionState(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }

    /**
     * Indexes values() by position, which equals each state's value here: 2 gives STATE_RINGING,
     * while -1 or 9 fall back to STATE_NOT_CONNECTED.
     */
    public static EnCallSessionState fromStateValue(int value) {
        EnCallSessionState[] states = values();
        if (value >= 0 && value < states.length) return states[value];
        return STATE_NOT_CONNECTED;
    }
}
