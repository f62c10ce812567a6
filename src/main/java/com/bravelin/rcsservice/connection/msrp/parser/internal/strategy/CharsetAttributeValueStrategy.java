/*
 * Decodes a header attribute value as a charset name and, when the JVM supports that name, keeps
 * the matching Charset. accept must run first; getValue, getValueText and isFinal then report what
 * that call stored. clone returns a new instance with no charset and isFinal false, separate from
 * the shared inst, whose fields every accept overwrites.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderValueStrategy;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Parse value of Attribute charset
 */
public class CharsetAttributeValueStrategy implements IHeaderValueStrategy {

    /**
     * Shared instance of this strategy.
     */
    public static final IHeaderValueStrategy inst = new CharsetAttributeValueStrategy();

    private boolean mIsFinal;

    private Charset mCharset;

    private CharsetAttributeValueStrategy() {}

    @Override
    public boolean accept(ByteBuffer buffer) {

        boolean isAccepted;

        if (buffer == null) {

            isAccepted = false;
            mIsFinal = false;

        } else {

            // Decoding a rewound read-only view reads the value from position 0 and leaves the
            // caller's buffer position untouched.
            ByteBuffer localBuffer = buffer.asReadOnlyBuffer();
            localBuffer.rewind();

            try {
                String charset = StringUtil.u8bToStr(localBuffer);
                // Charset.isSupported throws IllegalArgumentException for a malformed or null
                // name, which the catch below turns into a rejection; a well-formed but unknown
                // name returns false instead.
                if (Charset.isSupported(charset)) {
                    mCharset = Charset.forName(charset);
                } else {
                    isAccepted = false;
                    mIsFinal = false;
                    return isAccepted;
                }
            } catch (IllegalArgumentException e) {
                isAccepted = false;
                mIsFinal = false;
                return isAccepted;
            }

            isAccepted = true;
            mIsFinal = true;
        }

        return isAccepted;
    }

    @Override
    public ByteBuffer getValueText() {
        // displayName gives the canonical name rather than the input bytes, e.g. accepting "utf8"
        // yields "UTF-8".
        return mCharset != null ? StringUtil.u8bWrap(mCharset.displayName()) : null;
    }

    @Override
    public Object getValue() {
        return (Object) mCharset;
    }

    @Override
    public boolean isFinal() {
        return mIsFinal;
    }

    @Override
    public IHeaderValueStrategy clone() {
        return new CharsetAttributeValueStrategy();
    }
}
