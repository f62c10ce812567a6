/*
 * Matches header names by converting only the input to header case and comparing it exactly with
 * the pattern. The pattern must therefore already be written in that form. The channel form peeks
 * at the next pattern-length bytes and puts the position back, as the other matchers do.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.matcher;

import com.bravelin.rcsservice.connection.msrp.parser.common.ByteBufferUtil;
import com.bravelin.rcsservice.connection.msrp.parser.internal.transform.AsciiHeaderCaseTransform;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.matcher.ITextMatcher;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;

public class DashedHeaderMatcher implements ITextMatcher {

    public static final ITextMatcher inst = new DashedHeaderMatcher();

    private DashedHeaderMatcher() {
    }

    @Override
    public boolean match(ByteBuffer pattern, ByteBuffer input) {
        ByteBuffer pat = pattern.asReadOnlyBuffer();
        pat.rewind();

        // The transform runs on this clone, not on input, and the clone takes input's limit so the
        // length check covers the full header.
        ByteBuffer inp = new ByteBufferUtil().clone(input);
        inp.limit(input.limit());

        // A length mismatch rejects the input before the transform runs.
        if (inp.limit() != pat.limit()) {
            return false;
        }

        // only the input is converted to header case; the pattern is compared as given
        return AsciiHeaderCaseTransform.inst.transform(inp)
                .equals(pat);
    }

    @Override
    public boolean match(ByteBuffer pattern, SeekableByteChannel channel) {
        boolean result = false;
        try {
            ByteBuffer pat = pattern.asReadOnlyBuffer();
            pat.rewind();
            long originalPosition = channel.position();
            // The position is set before the read and put back after it, so the stream is left
            // where it was whether or not the match succeeds.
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
