/*
 * Compares a pattern with a buffer, or with the next bytes of a seekable channel, byte for byte.
 * The channel form reads ahead and then puts the position back.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.matcher;

import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.matcher.ITextMatcher;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;

public class CaseSensitiveMatcher implements ITextMatcher {

    public static final ITextMatcher inst = new CaseSensitiveMatcher();

    private CaseSensitiveMatcher() {
    }

    @Override
    public boolean match(ByteBuffer pattern, ByteBuffer input) {
        // Read-only rewound views compare from index 0 to the limit whatever the callers'
        // positions are, and leave those positions unchanged.
        ByteBuffer p = pattern.asReadOnlyBuffer();
        p.rewind();
        ByteBuffer i = input.asReadOnlyBuffer();
        i.rewind();

        if (i.limit() != p.limit()) {
            return false;
        }

        return i.equals(p);
    }

    @Override
    public boolean match(ByteBuffer pattern, SeekableByteChannel channel) {
        boolean result = false;
        try {
            ByteBuffer pat = pattern.asReadOnlyBuffer();
            pat.rewind();
            long originalPosition = channel.position();
            // Example: with channel size 10, position 7 and a 4-byte pattern, only 3 bytes remain,
            // so the result is false and nothing is read.
            if (channel.size() - originalPosition >= pat.limit()) {
                ByteBuffer res = ByteBuffer.allocate(pat.remaining());
                channel.position(originalPosition);
                channel.read(res);
                channel.position(originalPosition);
                res.rewind();
                result = match(pat, res);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
