/*
 * Compares a pattern with bytes from a buffer, or from a seekable channel's current position,
 * while ignoring ASCII letter case. The channel form reads exactly the pattern's length and puts
 * the channel position back where it was. It then hands off to the buffer form, so callers can
 * test for a token without consuming it. The single shared instance holds no state.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.matcher;

import com.bravelin.rcsservice.connection.msrp.parser.common.ByteBufferUtil;
import com.bravelin.rcsservice.connection.msrp.parser.internal.transform.AsciiLowerCaseTransform;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.matcher.ITextMatcher;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.transform.IHeaderTransform;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;

public class CaseInsensitiveMatcher implements ITextMatcher {

    public static final ITextMatcher inst = new CaseInsensitiveMatcher();

    private CaseInsensitiveMatcher() {
    }

    @Override
    public boolean match(ByteBuffer pattern, ByteBuffer input) {
        // Lowercasing is applied to the copies, not to pattern or input.
        ByteBufferUtil util = new ByteBufferUtil();
        ByteBuffer patternCopy = util.clone(pattern);
        patternCopy.limit(pattern.limit());
        ByteBuffer inputCopy = util.clone(input);
        inputCopy.limit(input.limit());

        // Lengths come from the limits, not the remaining bytes. For example, a pattern with limit
        // 4 and input with limit 5 fail here before any transform.
        if (inputCopy.limit() != patternCopy.limit()) {
            return false;
        }

        IHeaderTransform lowerCaseTransform = AsciiLowerCaseTransform.inst;
        ByteBuffer transformedPattern = lowerCaseTransform.transform(patternCopy);
        ByteBuffer transformedInput = lowerCaseTransform.transform(inputCopy);

        // Both sides are lowered first, so "Size" and "SIZE" compare equal.
        return transformedPattern.equals(transformedInput);
    }

    @Override
    public boolean match(ByteBuffer pattern, SeekableByteChannel channel) {
        boolean result = false;
        try {
            ByteBuffer pat = pattern.asReadOnlyBuffer();
            pat.rewind();
            long originalPosition = channel.position();
            // If fewer bytes remain than the pattern holds, nothing is read and the result is
            // false. An IOException is printed and also gives false.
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
