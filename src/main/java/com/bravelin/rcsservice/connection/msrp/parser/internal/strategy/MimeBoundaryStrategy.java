/*
 * Extracts the text after the HDR_MIME_BOUNDARY header prefix into a new buffer during accept and
 * returns it as the single value text, while the attribute name and value lists are built from
 * empty lists.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.connection.msrp.MsrpUtil;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderExtractFieldsStrategy;
import com.bravelin.rcsservice.log.SLogger;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public class MimeBoundaryStrategy implements IHeaderExtractFieldsStrategy {
	public static final IHeaderExtractFieldsStrategy inst = new MimeBoundaryStrategy();

	private MimeBoundaryStrategy(){}

	/**
	 * Null until accept succeeds; each successful accept replaces it.
	 */
	private ByteBuffer mMimeByteBuffer = null;

	@Override
	public IHeaderExtractFieldsStrategy clone(){
		return new MimeBoundaryStrategy();
	}

	@Override
	public boolean accept(ByteBuffer buffer) {
		if(buffer == null) {
			return false;
		}

		// The prefix is dropped by length alone and its bytes are not compared; input exactly as
		// long as the prefix yields an empty value.
		int position = MsrpConstants.HDR_MIME_BOUNDARY.capacity();
		ByteBuffer bb = buffer.asReadOnlyBuffer();
		if (bb.capacity() < position) {
			return false;
		}
		// Limit and position come from capacity, so for a 20-byte buffer and a 5-byte prefix bytes
		// 5 to 19 are copied whatever the caller's limit.
		bb.limit(bb.capacity());
		bb.position(position);
		mMimeByteBuffer = ByteBuffer.allocate(bb.remaining());
		mMimeByteBuffer.put(bb);
		mMimeByteBuffer.rewind();

		return true;
	}

	@Override
	public List getValueTexts() {
		SLogger.dbg("", -1, "MimeBoundaryStrategy getValueTexts");
		return new MsrpUtil().aList(mMimeByteBuffer);
	}

	@Override
	public List getAttributeNameTexts() {
		SLogger.dbg("", -1, "MimeBoundaryStrategy getAttributeNameTexts");
		return new MsrpUtil().aList(Collections.EMPTY_LIST);
	}

	@Override
	public List getAttributeValueTexts() {
		SLogger.dbg("", -1, "MimeBoundaryStrategy getAttributeValueTexts");
		return new MsrpUtil().aList(Collections.EMPTY_LIST);
	}
}
