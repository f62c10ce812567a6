/*
 * Maps a disposition header value to a DispositionType. A value containing a comma becomes
 * DELIVERY_DISPLAY_NOTIFICATION. Any other value is decoded and passed to
 * DispositionType.fromString, and an INVALID_NOTIFICATION result is rejected. getValue and
 * getValueText report the last accept.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.connection.msrp.parser.common.ByteBufferUtil;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderValueStrategy;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;

/**
 * Parse header values of DispositionNotification and Disposition-Notification
 */
public class CpimDispositionHeaderValueStrategy implements IHeaderValueStrategy {

    /**
     * Shared instance of this strategy.
     */
    public static final IHeaderValueStrategy inst = new CpimDispositionHeaderValueStrategy();

    private boolean mIsFinal = false;

    private DispositionType mDispositionType;

    private CpimDispositionHeaderValueStrategy() {}

    @Override
    public boolean accept(ByteBuffer buffer) {

        if (buffer == null) {
            mIsFinal = false;
            return false;
        }

        // Working on a rewound read-only view scans and decodes from position 0 and keeps the
        // caller's position intact.
        ByteBuffer localBuffer = buffer.asReadOnlyBuffer();
        localBuffer.rewind();

        // Search comma: positive delivery & display status have comma
        if (new ByteBufferUtil().findDelimiterPosition(localBuffer, ",") != -1) {
            mDispositionType = DispositionType.DELIVERY_DISPLAY_NOTIFICATION;
            mIsFinal = true;
            return true;
        }

        mDispositionType = DispositionType.fromString(StringUtil.u8bToStr(localBuffer));

        // Clearing the field on rejection makes getValue and getValueText return null rather than
        // the invalid marker.
        if (mDispositionType == DispositionType.INVALID_NOTIFICATION) {
            mDispositionType = null;
            mIsFinal = false;
            return false;
        }

        mIsFinal = true;
        return true;
    }

    @Override
    public ByteBuffer getValueText() {
        // The text is rebuilt from DispositionType.getText, so for the comma case it can differ
        // from the received bytes.
        return this.mDispositionType == null ? null : StringUtil.u8bWrap(mDispositionType.getText());
    }

    @Override
    public Object getValue() {
        return (Object) mDispositionType;
    }

    @Override
    public boolean isFinal() {
        return mIsFinal;
    }

    @Override
    public IHeaderValueStrategy clone() {
        return new CpimDispositionHeaderValueStrategy();
    }
}
