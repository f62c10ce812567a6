package com.bravelin.rcsservice.connection.msrp.parser.internal.objects;

// Message header fields

public enum Fields {
    /**
     * Selects the header-name half or the value half of a field.
     */
    HEADER,
    VALUE
}
