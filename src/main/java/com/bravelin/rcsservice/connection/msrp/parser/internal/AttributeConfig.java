/*
 * Holds one header attribute's settings: its name as a read-only byte buffer, the matcher that
 * recognises it, and an unmodifiable list of value strategies. AttributeBuilder creates these
 * configs, and cloneAttributeConfigs copies a whole collection by cloning each entry in turn.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal;

import com.bravelin.rcsservice.connection.msrp.parser.common.ByteBufferUtil;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.matcher.ITextMatcher;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderValueStrategy;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

final class AttributeConfig implements Cloneable {
    public final ByteBuffer name;

    public final ITextMatcher matcher;

    public final List<IHeaderValueStrategy> valueStrategies;

    AttributeConfig(final ByteBuffer name, final ITextMatcher matcher,
            final List<IHeaderValueStrategy> valueStrategies) {
        // Stores a read-only buffer made from ByteBufferUtil's clone of the given name, so nothing
        // can write through this field.
        this.name = new ByteBufferUtil().clone(name).asReadOnlyBuffer();
        this.matcher = matcher;
        this.valueStrategies = Collections.unmodifiableList(valueStrategies);
    }

    @Override
    protected AttributeConfig clone() {
        // The copy shares the same matcher reference. The strategy list goes through
        // IHeaderValueStrategy.cloneValueStrategies, and the name passes through the constructor
        // again.
        return new AttributeConfig(name, matcher, IHeaderValueStrategy.cloneValueStrategies(valueStrategies));
    }

    static List<AttributeConfig> cloneAttributeConfigs(final Collection<AttributeConfig> configs) {
        // Presized to the input's size. The result keeps the input's iteration order and is a
        // plain mutable list.
        final List<AttributeConfig> configsClone = new ArrayList<>(configs.size());

        for (final AttributeConfig config : configs) {
            configsClone.add(config.clone());
        }

        return configsClone;
    }

    @Override
    public String toString() {
        return System.lineSeparator() +
                "AttributeConfig{" +
                "name=" + StringUtil.u8bToStr(name) + "," + System.lineSeparator() +
                "matcher=" + matcher + "," + System.lineSeparator() +
                "valueStrategies=" + valueStrategies +
                "}";
    }
}
