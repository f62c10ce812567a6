/*
 * Parses a byte-range header value through MsrpByteRange.parse and accepts it when parse returns a
 * non-null range. getValueText rebuilds the bytes from the parsed range's getTextValue via
 * StringUtil.u8bWrap instead of returning the input.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.connection.msrp.parser.internal.objects.MsrpByteRange;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.IMsrpByteRange;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderValueStrategy;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;

public class MsrpByteRangeHeaderValueStrategy implements IHeaderValueStrategy {
	public static final IHeaderValueStrategy inst = new MsrpByteRangeHeaderValueStrategy();

	private IMsrpByteRange	mMsrpByteRange;
	private boolean			mIsFinal;

	private MsrpByteRangeHeaderValueStrategy() {
	}

	@Override
	public IHeaderValueStrategy clone() {
		return new MsrpByteRangeHeaderValueStrategy();
	}

	@Override
	public boolean accept(ByteBuffer buffer) {
		// A null input clears only the flag and keeps any range from an earlier accept.
		if(buffer == null) {
			mIsFinal = false;
			return false;
		}

		ByteBuffer bb 		= buffer.asReadOnlyBuffer();
		// Rewinding the read-only copy hands parse the value from index 0 without moving the
		// caller's buffer.
		bb.rewind();

		mMsrpByteRange = MsrpByteRange.parse(bb);

		if(mMsrpByteRange == null){
			mIsFinal = false;
			return false;
		}

		mIsFinal = true;
		return true;
	}

	@Override
	public ByteBuffer getValueText() {
		return mMsrpByteRange != null ? StringUtil.u8bWrap(mMsrpByteRange.getTextValue()) : null;
	}

	@Override
	public Object getValue() {
		return mMsrpByteRange;
	}

	@Override
	public boolean isFinal() {
		return mIsFinal;
	}
}
