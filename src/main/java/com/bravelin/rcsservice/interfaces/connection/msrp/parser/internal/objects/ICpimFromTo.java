package com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects;

import java.net.URI;

/**
 * Parsed CPIM From or To value: its text, URI and formal name.
 */
public interface ICpimFromTo {
    public String getText();

    public URI getUri();

    public String getFormalName();
}
