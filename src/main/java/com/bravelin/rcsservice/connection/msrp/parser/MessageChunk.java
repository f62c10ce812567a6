/*
 * Holds one received piece of an MSRP message: its content slice, byte range and boundary. Chunks
 * are ordered by where their range starts, so they can be sorted.
 */
package com.bravelin.rcsservice.connection.msrp.parser;

import com.bravelin.rcsservice.interfaces.connection.msrp.parser.SliceableByteChannel;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.IMsrpBoundary;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.IMsrpByteRange;

public class MessageChunk implements Comparable<MessageChunk> {

    final SliceableByteChannel content;
    final IMsrpByteRange byteRange;
    final IMsrpBoundary boundary;

    MessageChunk(IMsrpBoundary boundary, IMsrpByteRange byteRange, SliceableByteChannel content) {
        this.boundary = boundary;
        this.byteRange = byteRange;
        this.content = content;
    }

    @Override
    public int compareTo(MessageChunk o) {
        // Compares start offsets only. Starts of 1 and 501 give -1, and two chunks with the same
        // start compare as 0 even when their lengths differ.
        return byteRange.getStartRange() == o.byteRange.getStartRange() ? 0
                : (byteRange.getStartRange() < o.byteRange.getStartRange() ? -1 : 1);
    }
}
