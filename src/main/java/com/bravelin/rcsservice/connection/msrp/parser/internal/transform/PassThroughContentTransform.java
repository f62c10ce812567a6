/*
 * Leaves message content unchanged: accept returns the very channel it receives, and callers share
 * the single `inst` instance.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.transform;

import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.transform.IContentTransform;

import java.nio.channels.SeekableByteChannel;

public final class PassThroughContentTransform implements IContentTransform {
    public static final IContentTransform inst = new PassThroughContentTransform();

    private PassThroughContentTransform() {
    }

    @Override
    public SeekableByteChannel accept(SeekableByteChannel content) {
        return content;
    }
}
