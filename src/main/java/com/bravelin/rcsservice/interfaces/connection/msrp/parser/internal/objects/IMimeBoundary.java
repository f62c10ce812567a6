package com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects;

import java.nio.ByteBuffer;

/**
 * One MIME boundary line, with its value bytes and a flag for the last boundary.
 */
public interface IMimeBoundary {
    public boolean isLast();

    public ByteBuffer getMimeBoundaryValueText();

    public String getMimeBoundaryLine();
}
