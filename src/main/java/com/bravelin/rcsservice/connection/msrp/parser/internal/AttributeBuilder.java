/*
 * Collects a header attribute's name, its text matcher and any number of value strategies through
 * chained setters, then turns them into an AttributeConfig. Each setter returns the same builder,
 * so calls chain from anAttributeConfig() to build(), and strategies accumulate in call order.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal;

import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.matcher.ITextMatcher;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderValueStrategy;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


final class AttributeBuilder {
    private ByteBuffer name;
    private ITextMatcher matcher;
    /**
     * Both strategy setters append to this list rather than replace it, so calling them repeatedly
     * adds more strategies.
     */
    private final List<IHeaderValueStrategy> valueStrategies = new ArrayList<>();

    private AttributeBuilder() {
    }

    public static AttributeBuilder anAttributeConfig() {
        return new AttributeBuilder();
    }

    public AttributeBuilder withName(final ByteBuffer name) {
        this.name = name;
        return this;
    }

    public AttributeBuilder withMatcher(final ITextMatcher matcher) {
        this.matcher = matcher;
        return this;
    }

    public AttributeBuilder withValueStrategies(final List<IHeaderValueStrategy> valueStrategies) {
        this.valueStrategies.addAll(valueStrategies);
        return this;
    }

    public AttributeBuilder withValueStrategy(final IHeaderValueStrategy valueStrategy) {
        this.valueStrategies.add(valueStrategy);
        return this;
    }

    public AttributeConfig build() {
        if (name == null) {
            // build() throws when name or matcher is unset.
            throw new IllegalArgumentException("Name can't be null");
        }
        if (matcher == null) {
            throw new IllegalArgumentException("Name matcher can't be null");
        }
        // An empty list is swapped for Collections.emptyList(). Otherwise this builder's own list
        // goes to the config, which wraps it as a read-only view, so strategies added after
        // build() also appear in that config.
        return new AttributeConfig(name, matcher,
                valueStrategies.isEmpty() ? Collections.emptyList() : valueStrategies);
    }
}
