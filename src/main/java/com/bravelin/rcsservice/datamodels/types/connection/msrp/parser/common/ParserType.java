/*
 * Lists the four parser kinds that can be named: MSRP, CPIM, MIME and plain content.
 */
package com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common;

public enum ParserType {
    MSRP,
    CPIM,
    MIME,
    CONTENT
}
