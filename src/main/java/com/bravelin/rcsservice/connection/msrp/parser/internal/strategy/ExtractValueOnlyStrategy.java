package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.connection.msrp.MsrpUtil;
import com.bravelin.rcsservice.connection.msrp.parser.common.ByteBufferUtil;
import com.bravelin.rcsservice.connection.msrp.parser.internal.objects.Fields;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderExtractFieldsStrategy;
import com.bravelin.rcsservice.log.SLogger;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * Extract the whole value of a header without parsing attributes.
 */
public class ExtractValueOnlyStrategy implements IHeaderExtractFieldsStrategy {
    static final String TAG = "[CONN][PRSR]";

    /**
     * Shared instance of this strategy.
     */
    public static final IHeaderExtractFieldsStrategy inst = new ExtractValueOnlyStrategy();

    /**
     * Holds the ": " split of the last header given to accept. It stays null until accept first
     * receives a non-null buffer.
     */
    private ByteBuffer[] mExtractValueOnlyStrategySplitElements = null;

    private ExtractValueOnlyStrategy() {}

    /**
     * Split a header into its name and value.
     * @param buffer ByteBuffer which has a header e.g. "Content-Type: hoge/foo; fuga=bar"
     * @return True if the header is validated and accepted
     */
    @Override
    public boolean accept(ByteBuffer buffer) {
        if( buffer == null ) {
            return false;
        }

        ByteBufferUtil byteBufferUtil = new ByteBufferUtil(); // split the header name from the value at ": "
        // The value part is kept whole: ';' and '=' inside it are not split out.
        this.mExtractValueOnlyStrategySplitElements = byteBufferUtil.split(buffer, new MsrpUtil().aList(": "), Fields.values().length);

        // Acceptance rests only on checkElements finding no null element.
        return checkElements();
    }

    /**
     * Get a list which contains list of value as ByteBuffer values
     * @return List which contains ByteBuffer values of extracted values from the header
     */
    @Override
    public List getValueTexts() {
        SLogger.dbg(TAG, -1, "ExtractValueOnlyStrategy getValueTexts");
        // Precondition: accept must first have run with a non-null buffer. Otherwise the split
        // array is null and this throws NullPointerException.
        return new MsrpUtil().aList(this.mExtractValueOnlyStrategySplitElements[Fields.VALUE.ordinal()]);
    }

    /**
     * Get a list which contains list of value's attribute names as ByteBuffer values
     * @return List which contains ByteBuffer values of extracted value's attribute names from the header
     */
    @Override
    public List getAttributeNameTexts() {
        SLogger.dbg(TAG, -1, "ExtractValueOnlyStrategy getAttributeNameTexts");
        // Attributes are never extracted. A single empty list matches the single value returned by
        // getValueTexts.
        return new MsrpUtil().aList(Collections.EMPTY_LIST);
    }

    /**
     * Get a list which contains list of value's attribute values as ByteBuffer values
     * @return List which contains ByteBuffer values of extracted value's attribute values from the header
     */
    @Override
    public List getAttributeValueTexts() {
        SLogger.dbg(TAG, -1, "ExtractValueOnlyStrategy getAttributeValueTexts");
        return new MsrpUtil().aList(Collections.EMPTY_LIST);
    }

    /**
     * @return ExtractValueOnlyStrategy object
     */
    @Override
    public IHeaderExtractFieldsStrategy clone() {
        return new ExtractValueOnlyStrategy();
    }

    /**
     * @return true if all the elements from the header are valid
     */
    private boolean checkElements() {
        for (int ii = 0; ii < Fields.values().length; ii++) {
            // Stops at the first null element and rejects the header.
            if (mExtractValueOnlyStrategySplitElements[ii] == null) {
                return false;
            }
        }
        return true;
    }
}
