/*
 * Defines six error kinds as enum constants, whose ordinals follow declaration order.
 */
package com.bravelin.rcsservice.datamodels.types.connection.msrp;

public enum ParseError {
    CORRUPTED_STREAM,
    HEADER_MISSING,
    UNKNOWN_HEADER,
    PARSER_ERROR,
    UNKNOWN_MESSAGE_TYPE,
    INCOMPLETE_STREAM
}
