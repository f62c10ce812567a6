/*
 * Builds the MIME parser's header table and lets one slot's registries reset to MIME. Each Header
 * constant wraps one HeaderConfig owned by ParserType.MIME, made of a header name, a name matcher,
 * an extract-header strategy, an extract-fields strategy and, for some headers, a value strategy
 * and attributes. DEFAULT_CONFIG copies the constants, in declaration order, into a read-only map
 * whose key and value are the same config object, seen once as a HeaderDescriptor. apply(slotId)
 * then resets the parser, header and parse-procedure registries of that slot for the MIME type.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal;

import com.bravelin.rcsservice.connection.msrp.parser.common.HeaderDescriptor;
import com.bravelin.rcsservice.connection.msrp.parser.internal.matcher.CaseSensitiveMatcher;
import com.bravelin.rcsservice.connection.msrp.parser.internal.matcher.DashedHeaderMatcher;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.ContentTypeValueStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.ExtractOneValueStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.ExtractStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.ExtractValueOnlyStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.MimeBoundaryHeaderValueStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.MimeBoundaryStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.MimeContentDispositionHeaderValueStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.NoopExtractFieldsStrategy;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common.ParserType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The private constructor means the class is never instantiated; everything is reached through
 * static members and the nested types.
 */
public final class MimeParserConfig extends ParserConfigBase {
    /**
     * Every HeaderConfig below is owned by this type, and apply() passes it to each registry
     * reset.
     */
    public static final ParserType MIME_PARSER_TYPE = ParserType.MIME;

    private MimeParserConfig() {}

    public static final class DEFAULT_CONFIG {
        /**
         * Stores the procedures class itself, not an instance of it.
         */
        static final Class HEADER_PARSE_PROCEDURES_CLASS = DefaultHeaderParseProcedures.class;

        /**
         * Raw map from HeaderDescriptor to HeaderConfig; every entry maps one object to itself, so
         * a lookup by descriptor returns its full config.
         */
        static final Map HEADERS;

        static {
            // LinkedHashMap keeps insertion order, so iterating HEADERS yields Content-Type first
            // and CRLF last, as the enum declares them.
            final Map headersMap = new LinkedHashMap();
            for (Header header : Header.values()) {
                // put replaces any earlier entry with an equal key, so descriptors that compare
                // equal would keep only the later constant's config.
                headersMap.put(header.headerDescriptor(), header.headerConfig());
            }
            // The wrapper makes HEADERS read-only: any put or remove on it throws
            // UnsupportedOperationException.
            HEADERS = Collections.unmodifiableMap(headersMap);
        }

        static final Class PARSER_CLASS = MimeParser.class;

        /**
         * slotId indexes each registry array directly, so a slot outside the arrays' bounds throws
         * ArrayIndexOutOfBoundsException. If that happens partway through, the registries reset
         * before it stay reset.
         */
        public static void apply(int slotId) {
            ParserRegistry.inst[slotId].reset(MIME_PARSER_TYPE);
            HeaderRegistry.inst[slotId].reset(MIME_PARSER_TYPE);
            HeaderParseProceduresRegistry.inst[slotId].reset(MIME_PARSER_TYPE);
        }
    }

    public enum Header {

        /**
         * Content-Type takes one value, which ContentTypeValueStrategy interprets, and it accepts
         * name, charset and boundary attributes.
         */
        MIME_PARSER_CONTENT_TYPE(
                HeaderConfig.Builder.aHeaderConfig()
                        .withOwner(MIME_PARSER_TYPE)
                        .withName(MsrpConstants.HDR_MIME_CONTENT_TYPE)
                        .withNameMatcher(DashedHeaderMatcher.inst)
                        .withExtractHeaderStrategy(ExtractStrategy.inst)
                        .withExtractFieldsStrategy(ExtractOneValueStrategy.inst)
                        .withValueStrategy(ContentTypeValueStrategy.inst)
                        .withAttribute(ATTRIBUTE_CONFIG_NAME)
                        .withAttribute(ATTRIBUTE_CONFIG_CHARSET)
                        .withAttribute(ATTRIBUTE_CONFIG_BOUNDARY)
                        .build()
                ),

        /**
         * Only the bare value is extracted; with no value strategy or attributes, nothing further
         * is interpreted.
         */
        MIME_PARSER_CONTENT_TRANSFER_ENCODING(
                HeaderConfig.Builder.aHeaderConfig()
                        .withOwner(MIME_PARSER_TYPE)
                        .withName(MsrpConstants.HDR_MIME_CONTENT_TRANSFER_ENCODING)
                        .withNameMatcher(DashedHeaderMatcher.inst)
                        .withExtractHeaderStrategy(ExtractStrategy.inst)
                        .withExtractFieldsStrategy(ExtractValueOnlyStrategy.inst)
                        .build()
                ),

        /**
         * Content-Disposition accepts five attributes: filename, the three dates and size.
         */
        MIME_PARSER_CONTENT_DISPOSITION(
                HeaderConfig.Builder.aHeaderConfig()
                        .withOwner(MIME_PARSER_TYPE)
                        .withName(MsrpConstants.HDR_MIME_CONTENT_DISPOSITION)
                        .withNameMatcher(DashedHeaderMatcher.inst)
                        .withExtractHeaderStrategy(ExtractStrategy.inst)
                        .withExtractFieldsStrategy(ExtractOneValueStrategy.inst)
                        .withValueStrategy(MimeContentDispositionHeaderValueStrategy.inst)
                        .withAttribute(ATTRIBUTE_CONFIG_FILENAME)
                        .withAttribute(ATTRIBUTE_CONFIG_CREATION_DATE)
                        .withAttribute(ATTRIBUTE_CONFIG_MODIFICATION_DATE)
                        .withAttribute(ATTRIBUTE_CONFIG_READ_DATE)
                        .withAttribute(ATTRIBUTE_CONFIG_SIZE)
                        .build()
                ),

        /**
         * Handled like Content-Transfer-Encoding: value only, with no value strategy.
         */
        MIME_PARSER_CONTENT_LENGTH(
                HeaderConfig.Builder.aHeaderConfig()
                        .withOwner(MIME_PARSER_TYPE)
                        .withName(MsrpConstants.HDR_MIME_CONTENT_LENGTH)
                        .withNameMatcher(DashedHeaderMatcher.inst)
                        .withExtractHeaderStrategy(ExtractStrategy.inst)
                        .withExtractFieldsStrategy(ExtractValueOnlyStrategy.inst)
                        .build()
                ),

        MIME_PARSER_CONTENT_DESCRIPTION(
                HeaderConfig.Builder.aHeaderConfig()
                        .withOwner(MIME_PARSER_TYPE)
                        .withName(MsrpConstants.HDR_MIME_CONTENT_DESCRIPTION)
                        .withNameMatcher(DashedHeaderMatcher.inst)
                        .withExtractHeaderStrategy(ExtractStrategy.inst)
                        .withExtractFieldsStrategy(ExtractValueOnlyStrategy.inst)
                        .build()
                ),

        /**
         * Unlike the dashed headers above, the boundary name is matched with CaseSensitiveMatcher,
         * and its fields and value come from the boundary-specific strategies.
         */
        MIME_PARSER_BOUNDARY(
                HeaderConfig.Builder.aHeaderConfig()
                        .withOwner(MIME_PARSER_TYPE)
                        .withName(MsrpConstants.HDR_MIME_BOUNDARY)
                        .withNameMatcher(CaseSensitiveMatcher.inst)
                        .withExtractHeaderStrategy(ExtractStrategy.inst)
                        .withExtractFieldsStrategy(MimeBoundaryStrategy.inst)
                        .withValueStrategy(MimeBoundaryHeaderValueStrategy.inst)
                        .build()
                ),

        /**
         * The bare line break is registered like a header so it can be matched, but
         * NoopExtractFieldsStrategy takes no fields from it.
         */
        MIME_PARSER_CRLF(
                HeaderConfig.Builder.aHeaderConfig()
                        .withOwner(MIME_PARSER_TYPE)
                        .withName(MsrpConstants.PRSR_CRLF)
                        .withNameMatcher(CaseSensitiveMatcher.inst)
                        .withExtractHeaderStrategy(ExtractStrategy.inst)
                        .withExtractFieldsStrategy(NoopExtractFieldsStrategy.inst)
                        .build()
                );

        /**
         * One config per constant, set once by the constructor and never changed.
         */
        private final HeaderConfig mMimeParserHeaderConfig;

        Header(HeaderConfig mimeParserHeaderConfig) {
            mMimeParserHeaderConfig = mimeParserHeaderConfig;
        }

        /**
         * Package-private, so only code in this package gets the full HeaderConfig; the
         * DEFAULT_CONFIG block uses it for the map values.
         */
        final HeaderConfig headerConfig() {
            return mMimeParserHeaderConfig;
        }

        /**
         * Returns the same object as headerConfig(). The public type is only HeaderDescriptor,
         * which compiles only because HeaderConfig is a HeaderDescriptor.
         */
        public HeaderDescriptor headerDescriptor() {
            return mMimeParserHeaderConfig;
        }
    }
}
