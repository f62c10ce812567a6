/*
 * SIP session outcome states; here UNKNOWN is 0 rather than -1, so code 0 maps to a real constant.
 */
package com.bravelin.rcsservice.datamodels.types.session;

public enum SipSessionStatus {
    UNKNOWN(0),
    SUCCESS(1),
    FAIL(2),
    FAIL_NEEDS_REFRESH(3),
    IN_PROGRESS(4);

    private final int value;

    private SipSessionStatus(int value) {
        this.value = value;
    }

    public int getInt() {
        return this.value;
    }

    public static SipSessionStatus getEnumByInt(int value){
        // UNKNOWN is the starting result and stays the answer when no constant matches, for
        // example 9; the loop stops at the first match.
        SipSessionStatus result = UNKNOWN;
        for(SipSessionStatus type: SipSessionStatus.values()){
            if (type.value == value){
                result = type;
                break;
            }
        }
        return  result;
    }
}
