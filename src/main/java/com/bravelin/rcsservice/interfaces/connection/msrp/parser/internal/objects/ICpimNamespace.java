package com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects;

import java.net.URI;
import java.nio.ByteBuffer;

/**
 * Parsed CPIM namespace: its URI, its text and the namespace bytes.
 */
public interface ICpimNamespace {

    public URI getUri();

    public String getText();

    public ByteBuffer getNamespace();
}
