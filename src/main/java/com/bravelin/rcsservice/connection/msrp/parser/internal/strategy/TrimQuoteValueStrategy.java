package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.connection.msrp.parser.common.ByteBufferUtil;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderValueStrategy;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * This passes on the header value with quote trimmed. It just trims out quotes at the edge of the
 * value. It does not do any parsing on what's inside the quotes.
 */
public class TrimQuoteValueStrategy implements IHeaderValueStrategy {
    /**
     * Shared instance. clone() gives a fresh one because trimmedValue holds per-value state.
     */
    public static final IHeaderValueStrategy inst = new TrimQuoteValueStrategy();

    private ByteBuffer trimmedValue = null;

    private TrimQuoteValueStrategy() {
    }

    @Override
    public boolean accept(ByteBuffer headerValueByteBuffer) {
        if (headerValueByteBuffer != null) {
            // Trims a read-only view rewound to index 0, so the caller's buffer keeps its position
            // and bytes.
            ByteBuffer byteBuffer = headerValueByteBuffer.asReadOnlyBuffer();
            ((Buffer) byteBuffer).rewind();
            ByteBufferUtil byteBufferUtil = new ByteBufferUtil();
            // The quote's first byte in the platform charset, which is the single quote byte for
            // ASCII-compatible charsets.
            byte doubleQuoteByteValue = "\"".getBytes()[0];
            trimmedValue = byteBufferUtil.trim(byteBuffer, doubleQuoteByteValue);
            // Any non-null value is accepted.
            return true;
        } else {
            // headerValueByteBuffer is null
            return false;
        }
    }

    @Override
    public ByteBuffer getValueText() {
        return trimmedValue;
    }

    @Override
    public boolean isFinal() {
        // Always non-final, even after a successful accept.
        return false;
    }

    @Override
    public IHeaderValueStrategy clone() {
        return new TrimQuoteValueStrategy();
    }
}
