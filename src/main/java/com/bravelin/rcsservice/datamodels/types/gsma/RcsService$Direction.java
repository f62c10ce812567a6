package com.bravelin.rcsservice.datamodels.types.gsma;

/** Direction (incoming/outgoing/irrelevant) */
public enum RcsService$Direction {
    INCOMING(0),
    OUTGOING(1),
    IRRELEVANT(2),
    ;

    final int mDirection;

    RcsService$Direction(int direction) {
        mDirection = direction;
    }

    /**
     * Numeric code only; this enum has no int-to-constant lookup.
     */
    public int getValue() {
        return mDirection;
    }
}
