/*
 * Maps how an endpoint joined to an integer code. getEnumByCPValue returns the first matching
 * constant and UNDEFINED (-1) for any unlisted code, for example 3.
 */
package com.bravelin.rcsservice.datamodels.types.chat;

public enum JoinType {
    UNDEFINED(-1),
    DIALED_IN(0),
    DIALED_OUT(1),
    FOCUS(2);

    private final int mValue;

    JoinType(int value) {
        mValue = value;
    }

    public int getCPValue() {
        return mValue;
    }

    public static JoinType getEnumByCPValue(int value) {
        JoinType eJoinType;

        eJoinType = JoinType.UNDEFINED;
        for (JoinType j : JoinType.values()) {
            if (j.getCPValue() == value) {
                 eJoinType = j;
                break;
            }
        }

        return eJoinType;
    }
}
