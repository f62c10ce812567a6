package com.bravelin.rcsservice.proxy.telephony;

public enum ConnectionState {

    /** No data available. */
    DATA_UNKNOWN(-1),
    /** Has no data connection. */
    DATA_DISCONNECTED(0),
    /** Currently setting up data connection. */
    DATA_CONNECTING(1),
    /** Has an active data connection. */
    DATA_CONNECTED(2),
    /** Has a temporarily suspended data connection. */
    DATA_SUSPENDED(3);

    private final int mCode;

    ConnectionState(int code) {
        this.mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * @param code representative code of each enum
     * @return enum type
     */
    public static ConnectionState getEnum(int code) {
        // Unknown codes map to DATA_UNKNOWN, for example 7 gives DATA_UNKNOWN. DATA_UNKNOWN's own
        // code is -1.
        for (ConnectionState state : values()) {
            if (state.getCode() == code) {
                return state;
            }
        }
        return DATA_UNKNOWN;
    }
}
