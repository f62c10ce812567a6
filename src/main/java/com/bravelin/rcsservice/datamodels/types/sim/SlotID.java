/*
 * Two SIM slots mapped to zero-based indexes: SLOT_ID_1 gives 0 and SLOT_ID_2 gives 1.
 */
package com.bravelin.rcsservice.datamodels.types.sim;

public enum SlotID {
    SLOT_ID_1(0),
    SLOT_ID_2(1);

    public int mValue = 0;

    SlotID(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
