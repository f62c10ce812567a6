/*
 * Builds a fixed set of attribute configurations once, when the class loads, and shares them with
 * subclasses through protected static fields. Each configuration pairs an attribute name from
 * MsrpConstants with the case-insensitive matcher. Most configurations also have one or more value
 * strategies, added in a set order. Nothing in this class assigns these fields outside the static
 * initializer.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal;

import com.bravelin.rcsservice.connection.msrp.parser.internal.matcher.CaseInsensitiveMatcher;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.CharsetAttributeValueStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.Rfc822DateValueStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.TrimQuoteValueStrategy;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;

public class ParserConfigBase {

    /**
     * Each of these is assigned exactly once in the static block below and stays null until the
     * class is initialized.
     */
    protected static AttributeConfig ATTRIBUTE_CONFIG_NAME;
    protected static AttributeConfig ATTRIBUTE_CONFIG_CHARSET;
    protected static AttributeConfig ATTRIBUTE_CONFIG_BOUNDARY;
    protected static AttributeConfig ATTRIBUTE_CONFIG_FILENAME;
    protected static AttributeConfig ATTRIBUTE_CONFIG_CREATION_DATE;
    protected static AttributeConfig ATTRIBUTE_CONFIG_MODIFICATION_DATE;
    protected static AttributeConfig ATTRIBUTE_CONFIG_READ_DATE;
    protected static AttributeConfig ATTRIBUTE_CONFIG_SIZE;

    static {
        ATTRIBUTE_CONFIG_NAME = AttributeBuilder.anAttributeConfig()
                .withName(MsrpConstants.ATTR_NAME)
                .withMatcher(CaseInsensitiveMatcher.inst)
                .withValueStrategy(TrimQuoteValueStrategy.inst)
                .build();

        // Charset values get two strategies, added in this order: the trim-quote strategy first,
        // then the charset strategy.
        ATTRIBUTE_CONFIG_CHARSET = AttributeBuilder.anAttributeConfig()
                .withName(MsrpConstants.ATTR_CHARSET)
                .withMatcher(CaseInsensitiveMatcher.inst)
                .withValueStrategy(TrimQuoteValueStrategy.inst)
                .withValueStrategy(CharsetAttributeValueStrategy.inst)
                .build();

        ATTRIBUTE_CONFIG_BOUNDARY = AttributeBuilder.anAttributeConfig()
                .withName(MsrpConstants.ATTR_BOUNDARY)
                .withMatcher(CaseInsensitiveMatcher.inst)
                .withValueStrategy(TrimQuoteValueStrategy.inst)
                .build();

        // Filename is built with only a name and a matcher and has no value strategy, unlike name,
        // charset, boundary and the three dates.
        ATTRIBUTE_CONFIG_FILENAME = AttributeBuilder.anAttributeConfig()
                .withName(MsrpConstants.ATTR_FILENAME)
                .withMatcher(CaseInsensitiveMatcher.inst)
                .build();

        // The creation, modification and read dates share one chain: trim quotes, then the RFC 822
        // date strategy.
        ATTRIBUTE_CONFIG_CREATION_DATE = AttributeBuilder.anAttributeConfig()
                .withName(MsrpConstants.ATTR_CREATION_DATE)
                .withMatcher(CaseInsensitiveMatcher.inst)
                .withValueStrategy(TrimQuoteValueStrategy.inst)
                .withValueStrategy(Rfc822DateValueStrategy.inst)
                .build();

        ATTRIBUTE_CONFIG_MODIFICATION_DATE = AttributeBuilder.anAttributeConfig()
                .withName(MsrpConstants.ATTR_MODIFICATION_DATE)
                .withMatcher(CaseInsensitiveMatcher.inst)
                .withValueStrategy(TrimQuoteValueStrategy.inst)
                .withValueStrategy(Rfc822DateValueStrategy.inst)
                .build();

        ATTRIBUTE_CONFIG_READ_DATE = AttributeBuilder.anAttributeConfig()
                .withName(MsrpConstants.ATTR_READ_DATE)
                .withMatcher(CaseInsensitiveMatcher.inst)
                .withValueStrategy(TrimQuoteValueStrategy.inst)
                .withValueStrategy(Rfc822DateValueStrategy.inst)
                .build();

        // Size, like filename, is built with no value strategy.
        ATTRIBUTE_CONFIG_SIZE = AttributeBuilder.anAttributeConfig()
                .withName(MsrpConstants.ATTR_SIZE)
                .withMatcher(CaseInsensitiveMatcher.inst)
                .build();
    }
}
