/*
 * Parses a From or To header value with CpimFromTo.parse and keeps the resulting ICpimFromTo. A
 * null parse result means rejection. getValue returns the parsed object, and getValueText
 * re-encodes its getText as UTF-8. clone gives a fresh instance apart from the shared inst.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.connection.msrp.parser.internal.objects.CpimFromTo;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.ICpimFromTo;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderValueStrategy;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;

/**
 * Parse header values of From or To
 */
public class CpimFromToHeaderValueStrategy implements IHeaderValueStrategy {

    /**
     * Shared instance of this strategy.
     */
    public static final IHeaderValueStrategy inst = new CpimFromToHeaderValueStrategy();

    private boolean mIsFinal;

    private ICpimFromTo mCpimFromTo;

    private CpimFromToHeaderValueStrategy() {}

    @Override
    public boolean accept(ByteBuffer buffer) {

        if (buffer == null) {
            mIsFinal = false;
            return false;
        }

        // A rewound read-only view hands parse the value from position 0 and leaves the caller's
        // buffer position as it was.
        ByteBuffer localBuffer = buffer.asReadOnlyBuffer();
        localBuffer.rewind();
        mCpimFromTo = CpimFromTo.parse(localBuffer);

        // parse signals failure with null. A failed attempt also replaces any earlier result, so
        // getValue and getValueText then return null.
        if (mCpimFromTo == null) {
            mIsFinal = false;
            return false;
        }

        mIsFinal = true;
        return true;
    }

    @Override
    public ByteBuffer getValueText() {
        // The bytes are regenerated from getText, not copied from the received buffer.
        return mCpimFromTo != null ? StringUtil.u8bWrap(mCpimFromTo.getText()) : null;
    }

    @Override
    public Object getValue() {
        return (Object) mCpimFromTo;
    }

    @Override
    public boolean isFinal() {
        return mIsFinal;
    }

    @Override
    public IHeaderValueStrategy clone() {
        return new CpimFromToHeaderValueStrategy();
    }
}
