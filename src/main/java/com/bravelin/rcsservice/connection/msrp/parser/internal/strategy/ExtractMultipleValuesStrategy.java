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
 * Extract values from a header which contains multiple values.
 * e.g. Content-Type
 */
public class ExtractMultipleValuesStrategy implements IHeaderExtractFieldsStrategy {

    /**
     * Shared instance of this strategy.
     */
    public static final IHeaderExtractFieldsStrategy inst = new ExtractMultipleValuesStrategy();

    /**
     * The three lists run in parallel: entry i of mAttributeNames and of mAttributeValues holds
     * the attribute lists of the value at index i of mValueTexts.
     */
    private List mValueTexts = new ArrayList();
    private List mAttributeNames = new ArrayList();
    private List mAttributeValues = new ArrayList();

    private ExtractMultipleValuesStrategy() {}

    /**
     * Extract values from a header which contains multiple values.
     * e.g. Content-Type
     * @param buffer ByteBuffer which has a header e.g. "Content-Type: hoge/foo; fuga=bar; fuga2=bar2 fuga3=bar3; hoge1/foo1; fuga1=bar1"
     * @return True if the header is validated and accepted
     */
    @Override
    public boolean accept(ByteBuffer buffer) {

        if (buffer == null) {
            return false;
        }

        ByteBufferUtil byteBufferUtil = new ByteBufferUtil(); // split the header name from the value at ": "
        ByteBuffer[] splitBuffers = byteBufferUtil.split(buffer, new MsrpUtil().aList(": "), Fields.values().length);

        // Only a split into exactly Fields.values().length parts is accepted; anything else is
        // rejected before any list is touched.
        if (splitBuffers.length != Fields.values().length) {
            return false;
        }

        ByteBuffer[] valueParts = byteBufferUtil.split(splitBuffers[Fields.VALUE.ordinal()], new MsrpUtil().aList(";")); // e.g. "hoge/foo ", " fuga1=bar1", " fuga2=bar2", ""

        List attNamesContainer = null;
        List attValuesContainer = null;

        // Segments are stored untrimmed. For the value "a/b; x=1; c/d" the texts are "a/b " and "
        // c/d", the names are [[" x"], []] and the attribute values are [["1"], []].
        for (ByteBuffer buf : valueParts) {

            // A segment without '=' starts a new value. Fresh name and value lists are opened for
            // it, so later attributes attach to this value.
            if (byteBufferUtil.findDelimiterPosition(buf, "=") == -1) { // e.g. "hoge/foo "
                this.mValueTexts.add(buf);
                attNamesContainer = new ArrayList<>(); // List of Attribute Names
                this.mAttributeNames.add(attNamesContainer);
                attValuesContainer = new ArrayList<>();
                this.mAttributeValues.add(attValuesContainer);
                continue;
            }

            if (attNamesContainer == null) {
                //Does not have a value preceding the attributes.
                reset();
                return false;
            }

            // Each attribute must split into exactly Attribute.values().length parts. Otherwise
            // the whole header is rejected and the partial results are dropped.
            ByteBuffer[] attributeParts = byteBufferUtil.split(buf, new MsrpUtil().aList("="), Attribute.values().length); // e.g. " fuga1", "bar1"

            if (attributeParts.length != Attribute.values().length) {
                reset();
                return false;
            }

            attNamesContainer.add(attributeParts[Attribute.NAME.ordinal()]);
            attValuesContainer.add(attributeParts[Attribute.VALUE.ordinal()]);
        }

        return true;
    }

    /**
     * Sets empty list to name and value containers
     */
    private void reset() {
        // After a rejection all three getters return empty lists instead of partly filled ones.
        this.mValueTexts = Collections.EMPTY_LIST;
        this.mAttributeNames = Collections.EMPTY_LIST;
        this.mAttributeValues = Collections.EMPTY_LIST;
    }

    /**
     * Get a list which contains list of value as ByteBuffer values
     * @return List which contains ByteBuffer values of extracted values from the header
     */
    @Override
    public List getValueTexts() {
        return this.mValueTexts;
    }

    /**
     * Get a list which contains list of value's attribute names as ByteBuffer values
     * @return List which contains ByteBuffer values of extracted value's attribute names from the header
     */
    @Override
    public List getAttributeNameTexts() {
        return this.mAttributeNames;
    }

    /**
     * Get a list which contains list of value's attribute values as ByteBuffer values
     * @return List which contains ByteBuffer values of extracted value's attribute values from the header
     */
    @Override
    public List getAttributeValueTexts() {
        return this.mAttributeValues;
    }

    @Override
    public IHeaderExtractFieldsStrategy clone() {
        return new ExtractMultipleValuesStrategy();
    }
}
