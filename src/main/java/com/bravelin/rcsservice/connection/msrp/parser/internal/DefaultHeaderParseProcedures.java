/*
 * Parses one header line from a byte channel according to a HeaderConfig and stores the result in
 * a PacketContainer. runSingleHeaderConfig runs the steps in order: the name matcher checks the
 * channel, the extract-header strategy pulls out the line, and the config's extractFieldsStrategy
 * splits it; only then is a Header created and filled with values and attributes. The fields
 * strategy carries state between steps, because extractHeaderValues and extractAttributes read
 * what its accept call stored, so extractFields must run first on the same config. Each value or
 * attribute text goes through a chain of value strategies, and the last one that accepts supplies
 * the final text and typed value.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal;

import com.bravelin.rcsservice.connection.msrp.parser.common.Header;
import com.bravelin.rcsservice.connection.msrp.parser.common.PacketContainer;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.IHeaderParseProcedures;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderValueStrategy;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DefaultHeaderParseProcedures implements IHeaderParseProcedures {
    private static final String TAG = "[CONN][PRSR]";
    /**
     * Slot index, used only to tag log output.
     */
    private final int mSlotId;

    public DefaultHeaderParseProcedures(int slotId) {
        mSlotId = slotId;
    }

    /**
     * Returns false at the first failed step, before anything is added to the container. Once
     * addNew has run, the Header stays in the container and true is returned, since the value and
     * attribute steps report no failure.
     */
    @Override
    public boolean runSingleHeaderConfig(PacketContainer container,
                                         HeaderConfig headerConfig,
                                         SeekableByteChannel chan)
    {
        if (!matchName(headerConfig, chan)) {
            return false;
        }

        ByteBuffer headerText = extractHeader(headerConfig, chan);
        if (headerText == null) {
            return false;
        }

        if (!extractFields(headerConfig, headerText)) {
            return false;
        }

        // The Header is created only after the fields strategy has accepted the line, so the next
        // two calls read fields produced from this very line.
        Header header = container.addNew(headerConfig);

        // extract headerValue using valueStrategies.
        extractHeaderValues(header, headerConfig);

        // extract attribute value using valueStrategies
        extractAttributes(header, headerConfig);

        SLogger.dbg(TAG, mSlotId, "parsed header: " + header);
        return true;
    }

    @Override
    public boolean matchName(HeaderConfig headerConfig, SeekableByteChannel sb) {
        // The whole decision, including any movement of the channel, is left to the config's own
        // matcher.
        return headerConfig.nameMatcher.match(headerConfig.nameWithNamespace(), sb);
    }

    /**
     * Extract full line from channel and return as ByteBuffer.
     * @return ByteBuffer containing full line, null in case of failure.
     */
    @Override
    public ByteBuffer extractHeader(HeaderConfig headerConfig, SeekableByteChannel chan) {
        SLogger.dbg(TAG, mSlotId, "extractHeader");

        ByteBuffer buffer = headerConfig.extractHeaderStrategy.getHeader(chan);
        if (buffer == null) {
            SLogger.dbg(TAG, mSlotId, "extractHeader failed!");
            return null;
        }

        SLogger.dbg(TAG, mSlotId, "extractHeader: OK, line: " + StringUtil.u8bToStr(buffer));
        return buffer;
    }

    /**
     * Extract all fields by applying extractFieldsStrategy into the lineBuffer passed as parameter.
     *
     * @param headerConfig config
     * @param lineBuffer buffer containing a header line
     * @return true in success, false otherwise.
     */
    @Override
    public boolean extractFields(HeaderConfig headerConfig, ByteBuffer lineBuffer) {
        SLogger.dbg(TAG, mSlotId, "extractFields");

        // accept keeps its results in the strategy itself. A true result is what gives
        // getValueTexts, getAttributeNameTexts and getAttributeValueTexts meaning for the later
        // steps.
        if (!headerConfig.extractFieldsStrategy.accept(lineBuffer)) {
            SLogger.dbg(TAG, mSlotId, "extractFieldsStrategy failed!");
            return false;
        }

        SLogger.dbg(TAG, mSlotId, "extracted fields: " +
                headerConfig.extractFieldsStrategy.describeContents());

        return true;
    }

    /**
     * Extracts all non-attribute values belonging to a certain Header.
     */
    @Override
    public void extractHeaderValues(Header header, HeaderConfig headerConfig) {
        SLogger.dbg(TAG, mSlotId, "extractHeaderValue");
        // This list comes from the strategy that accepted this line in extractFields, and its
        // order becomes the index order of header.values and header.valueTexts.
        List<ByteBuffer> valueTexts = headerConfig.extractFieldsStrategy.getValueTexts();

        if (valueTexts.isEmpty()) {
            SLogger.dbg(TAG, mSlotId, "valueTexts is empty - no need to run value strategies");
            return;
        }

        for (ByteBuffer valueText: valueTexts) {

            if (valueText == null) {
                SLogger.dbg(TAG, mSlotId, "valueTexts is null - no need to run value strategies");
                // valueText can be null in very specific scenarios, i.e. some attribute name
                // might be present but its value might be missing. In this case null entry will
                // added to valueTexts and valueStrategies would fail when trying to run on null.
                header.valueTexts.add(null);
                // Both lists still get an entry, so their positions stay aligned with the
                // extractor's value list and with the per-index attribute maps.
                header.values.add(null);
                continue;
            }

            // If no strategy accepts, the raw text is kept and the value is its string form from
            // StringUtil.u8bToStr.
            Object value = StringUtil.u8bToStr(valueText);

            IHeaderValueStrategy valueStrategy =
                    runValueStrategies(headerConfig.valueStrategies, valueText);

            // A non-null result replaces both the text and the value with the output of the last
            // strategy that accepted.
            if (valueStrategy != null) {
                valueText = valueStrategy.getValueText();
                value = valueStrategy.getValue();
            }

            SLogger.dbg(TAG, mSlotId, "adding to Header " + value);
            header.valueTexts.add(valueText);
            header.values.add(value);
        }
    }

    /**
     * Runs value strategies which are maching valueText pattern over ValueText.
     */
    private IHeaderValueStrategy runValueStrategies(List<IHeaderValueStrategy> valueStrategies,
                                                    ByteBuffer valueText)
    {
        // Strategies run as a chain, and each one sees the valueText left by the previous one.
        // Example: with strategies A, B and C where C rejects, B's text and value are used. If A
        // rejects, or the list is empty, null is returned and the caller keeps the raw text.
        IHeaderValueStrategy valueStrategy = null;
        for (IHeaderValueStrategy strategy : valueStrategies) {
            SLogger.dbg(TAG, mSlotId,
                    "runValueStrategies, running value strategy " + strategy);

            if (!strategy.accept(valueText)) {
                SLogger.dbg(TAG, mSlotId, "runValueStrategies, valueStrategy failed for " +
                        "valueText " + StringUtil.u8bToStr(valueText));
                // The loop stops at the first rejection, so later strategies are never tried, even
                // if they would accept the original text.
                return valueStrategy;
            }

            valueText = strategy.getValueText();
            SLogger.dbg(TAG, mSlotId, "runValueStrategies, valueText: " +
                    StringUtil.u8bToStr(valueText));

            valueStrategy = strategy;
        }

        return valueStrategy;
    }

    @Override
    public void extractAttributes(Header header, HeaderConfig headerConfig) {
        SLogger.dbg(TAG, mSlotId, "extractAttributes");

        // The two outer lists are parallel: index idx holds the names and values for the same
        // header value. The inner lists pair names with values by position, so valColl needs
        // matching sizes at every index.
        List<List<ByteBuffer>> attrColl = headerConfig.extractFieldsStrategy.getAttributeNameTexts();
        List<List<ByteBuffer>> valColl = headerConfig.extractFieldsStrategy.getAttributeValueTexts();

        for (int idx = 0; idx < attrColl.size(); idx++) {
            List<ByteBuffer> keyHeaders = attrColl.get(idx);
            List<ByteBuffer> valHeaders = valColl.get(idx);

            if (keyHeaders.isEmpty()) {
                SLogger.dbg(TAG, mSlotId, "no attributes");
                // Empty maps are still added so that attributeValues.get(i) stays aligned with
                // value i.
                header.attributeValues.add(Collections.emptyMap());
                header.attributeValueTexts.add(Collections.emptyMap());
                continue;
            }

            // The keys are ByteBuffers, which hash and compare by their remaining bytes, so later
            // lookups such as MsrpConstants.ATTR_BOUNDARY work by content. A repeated attribute
            // name overwrites the earlier entry, so the last one wins.
            Map<ByteBuffer, ByteBuffer> attrValueTexts = new HashMap<>();
            Map<ByteBuffer, Object> attrValues = new HashMap<>();

            for (int jdx = 0; jdx < keyHeaders.size(); jdx++) {
                extractAttributeValue(attrValueTexts,
                                      attrValues,
                                      headerConfig,
                                      keyHeaders.get(jdx),
                                      valHeaders.get(jdx));
            }

            SLogger.dbg(TAG, mSlotId,
                    "adding attributes to Header " + StringUtil.mapU8bOToStr(attrValues));

            // Both maps are wrapped as read-only, so readers of the Header cannot change the
            // parsed attributes.
            header.attributeValueTexts.add(Collections.unmodifiableMap(attrValueTexts));
            header.attributeValues.add(Collections.unmodifiableMap(attrValues));
        }
    }

    private void extractAttributeValue(Map<ByteBuffer, ByteBuffer> attrValueTexts,
                                       Map<ByteBuffer, Object> attrValues,
                                       HeaderConfig headerConfig,
                                       ByteBuffer attributeName,
                                       ByteBuffer attributeValueText)
    {
        SLogger.dbg(TAG, mSlotId, "extractAttributeValue " + StringUtil.u8bToStr(attributeName) +
                " valueText " + StringUtil.u8bToStr(attributeValueText));

        if (attributeValueText == null) {
            // valueText can be null in very specific scenarios, i.e. some attribute name
            // might be present but its value might be missing. In this case null entry will
            // added to valueTexts and valueStrategies would fail when trying to run on null.
            SLogger.dbg(TAG, mSlotId,
                    "valueText is null - no need to run value strategies");

            // The name is still recorded, with a null value, so containsKey is true while get
            // returns null.
            attrValueTexts.put(attributeName, null);
            attrValues.put(attributeName, null);
            return;
        }

        // The config lookup happens only for non-null values. A null config means the value stays
        // as plain text.
        AttributeConfig attrConfig = findAttributeConfig(headerConfig.attributes, attributeName);
        runAttributeValueStrategy(attrValueTexts, attrValues, attrConfig, attributeName, attributeValueText);
    }

    private AttributeConfig findAttributeConfig(List<AttributeConfig> attributes,
                                                ByteBuffer attrName)
    {
        // The first config in list order whose matcher accepts the name wins; null is returned
        // when none matches.
        for (AttributeConfig attr: attributes) {
            ByteBuffer attrMatch = attr.name;
            if (attr.matcher.match(attrMatch, attrName)) {
                return attr;
            }
        }
        return null;
    }

    private void runAttributeValueStrategy(Map<ByteBuffer, ByteBuffer> attrValueTexts,
                                           Map<ByteBuffer, Object> attrValues,
                                           AttributeConfig attrConfig,
                                           ByteBuffer attributeName,
                                           ByteBuffer attributeValueText)
    {
        SLogger.dbg(TAG, mSlotId,
                "runAttributeValueStrategy, extract value of " + StringUtil.u8bToStr(attributeName));

        // The default is the string form, which is replaced only when a value strategy of the
        // matched config accepts.
        Object extractedValue = StringUtil.u8bToStr(attributeValueText);
        if (attrConfig != null) {
            IHeaderValueStrategy valueStrategy =
                    runValueStrategies(attrConfig.valueStrategies, attributeValueText);

            if (valueStrategy != null) {
                attributeValueText = valueStrategy.getValueText();
                extractedValue = valueStrategy.getValue();
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "runAttributeValueStrategy, attribute config is null " +
                    StringUtil.u8bToStr(attributeName));
        }

        attrValueTexts.put(attributeName, attributeValueText);
        attrValues.put(attributeName, extractedValue);
    }
}
