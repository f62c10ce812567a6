/*
 * Turns a Content-Type header value into a ContentType through ContentType.fromString and serves
 * it back as an object or as bytes. Only a null buffer is rejected: every non-null buffer is
 * accepted and sets isFinal to true, whatever fromString yields.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderValueStrategy;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;

/**
 * Parse Content-Type value
 */
public class ContentTypeValueStrategy implements IHeaderValueStrategy {

    /**
     * Shared instance of this strategy.
     */
    public static final IHeaderValueStrategy inst = new ContentTypeValueStrategy();

    private boolean mIsFinal = false;

    private ContentType mContentType;

    private ContentTypeValueStrategy() {}

    @Override
    public boolean accept(ByteBuffer buffer) {

        if (buffer == null) {

            mIsFinal = false;
            return false;
        }

        // A rewound read-only view decodes the whole value from position 0 without moving the
        // caller's buffer.
        ByteBuffer localBuffer = buffer.asReadOnlyBuffer();
        localBuffer.rewind();
        mContentType = ContentType.fromString(StringUtil.u8bToStr(localBuffer));
        mIsFinal = true;
        return true;
    }

    @Override
    public ByteBuffer getValueText() {
        // The text comes from ContentType.getBytes, not from the input buffer, and is null while
        // no content type is stored.
        return mContentType != null ? mContentType.getBytes() : null;
    }

    @Override
    public Object getValue() {
        return (Object) mContentType;
    }

    @Override
    public boolean isFinal() {
        return mIsFinal;
    }

    @Override
    public IHeaderValueStrategy clone() {
        return new ContentTypeValueStrategy();
    }
}
