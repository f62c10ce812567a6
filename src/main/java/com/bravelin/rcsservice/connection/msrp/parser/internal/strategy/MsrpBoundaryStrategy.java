/*
 * Extracts the text after the HDR_BOUNDARY header prefix into a new buffer during accept and
 * returns it as the single value text. The attribute name and value lists are built from empty
 * lists, and every getter logs a debug line.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.connection.msrp.MsrpUtil;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderExtractFieldsStrategy;
import com.bravelin.rcsservice.log.SLogger;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public class MsrpBoundaryStrategy implements IHeaderExtractFieldsStrategy {
    /**
     * Log tag passed to SLogger.dbg by the three getters.
     */
    static final String TAG = "[CONN][PRSR]";
	public static final IHeaderExtractFieldsStrategy inst = new MsrpBoundaryStrategy();

	private MsrpBoundaryStrategy(){}

	private ByteBuffer mMsrpByteBuffer = null;

	@Override
	public IHeaderExtractFieldsStrategy clone(){
		return new MsrpBoundaryStrategy();
	}

	@Override
	public boolean accept(ByteBuffer buffer) {
		if(buffer == null) {
			return false;
		}

		// Only the prefix length is used and its bytes are not checked; input exactly that long
		// gives an empty value.
		int position = MsrpConstants.HDR_BOUNDARY.capacity();
		ByteBuffer bb = buffer.asReadOnlyBuffer();
		if (bb.capacity() < position) {
			return false;
		}
		// Taking the limit from capacity copies up to the end of the backing buffer, for example
		// bytes 6 to 29 of a 30-byte buffer with a 6-byte prefix.
		bb.limit(bb.capacity());
		bb.position(position);
		mMsrpByteBuffer	= ByteBuffer.allocate(bb.remaining());
		mMsrpByteBuffer.put(bb);
		mMsrpByteBuffer.rewind();

		return true;
	}

	@Override
	public List getValueTexts() {
		SLogger.dbg(TAG, -1, "MsrpBoundaryStrategy getValueTexts");
		return new MsrpUtil().aList(mMsrpByteBuffer);
	}

	@Override
	public List getAttributeNameTexts() {
		SLogger.dbg(TAG, -1, "MsrpBoundaryStrategy getAttributeNameTexts");
		return new MsrpUtil().aList(Collections.EMPTY_LIST);
	}

	@Override
	public List getAttributeValueTexts() {
		SLogger.dbg(TAG, -1, "MsrpBoundaryStrategy getAttributeValueTexts");
		return new MsrpUtil().aList(Collections.EMPTY_LIST);
	}
}
