package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.connection.msrp.MsrpUtil;
import com.bravelin.rcsservice.connection.msrp.parser.common.ByteBufferUtil;
import com.bravelin.rcsservice.connection.msrp.parser.internal.objects.Attribute;
import com.bravelin.rcsservice.connection.msrp.parser.internal.objects.Fields;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderExtractFieldsStrategy;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Extract value from a header which contains one value.
 * e.g. Head Header, Final Header
 */
public class ExtractOneValueStrategy implements IHeaderExtractFieldsStrategy {

    /**
     * Shared instance of this strategy.
     */
    public static final IHeaderExtractFieldsStrategy inst = new ExtractOneValueStrategy();

    /**
     * The attribute lists stay null when the header has no attributes; the getters then return a
     * list holding one empty list.
     */
    private ByteBuffer mValue = null;
    private List mAttributeNameText = null;
    private List mAttributeValueText = null;

    private ExtractOneValueStrategy() {}


    /**
     * Extract values from a header which contains only one value.
     * e.g. Head Header
     * Format: "headerName: value; attributeName1=attributeValue1; attributeName2=attributeValue2" or "headerName: value"
     * @param buffer ByteBuffer which has a header e.g. "Head Header: hoge/foo; fuga1=bar1; fuga2=bar2" or "Head Header: hoge/foo"
     * @return True if the header is validated and accepted
     */
    @Override
    public boolean accept(ByteBuffer buffer) {

        if (buffer == null) {
            return false;
        }

        ByteBufferUtil byteBufferUtil = new ByteBufferUtil();
        ByteBuffer[] splitBuffers = byteBufferUtil.split(buffer, new MsrpUtil().aList(": "), 2); // [0]headName [1]Header value " hoge/foo; fuga1=bar1; fuga2=bar2"

        // A header that does not split into exactly two parts is rejected before any field is set.
        if (splitBuffers.length != 2) {
            return false;
        }

        ByteBuffer[] valueParts = byteBufferUtil.split(splitBuffers[1], new MsrpUtil().aList(";")); // header value data [0]header (e.g. "hoge/foo ") [1+]attribute data (e.g. " fuga1=bar1", " fuga2=bar2", "")

        this.mValue = byteBufferUtil.trim(valueParts[Fields.HEADER.ordinal()], " ".getBytes()[0]); // trim ' ' spaces e.g. from "hoge/foo " to "hoge/foo"
        if(valueParts.length == 1) {//No attributes
            this.mAttributeNameText = null;
            this.mAttributeValueText = null;
            return true;
        }

        // mValue is already stored, so getValueTexts still returns it even when attribute parsing
        // fails.
        return parseAttributes(valueParts);
    }

    /**
     * parse attributes from the value data
     * @param valueParts value data [0]header (e.g. "hoge/foo ") [1+]attribute data (e.g. " fuga1=bar1", " fuga2=bar2", "")
     * @return true if it parsed successfully
     */
    private boolean parseAttributes(ByteBuffer[] valueParts) {

        // New lists on each parse, so attributes from an earlier header on this instance do not
        // carry over.
        this.mAttributeNameText = new ArrayList();
        this.mAttributeValueText = new ArrayList();

        // e.g. " fuga1=bar1", " fuga2=bar2"
        for( int ii=Fields.VALUE.ordinal(); ii < valueParts.length; ii++ ) {

            // Trimming before the '=' split keeps leading spaces out of names: " fuga1=bar1" gives
            // "fuga1". Spaces around '=' remain, so " a = b" gives "a " and " b".
            valueParts[ii] =
                    new ByteBufferUtil().trim(valueParts[ii], " ".getBytes()[0]);         // trim ' ' spaces e.g. from " fuga1=bar1" to "fuga1=bar1"

            // One bad attribute sets both lists back to null and drops every attribute of this
            // header, but mValue is kept.
            if( addAttributeListItem(valueParts[ii]) == false ) {
                this.mAttributeNameText = null;
                this.mAttributeValueText = null;
                return false;
            }
        }
        return true;
    }

    /**
     * add attribute values to attribute list
     * @param value value to add e.g. "fuga1=bar1"
     * @return true if value added successfully.
     */
    private boolean addAttributeListItem(ByteBuffer value) {
        ByteBufferUtil byteBufferUtil = new ByteBufferUtil();

        // Needs exactly Attribute.values().length parts, so a segment without '=' fails the whole
        // attribute list.
        ByteBuffer[] attributeParts = byteBufferUtil.split(value, new MsrpUtil().aList("="), Attribute.values().length); // e.g. "fuga1", "bar1"

        if (attributeParts.length != Attribute.values().length) {
            return false;
        }

        mAttributeNameText.add(attributeParts[Attribute.NAME.ordinal()]);
        mAttributeValueText.add(attributeParts[Attribute.VALUE.ordinal()]);
        return true;
    }


    /**
     * Get a list which contains list of value as ByteBuffer values
     * @return List which contains ByteBuffer values of extracted values from the header
     */
    @Override
    public List getValueTexts() {
        // Always a one-element list, because this strategy extracts a single value.
        return new MsrpUtil().aList(this.mValue);
    }

    /**
     * Get a list which contains list of value's attribute names as ByteBuffer values
     * @return List which contains ByteBuffer values of extracted value's attribute names from the header
     */
    @Override
    public List getAttributeNameTexts() {
        // Wrapped one level deeper, so the result has the same list-of-lists shape as
        // ExtractMultipleValuesStrategy: one inner list per value.
        return this.mAttributeNameText == null ? new MsrpUtil().aList(Collections.EMPTY_LIST) : new MsrpUtil().aList(this.mAttributeNameText);
    }

    /**
     * Get a list which contains list of value's attribute values as ByteBuffer values
     * @return List which contains ByteBuffer values of extracted value's attribute values from the header
     */
    @Override
    public List getAttributeValueTexts() {
        return this.mAttributeValueText == null ? new MsrpUtil().aList(Collections.EMPTY_LIST) : new MsrpUtil().aList(this.mAttributeValueText);
    }

    @Override
    public IHeaderExtractFieldsStrategy clone() {
        return new ExtractOneValueStrategy();
    }
}
