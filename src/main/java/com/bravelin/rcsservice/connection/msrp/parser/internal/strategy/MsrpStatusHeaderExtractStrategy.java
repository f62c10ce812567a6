/*
 * Splits a Status header line on spaces, checks it, and exposes the status code as the only value
 * text, with the attribute name and value lists built from empty lists. accept stores the split
 * array even when the check fails, so getters called after a rejected accept still build their
 * lists from that split. While the array is null, as before the first non-null accept, the getters
 * return Collections.EMPTY_LIST.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.connection.msrp.MsrpUtil;
import com.bravelin.rcsservice.connection.msrp.parser.common.ByteBufferUtil;
import com.bravelin.rcsservice.connection.msrp.parser.internal.matcher.CaseSensitiveMatcher;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderExtractFieldsStrategy;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * Splits a Status header into four fields. The first three are required, and the namespace must match
 * HDR_STATUS_NAMESPACE exactly.
 */
public class MsrpStatusHeaderExtractStrategy implements IHeaderExtractFieldsStrategy {
	public static final IHeaderExtractFieldsStrategy inst = new MsrpStatusHeaderExtractStrategy();

	private MsrpStatusHeaderExtractStrategy(){}

	/**
	 * Four, one per Elements constant, passed to the split as the field count.
	 */
	private static final int ELEMENTS_NUMBER = Elements.values().length;

	public enum Elements {
		/**
		 * 	Example:
		 * 		Status: 000 200 OK (SUCCESS)
		 *		------ --- --- -----------
		 *		  ^    ^   ^      ^
		 *		  |    |   |      |
		 *        0    1   2      3
		 */
		HEADER_NAME,
		NAMESPACE,
		STATUS_CODE,
		COMMENT
	}

	private ByteBuffer[]		mMsrpStatusHeaderSplitElements = null;

	@Override
	public IHeaderExtractFieldsStrategy clone(){
		return new MsrpStatusHeaderExtractStrategy();
	}

	@Override
	public boolean accept(ByteBuffer buffer) {
		if(buffer == null) {
			return false;
		}

		ByteBufferUtil bbu = new ByteBufferUtil();
		// With "Status: 000 200" the COMMENT field is absent, and acceptance then depends only on
		// the namespace test.
		mMsrpStatusHeaderSplitElements = bbu.split(buffer, new MsrpUtil().aList(" "), ELEMENTS_NUMBER);

		return checkElements();
	}

	@Override
	public List getValueTexts() {
		return mMsrpStatusHeaderSplitElements == null ? Collections.EMPTY_LIST :
				new MsrpUtil().aList(mMsrpStatusHeaderSplitElements[Elements.STATUS_CODE.ordinal()]);
	}

	@Override
	public List getAttributeNameTexts() {
		return mMsrpStatusHeaderSplitElements == null ? Collections.EMPTY_LIST :
				new MsrpUtil().aList(Collections.EMPTY_LIST);
	}

	@Override
	public List getAttributeValueTexts() {
		return mMsrpStatusHeaderSplitElements == null ? Collections.EMPTY_LIST:
				new MsrpUtil().aList(Collections.EMPTY_LIST);
	}

	private boolean checkElements() {
		// The trailing COMMENT field is optional here.
		for(int i= 0;i < Elements.COMMENT.ordinal();  ++i) {
			if(mMsrpStatusHeaderSplitElements[i] == null)
				return false;
		}

		// Runs only after the null checks, so the namespace field it reads is never null; a
		// namespace differing in case or bytes from HDR_STATUS_NAMESPACE rejects the line.
		return namespaceMatcher();
	}

	private boolean namespaceMatcher() {
		return CaseSensitiveMatcher.inst.match(mMsrpStatusHeaderSplitElements[Elements.NAMESPACE.ordinal()],
				MsrpConstants.HDR_STATUS_NAMESPACE);
	}
}
