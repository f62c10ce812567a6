/*
 * Parses a Namespace header value with CpimNamespace.parse and keeps the resulting ICpimNamespace,
 * treating a null result as rejection. After accept, getValue returns the parsed object,
 * getValueText returns its getText encoded as UTF-8, and isFinal tells whether the last call
 * succeeded. clone yields a fresh empty instance apart from the shared inst.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.connection.msrp.parser.internal.objects.CpimNamespace;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.ICpimNamespace;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderValueStrategy;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;

/**
 * Parse header values of Namespace
 */
public class CpimNamespaceHeaderValueStrategy implements IHeaderValueStrategy {

    /**
     * Shared instance of this strategy.
     */
    public static final IHeaderValueStrategy inst = new CpimNamespaceHeaderValueStrategy();

    private boolean mIsFinal = false;

    private ICpimNamespace mCpimNamespace;

    private CpimNamespaceHeaderValueStrategy() {}

    @Override
    public boolean accept(ByteBuffer buffer) {

        if (buffer == null) {
            mIsFinal = false;
            return false;
        }

        // Rewinding a read-only view parses the value from position 0 without changing the
        // caller's buffer position.
        ByteBuffer localBuffer = buffer.asReadOnlyBuffer();
        localBuffer.rewind();

        mCpimNamespace = CpimNamespace.parse(localBuffer);

        // The null check doubles as the failure signal. Because the field was just overwritten, a
        // rejected value also clears whatever an earlier accept stored.
        if (mCpimNamespace == null) {
            mIsFinal = false;
            return false;
        }

        mIsFinal = true;
        return true;
    }

    @Override
    public ByteBuffer getValueText() {
        // The returned bytes come from getText, not the original input.
        return mCpimNamespace != null ? StringUtil.u8bWrap(mCpimNamespace.getText()) : null;
    }

    @Override
    public Object getValue() {
        return (Object) mCpimNamespace;
    }

    @Override
    public boolean isFinal() {
        return mIsFinal;
    }

    @Override
    public IHeaderValueStrategy clone() {
        return new CpimNamespaceHeaderValueStrategy();
    }
}
