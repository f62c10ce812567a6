/*
 * Overloaded byte matcher: one form checks a buffer against a seekable channel, the other checks
 * text against a pattern buffer.
 */
package com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.matcher;

import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;

public interface ITextMatcher {
    public boolean match(ByteBuffer btb, SeekableByteChannel ch);

    public boolean match(ByteBuffer text, ByteBuffer pattern);
}
