/*
 * Splits an MSRP start line on spaces and exposes the transaction id as the value text, with the
 * third field as one attribute name paired with a null value. accept stores the split and passes
 * only when the first three fields exist. The getters read that array directly, so they must
 * follow a successful accept.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.connection.msrp.MsrpUtil;
import com.bravelin.rcsservice.connection.msrp.parser.common.ByteBufferUtil;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderExtractFieldsStrategy;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MsrpExtractFieldsStrategy implements IHeaderExtractFieldsStrategy {
    public static final IHeaderExtractFieldsStrategy inst = new MsrpExtractFieldsStrategy();

	/**
	 * Four, one per Elements constant; it is passed to the split as the field count and bounds the
	 * null check.
	 */
	private static final int ELEMENTS_NUMBER = Elements.values().length;

	public enum Elements {
		/**
		 * 	Example:
		 * 		MSRP d93kswow SEND
		 * 		-----  ------  ----
		 * 		 ^       ^       ^
		 *		 |       |       |
		 *		 0       1       2
		 */

		HEADER_NAME,
		TRANSACTION_ID,
		TYPE_OR_STATUS_CODE,
		EXTRAS
	}

	private MsrpExtractFieldsStrategy() {}

	private ByteBuffer[]		mMsrpExtractSplitElements = null;

	@Override
	public IHeaderExtractFieldsStrategy clone() {
		return new MsrpExtractFieldsStrategy();
	}

	@Override
	public boolean accept(ByteBuffer buffer) {
		if(buffer == null) {
			return false;
		}

		ByteBufferUtil bbu = new ByteBufferUtil();
		mMsrpExtractSplitElements = bbu.split(buffer, new MsrpUtil().aList(" "), ELEMENTS_NUMBER);

		return checkElements();
	}

	@Override
	public List getValueTexts() {
		return new MsrpUtil().aList(mMsrpExtractSplitElements[Elements.TRANSACTION_ID.ordinal()]);
	}

	@Override
	public List getAttributeNameTexts() {
		return  mMsrpExtractSplitElements[Elements.TYPE_OR_STATUS_CODE.ordinal()] == null ?
				new MsrpUtil().aList(Collections.EMPTY_LIST) :
				new MsrpUtil().aList(new MsrpUtil().aList(mMsrpExtractSplitElements[Elements.TYPE_OR_STATUS_CODE.ordinal()]));
	}

	@Override
	public List getAttributeValueTexts() {
		return mMsrpExtractSplitElements[Elements.TYPE_OR_STATUS_CODE.ordinal()] == null ?
				new MsrpUtil().aList(Collections.EMPTY_LIST) :
				new MsrpUtil().aList(new ArrayList(1){{add(null);}});
	}

	// the trailing EXTRAS element is optional
	private boolean checkElements() {
		// Checks indices 0 to 2: "MSRP d93kswow SEND" passes with EXTRAS null, while "MSRP
		// d93kswow" fails on the missing third field.
		for(int i= 0;i < ELEMENTS_NUMBER - 1;  ++i) {
			if(mMsrpExtractSplitElements[i] == null)
				return false;
		}

		return true;
	}
}
