/*
 * Query-type codes from -1 to 6 plus an UNKNOWN sentinel at Integer.MAX_VALUE; getEnum maps an int
 * code back to its constant.
 */
package com.bravelin.rcsservice.datamodels.types.uce;

public enum QueryType {
    RCSSH_EABC_INVALID_QUERY_TYPE                   (-1),
    RCSSH_EABC_INITIAL_QUERY_TYPE                   (0),
    RCSSH_EABC_CALL_FEATURE_QUERY_TYPE              (1),
    RCSSH_EABC_CHAT_FEATURE_QUERY_TYPE              (2),
    RCSSH_EABC_CONTACT_UPDATE_QUERY_TYPE            (3),
    RCSSH_EABC_POLLING_TMR_EXPY_QUERY_TYPE          (4),
    RCSSH_EABC_CAPA_INFO_TMR_EXPY_QUERY_TYPE        (5),
    RCSSH_EABC_MAX_QUERY_TYPE                       (6),
    UNKNOWN                                         (Integer.MAX_VALUE);


    private final int mValue;
    QueryType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Scans values() in declaration order and stops at the first equal code; e.g. -1 gives
     * RCSSH_EABC_INVALID_QUERY_TYPE, while 7 matches nothing, so UNKNOWN is returned.
     */
    public static QueryType getEnum(int value) {
        QueryType queryType = UNKNOWN;
        for (QueryType type: QueryType.values()) {
            if (type.getValue() == value) {
                queryType = type;
                break;
            }
        }
        return queryType;
    }

}
