/*
 * Maps enriched-call session kinds to byte codes and back, with UNSPECIFIED as the fallback.
 */
package com.bravelin.rcsservice.enrichedcalling;

public enum EnrichCallSessionType {
    UNSPECIFIED((byte) 0),
    CALL_COMPOSER((byte) 1),
    SHARED_SKETCH((byte) 2),
    SHARED_MAP((byte) 3),
    POST_CALL((byte) 4);

    private final byte value;

    private EnrichCallSessionType(byte value){
        this.value = value;
    }

    public byte getByte() {
        return this.value;
    }

    /**
     * Linear search over values(); an unknown byte such as 9 finds no match and returns
     * UNSPECIFIED, as does 0.
     */
    public static EnrichCallSessionType getEnumByInt(byte val) {
        EnrichCallSessionType returnType = UNSPECIFIED;
        for (EnrichCallSessionType type: EnrichCallSessionType.values()) {
            if (type.value == val) {
                returnType = type;
                break;
            }
        }
        return returnType;
    }
}
