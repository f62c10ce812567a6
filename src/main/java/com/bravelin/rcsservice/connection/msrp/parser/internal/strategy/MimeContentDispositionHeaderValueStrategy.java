/*
 * Maps a Content-Disposition value to a ContentDisposition constant during accept, rejecting text
 * that fromString reports as INVALID_DISPOSITION. getValueText returns the constant's own bytes,
 * not the input bytes.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.datamodels.types.chat.ContentDisposition;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderValueStrategy;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;

public class MimeContentDispositionHeaderValueStrategy implements IHeaderValueStrategy {
	public static final IHeaderValueStrategy inst 	= new MimeContentDispositionHeaderValueStrategy();

	private ContentDisposition mContentDisposition;
	private boolean mIsFinal 			= false;

	private MimeContentDispositionHeaderValueStrategy() {
	}

	@Override
	public IHeaderValueStrategy clone() {
		return new MimeContentDispositionHeaderValueStrategy();
	}

	@Override
	public boolean accept(ByteBuffer buffer) {
		// A null input clears only the flag; a disposition from an earlier accept stays in place.
		if(buffer == null) {
			mIsFinal = false;
			return false;
		}

		ByteBuffer bb = buffer.asReadOnlyBuffer();
		// Rewinding the copy makes decoding start at index 0 whatever the caller's position,
		// without moving the caller's buffer.
		bb.rewind();

		mContentDisposition = ContentDisposition.fromString(StringUtil.u8bToStr(bb));
		if(mContentDisposition == ContentDisposition.INVALID_DISPOSITION){
			// Cleared so that getValue and getValueText return null after a rejected value.
			mContentDisposition = null;
			mIsFinal = false;
			return false;
		}

		mIsFinal = true;
		return true;
	}

	@Override
	public ByteBuffer getValueText() {
		return mContentDisposition != null ? mContentDisposition.getBytes() : null;
	}

	@Override
	public Object getValue() {
		return mContentDisposition;
	}

	@Override
	public boolean isFinal() {
		return mIsFinal;
	}
}
