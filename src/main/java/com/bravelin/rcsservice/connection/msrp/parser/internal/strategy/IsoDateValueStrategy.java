/*
 * Parses an ISO-8601 date-time with a UTC offset, such as a Content-Disposition creation-date,
 * into an OffsetDateTime. accept decides isFinal. getValue returns the parsed object, and
 * getValueText returns its toString as UTF-8 bytes. clone gives a fresh instance apart from the
 * shared inst.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderValueStrategy;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * Parse Content-Disposition DateTime value(e.g. modification-date, creation-date, read-date).
 */
public class IsoDateValueStrategy implements IHeaderValueStrategy {

    /**
     * Shared instance of this strategy.
     */
    public static final IHeaderValueStrategy inst = new IsoDateValueStrategy();

    private boolean mIsFinal;
    private OffsetDateTime mIsoDateTime;

    private IsoDateValueStrategy() {}

    @Override
    public boolean accept(ByteBuffer buffer) {

        boolean isAccepted = false;

        if (buffer == null) {

            // A null buffer clears both the flag and the stored date, so getValue and getValueText
            // return null.
            reset();

        } else {

            String value = StringUtil.u8bToStr(buffer);

            try {
                // ISO_OFFSET_DATE_TIME demands an offset: "2022-02-10T03:48:52Z" parses with
                // offset Z, while "2022-02-10T03:48:52" throws DateTimeParseException.
                mIsoDateTime = OffsetDateTime.parse(value, DateTimeFormatter.ISO_OFFSET_DATE_TIME); // e.g."2022-02-10T03:48:52Z"
            } catch (DateTimeParseException e) {
                // Only the flag is cleared here. mIsoDateTime keeps whatever an earlier successful
                // accept stored.
                mIsFinal = false;
                return isAccepted;
            }

            isAccepted = true;
            mIsFinal = true;

        }
        return isAccepted;
    }

    private void reset() {
        mIsFinal = false;
        mIsoDateTime = null;
    }

    @Override
    public ByteBuffer getValueText() {
        // OffsetDateTime.toString omits zero seconds, so "2022-02-10T03:48:00Z" comes back as
        // "2022-02-10T03:48Z".
        return mIsoDateTime != null ? StringUtil.u8bWrap(mIsoDateTime.toString()) : null;
    }

    @Override
    public Object getValue() {
        return (Object) mIsoDateTime;
    }

    @Override
    public boolean isFinal() {
        return mIsFinal;
    }

    @Override
    public IHeaderValueStrategy clone() {
        return new IsoDateValueStrategy();
    }

}
