/*
 * Parses a MIME boundary header value into a MimeBoundary that records whether the value ends with
 * the HDR_MIME_BOUNDARY marker of a last part. accept drives the parse, using isLast to test the
 * tail and getMimeBoundaryText to cut it off. getValue and getValueText read the stored result,
 * and isFinal reports whether the latest accept succeeded; clone returns a new instance with empty
 * fields instead of copying them.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.connection.msrp.parser.internal.matcher.CaseSensitiveMatcher;
import com.bravelin.rcsservice.connection.msrp.parser.internal.objects.MimeBoundary;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.IMimeBoundary;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderValueStrategy;

import java.nio.ByteBuffer;

public class MimeBoundaryHeaderValueStrategy implements IHeaderValueStrategy {
	private static final int mimeBoundaryMarkerLength 	= MsrpConstants.HDR_MIME_BOUNDARY.capacity();

	public static final IHeaderValueStrategy	inst 	= new MimeBoundaryHeaderValueStrategy();

	private IMimeBoundary	mMimeBoundary;
	private boolean 		mIsFinal 		= false;

	@Override
	public IHeaderValueStrategy clone() {
		return new MimeBoundaryHeaderValueStrategy();
	}

	@Override
	public boolean accept(ByteBuffer buffer) {
		// A null input clears only the flag, so a boundary from an earlier accept stays readable
		// through getValue.
		if(buffer == null) {
			mIsFinal = false;
			return false;
		}

		ByteBuffer 	bb 		= buffer.asReadOnlyBuffer();
		boolean		isLast 	= isLast(bb);

		// Every non-null input is accepted; without the marker the read-only view is kept whole as
		// the boundary text.
		ByteBuffer value 	= (isLast ? getMimeBoundaryText(bb) : bb);
		mMimeBoundary 		= new MimeBoundary(value, isLast);
		mIsFinal 			= true;
		return true;
	}

	@Override
	public ByteBuffer getValueText() {
		return mMimeBoundary != null ? mMimeBoundary.getMimeBoundaryValueText() : null;
	}

	@Override
	public Object getValue() {
		return mMimeBoundary;
	}

	@Override
	public boolean isFinal() {
		return mIsFinal;
	}

	private boolean isLast(ByteBuffer buffer) {
		ByteBuffer	bb 		= buffer.asReadOnlyBuffer();

		//look for boundary marker at the end of MIME part
		int 		position = bb.capacity() - mimeBoundaryMarkerLength;

		// Offsets come from capacity, not limit, so the value must fill its backing buffer: 10
		// bytes with a 2-byte marker tests bytes 8 and 9, and a value shorter than the marker is
		// never last.
		if (position < 0) {
			return false;
		}

		bb.position(position);

		//copy the read only buffer wrapper so that it starts with position 0 for the matcher
		ByteBuffer tmpBuf = ByteBuffer.allocate(bb.remaining());
		tmpBuf.put(bb);
		tmpBuf.rewind();

		return CaseSensitiveMatcher.inst.match(MsrpConstants.HDR_MIME_BOUNDARY, tmpBuf);
	}

	private ByteBuffer getMimeBoundaryText(ByteBuffer buffer) {
		ByteBuffer	bb = buffer.asReadOnlyBuffer();

		//set the limit at the beginning of the boundary marker for extracting the boundary value
		bb.limit(bb.capacity() - mimeBoundaryMarkerLength);

		// With 10 bytes and a 2-byte marker, the 8 bytes before the marker are copied from the
		// view's position.
		ByteBuffer mime = ByteBuffer.allocate(bb.remaining());
		mime.put(bb);
		mime.rewind();
		return mime;
	}
}
