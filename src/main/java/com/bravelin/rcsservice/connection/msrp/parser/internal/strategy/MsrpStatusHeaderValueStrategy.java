/*
 * Resolves a status code value to an MsrpStatusCode during accept, rejecting input that
 * fromCodeBytes maps to INVALID. getValueText returns the matched constant's own code bytes, not
 * the input bytes.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.connection.msrp.parser.internal.matcher.CaseSensitiveMatcher;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common.MsrpStatusCode;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.matcher.ITextMatcher;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderValueStrategy;

import java.nio.ByteBuffer;

public class MsrpStatusHeaderValueStrategy implements IHeaderValueStrategy {
	public static final IHeaderValueStrategy inst = new MsrpStatusHeaderValueStrategy();

	private MsrpStatusCode	mMsrpResponse;
	private boolean			mIsFinal;

	private MsrpStatusHeaderValueStrategy() {
	}

	@Override
	public IHeaderValueStrategy clone() {
		return new MsrpStatusHeaderValueStrategy();
	}

	@Override
	public boolean accept(ByteBuffer buffer) {
		// A null input clears only the flag and keeps any code from an earlier accept.
		if(buffer == null) {
			mIsFinal = false;
			return false;
		}

		ByteBuffer bb 		= buffer.asReadOnlyBuffer();
		// Rewinding the read-only copy lets matching start at index 0 without moving the caller's
		// buffer.
		bb.rewind();

		mMsrpResponse = fromCodeBytes(bb);

		if(mMsrpResponse == MsrpStatusCode.INVALID){
			mMsrpResponse = null;
			mIsFinal = false;
			return false;
		}

		mIsFinal = true;
		return true;
	}

	@Override
	public ByteBuffer getValueText() {
		return mMsrpResponse != null ? mMsrpResponse.getCodeBytes() : null;
	}

	@Override
	public Object getValue() {
		return mMsrpResponse;
	}

	@Override
	public boolean isFinal() {
		return mIsFinal;
	}

	/* package */
	static MsrpStatusCode fromCodeBytes(ByteBuffer buffer) {
		ITextMatcher matcher 		= CaseSensitiveMatcher.inst;
		MsrpStatusCode statusCode 	= MsrpStatusCode.INVALID;

		// Constants are tried in declaration order, and the first one the case-sensitive matcher
		// accepts wins, so order decides the result when several could match; with no match
		// INVALID is returned.
		for(MsrpStatusCode probeStatusCode : MsrpStatusCode.values()) {
			if(matcher.match(probeStatusCode.getCodeBytes(), buffer)){
				statusCode = probeStatusCode;
				break;
			}
		}

		return statusCode;
	}
}
