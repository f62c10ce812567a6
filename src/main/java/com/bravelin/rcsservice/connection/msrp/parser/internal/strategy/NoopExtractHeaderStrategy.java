/*
 * Stands in for header extraction by reading nothing from the channel: it yields an empty header
 * and reports the header as skipped, and callers share the single `inst` instance.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderExtractStrategy;

import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;

public final class NoopExtractHeaderStrategy implements IHeaderExtractStrategy {
    public static final IHeaderExtractStrategy inst = new NoopExtractHeaderStrategy();

    private NoopExtractHeaderStrategy() {
    }

    @Override
    public ByteBuffer getHeader(SeekableByteChannel channel) {

        // A zero-capacity buffer is built on each call, and the channel's position is left
        // untouched.
        return ByteBuffer.allocate(0);
    }

    @Override
    public boolean skipHeader(SeekableByteChannel channel) {

        // Returns true without moving the channel, so any header bytes stay in front of the
        // content.
        return true;
    }
}
