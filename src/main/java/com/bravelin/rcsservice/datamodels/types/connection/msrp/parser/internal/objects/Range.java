/*
 * Names the three values that make up a range: its start, its end and the total.
 */
package com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.internal.objects;

public enum Range {
    START,
    END,
    TOTAL
}
