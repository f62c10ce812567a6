/*
 * Builds a query string by joining key=value pairs with '&' in the order added; toString returns
 * only the pairs, without the leading '?'.
 */
package com.bravelin.rcsservice.connection.http;

import java.util.StringJoiner;

public class QueryParameters {
    public static final String QUERY_INDICATOR = "?";

    private static final String QUERY_DELIMITER = "&";
    private static final String QUERY_PAIR_INDICATOR = "=";

    private final StringJoiner mQueries;

    public QueryParameters() {
        mQueries = new StringJoiner(QUERY_DELIMITER);
    }

    /**
     * Nothing is escaped, so adding (a,1) then (b,2) yields a=1&b=2; duplicate keys are kept.
     */
    public void addQuery(String key, String value) {
        mQueries.add(key + QUERY_PAIR_INDICATOR + value);
    }

    @Override
    public String toString() {
        return mQueries.toString();
    }
}
