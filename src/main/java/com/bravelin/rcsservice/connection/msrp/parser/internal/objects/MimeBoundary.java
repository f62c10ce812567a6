/*
 * Holds a read-only MIME multipart boundary value and a flag saying whether it is the closing
 * boundary, and rebuilds the boundary line text from the two. Equality and hashing use both
 * fields.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.objects;

import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.IMimeBoundary;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;
import java.util.Objects;

public class MimeBoundary implements IMimeBoundary {

    private final ByteBuffer mMimeBoundaryText;
    private final boolean mIsFinalMimeBoundary;

    public MimeBoundary(ByteBuffer mimeBoundaryText, boolean isFinal) {
        // A read-only view that shares the caller's bytes, position and limit, so later writes to
        // the caller's content show through here. A null argument throws NullPointerException.
        mMimeBoundaryText = mimeBoundaryText.asReadOnlyBuffer();
        mIsFinalMimeBoundary = isFinal;
    }

    @Override
    public ByteBuffer getMimeBoundaryValueText() {
        return mMimeBoundaryText;
    }

    @Override
    public boolean isLast() {
        return mIsFinalMimeBoundary;
    }

    /**
     * Creates MimeBoundary line
     * Examples: "--abcd1234", "--abcd1234--"
     *
     * @return MimeBoundary line
     */
    @Override
    public String getMimeBoundaryLine() {
        StringBuilder s = new StringBuilder();
        s.append(StringUtil.u8bToStr(MsrpConstants.HDR_MIME_BOUNDARY));
        s.append(StringUtil.u8bToStr(mMimeBoundaryText));
        // A final boundary gets the boundary prefix appended again as a trailer, giving the
        // "--abcd1234--" form instead of "--abcd1234".
        if (mIsFinalMimeBoundary) {
            s.append(StringUtil.u8bToStr(MsrpConstants.HDR_MIME_BOUNDARY));
        }
        return s.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MimeBoundary that = (MimeBoundary) o;
        // Both fields must match. Buffers compare by their remaining bytes, and hashCode hashes
        // the same two fields, so equal objects hash alike.
        return mIsFinalMimeBoundary == that.mIsFinalMimeBoundary &&
                mMimeBoundaryText.equals(that.mMimeBoundaryText);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mMimeBoundaryText, mIsFinalMimeBoundary);
    }

    @Override
    public String toString() {
        // The text buffer is printed with ByteBuffer's own toString, which shows position, limit
        // and capacity rather than the boundary characters.
        return "MimeBoundary{" +
                "mMimeBoundaryText=" + mMimeBoundaryText +
                ", mIsFinalMimeBoundary=" + mIsFinalMimeBoundary +
                '}';
    }
}
