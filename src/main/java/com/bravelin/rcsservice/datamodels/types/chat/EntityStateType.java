/*
 * Converts integer codes into entity states. getEnumByCPValue returns UNDEFINED both for code 0
 * and for any code with no constant, such as 6, so callers see the same result for both.
 */
package com.bravelin.rcsservice.datamodels.types.chat;

/**
 * Enumeration which defines the state of an entity.
 */
public enum EntityStateType{
    UNDEFINED(0),
    FULL(1),
    PARTIAL(2),
    DELETED(3),
    LIST(4),
    INVALID(5);
    private final int mValue;

    EntityStateType(int value) {
        mValue = value;
    }

    public int getCPValue() {
        return mValue;
    }

    public static EntityStateType getEnumByCPValue(int value) {
        EntityStateType eType;

        eType = EntityStateType.UNDEFINED;
        for (EntityStateType s : EntityStateType.values()) {
            if (s.getCPValue() == value) {
                eType = s;
                break;
            }
        }
        return eType;
    }
}
