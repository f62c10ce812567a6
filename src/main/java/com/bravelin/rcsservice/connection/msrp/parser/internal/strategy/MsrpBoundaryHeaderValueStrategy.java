/*
 * Splits an MSRP boundary value into the boundary text and a trailing chunk marker as long as
 * MsrpConstants.DOLLAR, then wraps both in an MsrpBoundary. accept succeeds only when MsrpBoundary
 * resolves the marker to a ChunkMarker other than UNDEFINED. On rejection the stored boundary is
 * cleared, while a null input clears only the flag.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.connection.msrp.parser.internal.objects.ChunkMarker;
import com.bravelin.rcsservice.connection.msrp.parser.internal.objects.MsrpBoundary;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.IMsrpBoundary;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderValueStrategy;

import java.nio.ByteBuffer;

public class MsrpBoundaryHeaderValueStrategy implements IHeaderValueStrategy {
	public static final IHeaderValueStrategy inst = new MsrpBoundaryHeaderValueStrategy();

	private IMsrpBoundary mBoundary;
	private boolean mIsFinal = false;

	private MsrpBoundaryHeaderValueStrategy() {
	}

	@Override
	public IHeaderValueStrategy clone() {
		return new MsrpBoundaryHeaderValueStrategy();
	}

	@Override
	public boolean accept(ByteBuffer buffer) {
		if(buffer == null) {
			mIsFinal = false;
			return false;
		}

		ByteBuffer 	bb 					= buffer.asReadOnlyBuffer();
		int 		markerLength 		= MsrpConstants.DOLLAR.capacity();

		if (bb.capacity() < markerLength) {
			mIsFinal 				= false;
			mBoundary 				= null;
			return false;
		}

		// boundary
		bb.limit(bb.capacity() - markerLength);   // discard the trailing chunk marker
		// From position 0, a 9-byte value with a 1-byte marker yields 8 boundary bytes.
		ByteBuffer 	boundaryBuffer 		= ByteBuffer.allocate(bb.remaining());
		boundaryBuffer.put(bb);
		boundaryBuffer.rewind();

		// marker
		ByteBuffer 	markerBuffer 		= ByteBuffer.allocate(markerLength);
		// After the first copy the position sits at the marker start, so raising the limit to
		// capacity leaves exactly markerLength bytes for the marker buffer.
		bb.limit(bb.capacity());
		markerBuffer.put(bb);
		markerBuffer.rewind();

		mBoundary = new MsrpBoundary(boundaryBuffer, markerBuffer);
		ChunkMarker chunkMarker = mBoundary.getChunkMarker();

		if (chunkMarker == ChunkMarker.UNDEFINED) {
			mIsFinal 				= false;
			mBoundary 				= null;
			return false;
		}

		mIsFinal = true;
		return true;
	}

	@Override
	public ByteBuffer getValueText() {
		return mBoundary != null ? mBoundary.getBoundaryValueText() : null;
	}

	@Override
	public Object getValue() {
		return mBoundary;
	}

	@Override
	public boolean isFinal() {
		return mIsFinal;
	}
}
