/*
 * Parses a header value into an IMsrpUri with MsrpUri.parse and keeps it. Call accept first;
 * getValue then returns the parsed object, and getValueText returns its URI text re-encoded. The
 * shared inst keeps whatever its last accept call parsed, while clone returns a new instance with
 * nothing parsed.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.connection.msrp.parser.internal.objects.MsrpUri;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.IMsrpUri;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderValueStrategy;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MsrpUriHeaderValueStrategy implements IHeaderValueStrategy {

    public static final IHeaderValueStrategy inst = new MsrpUriHeaderValueStrategy();

    private IMsrpUri mMsrpUri;
    private boolean mIsFinal;

    private MsrpUriHeaderValueStrategy() {
    }

    @Override
    public boolean accept(ByteBuffer headerValueByteBuffer) {
        if (headerValueByteBuffer == null) {
            mIsFinal = false;
            return false;
        }
        // Parsing runs on a read-only view rewound to index 0, so it starts at the first byte
        // whatever the caller's position is, and the caller's own position does not move.
        ByteBuffer byteBuffer = headerValueByteBuffer.asReadOnlyBuffer();
        ((Buffer) byteBuffer).rewind();
        mMsrpUri = MsrpUri.parse(byteBuffer);
        if (mMsrpUri == null) {
            mIsFinal = false;
            return false;
        }
        mIsFinal = true;
        return true;
    }

    @Override
    public ByteBuffer getValueText() {
        if (mMsrpUri != null) {
            return StringUtil.u8bWrap(mMsrpUri.getUriText());
        }
        return null;
    }

    @Override
    public Object getValue() {
        return mMsrpUri;
    }

    @Override
    public boolean isFinal() {
        return mIsFinal;
    }

    @Override
    public IHeaderValueStrategy clone() {
        return new MsrpUriHeaderValueStrategy();
    }
}
