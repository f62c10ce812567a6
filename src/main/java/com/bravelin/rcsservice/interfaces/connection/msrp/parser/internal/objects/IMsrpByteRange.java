package com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects;

/**
 * Parsed MSRP byte range: start, end, total, a last flag and the source text.
 */
public interface IMsrpByteRange {
    /**
     * Sentinel value -1 for an undefined range number.
     */
    public static final int UNDEFINED = -1;

    public int getStartRange();

    public int getEndRange();

    public int getTotalRange();

    public boolean isLast();

    public String getTextValue();
}
