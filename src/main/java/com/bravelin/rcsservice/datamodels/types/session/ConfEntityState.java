/*
 * Names conference entity states by integer code, with getEnumByInt and getInt converting between
 * a code and its constant.
 */
package com.bravelin.rcsservice.datamodels.types.session;

public enum ConfEntityState {

    CONF_FULL(1),
    CONF_PARTIAL(2),
    CONF_DELETED(3),
    CONF_LIST(4),
    CONF_INVALID(5);

    final int mValue;

    ConfEntityState(int value) {
        this.mValue = value;
    }

    public int getInt() {
        return mValue;
    }

    public static ConfEntityState getEnumByInt(int value) {
        // Codes outside 1 to 4, such as 0 or 6, fall back to CONF_INVALID, as 5 does.
        ConfEntityState entityState = CONF_INVALID;
        for (ConfEntityState curState : ConfEntityState.values()) {
            if (curState.mValue == value) {
                entityState = curState;
                break;
            }
        }
        return entityState;
    }
}
