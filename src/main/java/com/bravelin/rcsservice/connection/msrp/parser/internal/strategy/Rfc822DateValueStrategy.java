/*
 * Turns a header value into an OffsetDateTime. StringUtil.u8bToStr converts the bytes to a string,
 * which is parsed with the RFC 1123 date-time pattern. isFinal reports whether the last accept
 * parsed. getValue returns the parsed date, and getValueText returns its ISO-8601 text rather than
 * the received bytes.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderValueStrategy;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

public class Rfc822DateValueStrategy implements IHeaderValueStrategy {
    public static final IHeaderValueStrategy inst = new Rfc822DateValueStrategy();

    private OffsetDateTime mRfc822DateTime;

    private boolean mIsFinal;

    private Rfc822DateValueStrategy() {
    }

    @Override
    public boolean accept(ByteBuffer rawBody) {
        // Null input clears both the stored date and the final flag.
        if (rawBody == null) {
            reset();
            return false;
        }

        String rfc822DateStr = StringUtil.u8bToStr(rawBody);
        try {
            mRfc822DateTime = OffsetDateTime.parse(rfc822DateStr, DateTimeFormatter.RFC_1123_DATE_TIME);
        } catch (DateTimeParseException e) {
            mIsFinal = false;
            return false;
        }
        mIsFinal = true;
        return true;
    }

    private void reset() {
        mIsFinal = false;
        mRfc822DateTime = null;
    }

    @Override
    public ByteBuffer getValueText() {
        // OffsetDateTime.toString gives ISO-8601 text with a zero offset written as Z, so this
        // text differs from the RFC 1123 form that was received.
        return (mRfc822DateTime != null) ? StringUtil.u8bWrap(mRfc822DateTime.toString()) : null;
    }

    @Override
    public Object getValue() {
        return mRfc822DateTime;
    }

    @Override
    public boolean isFinal() {
        return mIsFinal;
    }

    @Override
    public IHeaderValueStrategy clone() {
        return new Rfc822DateValueStrategy();
    }
}
