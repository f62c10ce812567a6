/*
 * Pairs a delimiter with the absolute index where it matched; ordering uses only the index, so
 * matches at one index compare as equal.
 */
package com.bravelin.rcsservice.connection.msrp.parser.common;

public class DelimiterPosition implements Comparable<DelimiterPosition> {
    public final String delimiter;
    public final int position;

    public DelimiterPosition(String delimiter, int position) {
        this.delimiter = delimiter;
        this.position = position;
    }

    @Override
    public int compareTo(DelimiterPosition o) {
        return Integer.compare(this.position, o.position);
    }
}
