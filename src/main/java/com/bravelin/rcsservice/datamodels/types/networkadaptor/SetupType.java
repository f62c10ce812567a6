/*
 * Names the MSRP setup roles (active, passive or both) by their int values. For unmatched input
 * such as 5, getEnum returns MSRP_SETUPVAL_MAX rather than MSRP_SETUPVAL_INVALID, which only -1
 * yields.
 */
package com.bravelin.rcsservice.datamodels.types.networkadaptor;

public enum SetupType {
    MSRP_SETUPVAL_INVALID(-1),
    MSRP_SETUPVAL_ACTIVE(0),
    MSRP_SETUPVAL_PASSIVE(1),
    MSRP_SETUPVAL_ACTPASSIVE(2),
    MSRP_SETUPVAL_MAX(Integer.MAX_VALUE);

    private final int mValue;

    SetupType (int value){
        mValue = value;
    }

    public int getValue() {return mValue; }

    public static SetupType getEnum(int value){
        for (SetupType type : SetupType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return MSRP_SETUPVAL_MAX;
    }
}
