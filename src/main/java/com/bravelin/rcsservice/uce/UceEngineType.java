/*
 * Names the UCE engine kinds, each bound to an int code, with a reverse lookup.
 */
package com.bravelin.rcsservice.uce;

public enum UceEngineType {
    UNKNOWN(-1),
    EXTERNAL_UCE(0),
    FRAMEWORK_UCE(1);

    private final int mValue;

    UceEngineType(int value) {
        this.mValue = value;
    }

    public int getInt() {
        return this.mValue;
    }

    /**
     * Linear scan of values(); for example, 1 gives FRAMEWORK_UCE, while 7 matches nothing and
     * gives UNKNOWN.
     */
    public static UceEngineType getEnumByInt(int value) {
        for (UceEngineType uceEngineType : values()) {
            if (uceEngineType.mValue == value) {
                return uceEngineType;
            }
        }
        return UNKNOWN;
    }
}
