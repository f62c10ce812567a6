/*
 * Enumerates eight parser states, from INIT through DONE, INCOMPLETE_STREAM and ERROR.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal;

public enum ParserState {

    INIT, READY, PARSING_HEADER, PARSING_CONTENT, WAITING_FOR_CONTAINER, DONE, INCOMPLETE_STREAM, ERROR;

}
