/*
 * Represents an MSRP boundary: the boundary text plus the chunk marker that ends its closing line.
 * The raw marker bytes are turned into a ChunkMarker once, at construction, and the full line is
 * rebuilt on demand.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.objects;

import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.IMsrpBoundary;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;
import java.util.Objects;

public class MsrpBoundary implements IMsrpBoundary {
    private final ChunkMarker mChunkMarker;
    private final ByteBuffer mBoundaryText;

    public MsrpBoundary(ByteBuffer boundaryText, ByteBuffer chunkMarker) {

        mBoundaryText = boundaryText.asReadOnlyBuffer();
        // Null or unrecognised marker bytes become UNDEFINED, whose value is null.
        mChunkMarker = ChunkMarker.getByValue(chunkMarker);
    }

    @Override
    public ChunkMarker getChunkMarker() {
        return mChunkMarker;
    }

    @Override
    public ByteBuffer getBoundaryValueText() {
        return mBoundaryText;
    }

    @Override
    public String getBoundaryLine() {
        /* boundary header, boundary text, and chunk marker */
        return StringUtil.u8bToStr(MsrpConstants.HDR_BOUNDARY) + StringUtil.u8bToStr(mBoundaryText) +
                StringUtil.u8bToStr(mChunkMarker.value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MsrpBoundary that = (MsrpBoundary) o;
        // Markers compare by identity, which is enough because enum constants are singletons. The
        // text buffers compare by remaining bytes through Objects.equals.
        return mChunkMarker == that.mChunkMarker &&
                Objects.equals(mBoundaryText, that.mBoundaryText);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mChunkMarker, mBoundaryText);
    }

    @Override
    public String toString() {
        return "MsrpBoundary{" +
                "mChunkMarker=" + mChunkMarker +
                ", mBoundaryText=" + StringUtil.u8bToStr(mBoundaryText) +
                '}';
    }
}
