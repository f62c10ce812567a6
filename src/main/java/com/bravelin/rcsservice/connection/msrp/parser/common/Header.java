/*
 * Holds one parsed header: the owner, namespace and name copied from a descriptor, plus mutable
 * lists of value texts, values and per-attribute maps that other code fills. PacketContainer finds
 * headers with indexOf on a descriptor, which calls HeaderDescriptor.equals and so matches a
 * Header with the same owner, namespace and name. Header.equals itself also requires the exact
 * class and equal lists.
 */
package com.bravelin.rcsservice.connection.msrp.parser.common;

import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class Header extends HeaderDescriptor {

    /**
     * Header attribute values text
     */
    public final List<Map<ByteBuffer, ByteBuffer>> attributeValueTexts = new ArrayList<>();

    /**
     * key = attribute name
     */
    public final List<Map<ByteBuffer, Object>> attributeValues = new ArrayList<>();

    /**
     * Header values text
     */
    public final List<ByteBuffer> valueTexts = new ArrayList<>();

    /**
     * Header values
     */
    public final List<Object> values = new ArrayList<>();

    /**
     * Creates a header with the characteristics of the given descriptor
     *
     * @param descriptor Header descriptor
     */
    public Header(HeaderDescriptor descriptor) {
        // The copy constructor re-clones namespace and name, so this header keeps its own
        // read-only copies.
        super(descriptor);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Header.class != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        Header header = (Header) o;
        return valueTexts.equals(header.valueTexts) &&
                values.equals(header.values) &&
                attributeValueTexts.equals(header.attributeValueTexts) &&
                attributeValues.equals(header.attributeValues);
    }

    @Override
    public int hashCode() {
        // The hash follows the lists' contents, so a Header must not be changed while it sits in a
        // hash-based collection.
        return Objects.hash(super.hashCode(), valueTexts, values, attributeValueTexts,
                attributeValues);
    }

    @Override
    public String toString() {
        return "Header{" +
                super.toString() +
                ", valueText=" + StringUtil.listU8bToStr(valueTexts) +
                ", value=" + values +
                ", attributeValueTexts=" + StringUtil.listMapU8bU8bToStr(attributeValueTexts) +
                ", attributeValues=" + StringUtil.listMapU8bOToStr(attributeValues) +
                "} ";
    }
}
