/*
 * Data network types, each carrying an integer code. The codes run from 0 to 19 in declaration
 * order, so here each code equals its ordinal. from() turns a code back into a constant.
 */
package com.bravelin.rcsservice.util.telephony;

public enum TelephonyEvent$UserEquipment$DataNetwork$Type {
    NETWORK_UNKNOWN(0),
    NETWORK_GPRS(1),
    NETWORK_EDGE(2),
    NETWORK_UMTS(3),
    NETWORK_CDMA(4),
    NETWORK_EVDO_0(5),
    NETWORK_EVDO_A(6),
    NETWORK_1XRTT(7),
    NETWORK_HSDPA(8),
    NETWORK_HSUPA(9),
    NETWORK_HSPA(10),
    NETWORK_IDEN(11),
    NETWORK_EVDO_B(12),
    NETWORK_LTE(13),
    NETWORK_EHRPD(14),
    NETWORK_HSPAP(15),
    NETWORK_GSM(16),
    NETWORK_TD_SCDMA(17),
    NETWORK_IWLAN(18),
    NETWORK_LTE_CA(19);
    
    int mValue;

    private TelephonyEvent$UserEquipment$DataNetwork$Type(int value) {
        this.mValue = value;
    }

    /**
     * This is a linear search over all 20 constants. An out-of-range code, such as 20 or -1, falls
     * back to NETWORK_UNKNOWN, so it cannot be told apart from code 0.
     */
    public static TelephonyEvent$UserEquipment$DataNetwork$Type from(int value) {
        TelephonyEvent$UserEquipment$DataNetwork$Type type = NETWORK_UNKNOWN;
        for (TelephonyEvent$UserEquipment$DataNetwork$Type networkType : values()) {
            if (networkType.mValue == value) {
                return networkType;
            }
        }
        return type;
    }
}
