/*
 * Holds the parsing setup for one header: the parser type that owns it, its namespace and name, a
 * matcher for the header name, strategies that extract the header and its fields, value strategies
 * and attribute configs. Configs are built by the nested Builder, which checks the required parts.
 * They are also copied by clone, which HeaderRegistry reaches through cloneHeaderConfigs to give
 * each caller its own copies. Because a config extends HeaderDescriptor, maps store it as both key
 * and value.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal;

import com.bravelin.rcsservice.connection.msrp.parser.common.HeaderDescriptor;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common.ParserType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.matcher.ITextMatcher;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderExtractFieldsStrategy;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderExtractStrategy;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderValueStrategy;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


/**
 * This class describes the properties of a header.
 */
public final class HeaderConfig extends HeaderDescriptor implements Cloneable {
    public final ITextMatcher nameMatcher;
    public final IHeaderExtractStrategy extractHeaderStrategy;
    public final IHeaderExtractFieldsStrategy extractFieldsStrategy;
    public final List<IHeaderValueStrategy> valueStrategies;
    public final List<AttributeConfig> attributes;


    HeaderConfig(
            final ParserType owner, final ByteBuffer namespace, final ByteBuffer name,
            final ITextMatcher nameMatcher, final IHeaderExtractStrategy extractHeaderStrategy,
            final IHeaderExtractFieldsStrategy extractFieldsStrategy,
            final List<IHeaderValueStrategy> valueStrategies,
            final List<AttributeConfig> attributes) {
        super(owner, namespace, name);
        this.nameMatcher = nameMatcher;
        this.extractHeaderStrategy = extractHeaderStrategy;
        this.extractFieldsStrategy = extractFieldsStrategy;
        // The lists are wrapped, not copied, so readers of these public fields cannot add or
        // remove entries, but a change to the wrapped list still shows through.
        this.valueStrategies = Collections.unmodifiableList(valueStrategies);
        this.attributes = Collections.unmodifiableList(attributes);
    }

    /**
     * Bypasses the Builder and its null checks. Owner, the namespace and name buffers, nameMatcher
     * and extractHeaderStrategy are shared by reference, while the fields strategy, value
     * strategies and attributes go through their own clone helpers. extractFieldsStrategy.clone()
     * needs a non-null strategy, which build() ensures.
     */
    @Override
    protected HeaderConfig clone() {
        return new HeaderConfig(
                this.owner,
                this.namespace,
                this.name,
                this.nameMatcher,
                this.extractHeaderStrategy,
                this.extractFieldsStrategy.clone(),
                IHeaderValueStrategy.cloneValueStrategies(this.valueStrategies),
                AttributeConfig.cloneAttributeConfigs(this.attributes)
        );
    }

    /**
     * Returns a new insertion-ordered map with a clone of every value in source, each clone stored
     * as its own key in place of the original key. Source order is kept, so headers A then B give
     * clones A' then B'. An empty source gives an empty map, and source is never changed.
     */
    static Map<HeaderDescriptor, HeaderConfig> cloneHeaderConfigs(
            final Map<HeaderDescriptor, HeaderConfig> source
    ) {
        final Map<HeaderDescriptor, HeaderConfig> result = new LinkedHashMap<>(source.size());

        for (final Map.Entry<HeaderDescriptor, HeaderConfig> entry : source.entrySet()) {
            final HeaderConfig clone = entry.getValue().clone();
            result.put(clone, clone);
        }

        return result;
    }

    @Override
    public String toString() {
        // Starts with a line separator and puts each field on its own line, so a printed map or
        // list of configs shows one block per header.
        return System.lineSeparator() + "HeaderConfig{" + super.toString() + System.lineSeparator()
                + "nameMatcher=" + nameMatcher + "," + System.lineSeparator() +
                "extractHeaderStrategy=" + extractHeaderStrategy + "," + System.lineSeparator() +
                "extractFieldsStrategy=" + extractFieldsStrategy + "," + System.lineSeparator() +
                "valueStrategies=" + valueStrategies + "," + System.lineSeparator() +
                "attributeConfigs=" + attributes + "} ";
    }

    /**
     * Collects the parts of a HeaderConfig in any order; each setter returns this for chaining,
     * and the list setters append rather than replace.
     */
    static final class Builder {
        private ParserType owner;
        private ITextMatcher nameMatcher;
        private ByteBuffer namespace;
        private ByteBuffer name;
        private IHeaderExtractStrategy extractHeaderStrategy;
        private IHeaderExtractFieldsStrategy extractFieldsStrategy;
        private final List<IHeaderValueStrategy> valueStrategies = new ArrayList<>();
        private final List<AttributeConfig> attributes = new ArrayList<>();

        private Builder() {
        }

        /**
         * The only way to get a Builder, since its constructor is private.
         */
        public static Builder aHeaderConfig() {
            return new Builder();
        }

        public Builder withOwner(ParserType owner) {
            this.owner = owner;
            return this;
        }

        public Builder withNameMatcher(ITextMatcher nameMatcher) {
            this.nameMatcher = nameMatcher;
            return this;
        }

        public Builder withNamespace(ByteBuffer namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder withName(ByteBuffer name) {
            this.name = name;
            return this;
        }

        public Builder withExtractHeaderStrategy(IHeaderExtractStrategy extractHeaderStrategy) {
            this.extractHeaderStrategy = extractHeaderStrategy;
            return this;
        }

        public Builder withExtractFieldsStrategy(
                IHeaderExtractFieldsStrategy extractFieldsStrategy) {
            this.extractFieldsStrategy = extractFieldsStrategy;
            return this;
        }

        /**
         * Appends every given strategy after those already added, keeping their order; a null list
         * makes addAll throw NullPointerException.
         */
        public Builder withValueStrategies(List<IHeaderValueStrategy> valueStrategies) {
            this.valueStrategies.addAll(valueStrategies);
            return this;
        }

        public Builder withValueStrategy(IHeaderValueStrategy valueStrategy) {
            this.valueStrategies.add(valueStrategy);
            return this;
        }

        /**
         * Appends like withValueStrategies, so attribute order is the order of the calls.
         */
        public Builder withAttributes(List<AttributeConfig> attributes) {
            this.attributes.addAll(attributes);
            return this;
        }

        public Builder withAttribute(AttributeConfig attribute) {
            this.attributes.add(attribute);
            return this;
        }

        public HeaderConfig build() {
            // Fields are checked in this order and only the first missing one is reported.
            // Namespace is never checked and may be null.
            if (this.owner == null) {
                throw new IllegalArgumentException("Owner can't be null");
            } else if (this.name == null) {
                throw new IllegalArgumentException("Name can't be null");
            } else if (this.nameMatcher == null) {
                throw new IllegalArgumentException("Name matcher can't be null");
            } else if (this.extractHeaderStrategy == null) {
                throw new IllegalArgumentException("Extract header strategy can't be null");
            } else if (this.extractFieldsStrategy == null) {
                throw new IllegalArgumentException("Extract fields strategy can't be null");
            } else {
                // Empty lists are swapped for the shared Collections.emptyList(). Non-empty ones
                // are passed as they are, so the config wraps this builder's own ArrayList, and
                // any later with... call on this builder also appears in the built config.
                return new HeaderConfig(
                        this.owner,
                        this.namespace,
                        this.name,
                        this.nameMatcher,
                        this.extractHeaderStrategy,
                        this.extractFieldsStrategy,
                        this.valueStrategies.isEmpty() ?
                                Collections.emptyList() : this.valueStrategies,
                        this.attributes.isEmpty() ? Collections.emptyList() : this.attributes
                );
            }
        }
    }
}
