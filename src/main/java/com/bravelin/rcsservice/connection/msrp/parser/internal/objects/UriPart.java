/*
 * Five URI parts in fixed order. Each ordinal indexes the parts array of a parsed MSRP URI.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.objects;

public enum UriPart {
    SCHEME,
    HOST,
    PORT,
    SESSION_ID,
    TRANSPORT,
    ;
}
