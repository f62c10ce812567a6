package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.connection.msrp.parser.common.ByteBufferUtil;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderValueStrategy;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * This passes on the header value with space chars trimmed. Value will have space chars
 * removed only from the 2 ends of the header value. It will not care whats in between.
 */
public class TrimSpaceValueStrategy implements IHeaderValueStrategy {
    /**
     * Shared instance. clone() gives a fresh one because trimmedValue holds per-value state.
     */
    public static final IHeaderValueStrategy inst = new TrimSpaceValueStrategy();

    private ByteBuffer trimmedValue = null;

    private TrimSpaceValueStrategy() {
    }

    @Override
    public boolean accept(ByteBuffer headerValueByteBuffer) {
        if (headerValueByteBuffer != null) {
            // Works on a read-only view rewound to the start, so trimming never touches the
            // caller's buffer.
            ByteBuffer byteBuffer = headerValueByteBuffer.asReadOnlyBuffer();
            ((Buffer) byteBuffer).rewind();
            ByteBufferUtil byteBufferUtil = new ByteBufferUtil();
            // Only the plain space byte is trimmed; tabs and other whitespace stay.
            byte spaceByteValue = " ".getBytes()[0];
            trimmedValue = byteBufferUtil.trim(byteBuffer, spaceByteValue);
            // Every non-null value is accepted.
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
        // Always non-final, even when the trim succeeded.
        return false;
    }

    @Override
    public IHeaderValueStrategy clone() {
        return new TrimSpaceValueStrategy();
    }
}
