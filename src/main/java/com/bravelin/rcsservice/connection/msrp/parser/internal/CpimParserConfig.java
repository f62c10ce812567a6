/*
 * Builds the fixed table of headers that the CPIM parser recognises, together with the defaults
 * used to register that parser. Each Header constant is made with the HeaderConfig builder. The
 * builder call ties a header name (and, for extension headers, a namespace) to a name matcher, a
 * header-extraction strategy, a field-extraction strategy and optional value strategies or
 * attributes. DEFAULT_CONFIG walks the enum once, at class initialisation, into an ordered
 * read-only map. It also names the procedures and parser classes, and its apply method resets the
 * per-slot registries for the CPIM parser type.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal;

import com.bravelin.rcsservice.connection.msrp.parser.common.HeaderDescriptor;
import com.bravelin.rcsservice.connection.msrp.parser.internal.matcher.CaseSensitiveMatcher;
import com.bravelin.rcsservice.connection.msrp.parser.internal.matcher.DashedHeaderMatcher;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.ContentTypeValueStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.CpimDispositionHeaderValueStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.CpimFromToHeaderValueStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.CpimNamespaceHeaderValueStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.ExtractMultipleValuesStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.ExtractOneValueStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.ExtractStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.ExtractValueOnlyStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.IsoDateValueStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.MimeContentDispositionHeaderValueStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.NoopExtractFieldsStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.TrimSpaceValueStrategy;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common.ParserType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CpimParserConfig extends ParserConfigBase {
    /**
     * Every header below declares this type as its owner, and apply uses the same value when
     * resetting registries, so the two stay linked.
     */
    public static final ParserType CPIM_PARSER_TYPE = ParserType.CPIM;

    /**
     * The private constructor keeps the class from being instantiated, so it is used only through
     * its nested types and static members.
     */
    private CpimParserConfig() {
    }

    /**
     * The order of constants matters: DEFAULT_CONFIG copies them into a LinkedHashMap, so
     * reordering them changes the iteration order of HEADERS.
     */
    public enum Header {
        /**
         * From and To share the same value strategy and differ only in the header name they match.
         */
        CPIM_PARSER_FROM(HeaderConfig.Builder.aHeaderConfig()
                .withOwner(CPIM_PARSER_TYPE).withName(MsrpConstants.HDR_CPIM_FROM)
                .withNameMatcher(CaseSensitiveMatcher.inst)
                .withExtractHeaderStrategy(ExtractStrategy.inst)
                .withExtractFieldsStrategy(ExtractValueOnlyStrategy.inst)
                .withValueStrategy(CpimFromToHeaderValueStrategy.inst).build()),
        CPIM_PARSER_TO(HeaderConfig.Builder.aHeaderConfig()
                .withOwner(CPIM_PARSER_TYPE).withName(MsrpConstants.HDR_CPIM_TO)
                .withNameMatcher(CaseSensitiveMatcher.inst)
                .withExtractHeaderStrategy(ExtractStrategy.inst)
                .withExtractFieldsStrategy(ExtractValueOnlyStrategy.inst)
                .withValueStrategy(CpimFromToHeaderValueStrategy.inst).build()),
        /**
         * The date-time value is handed to the ISO date strategy rather than kept as raw text.
         */
        CPIM_PARSER_DATE_TIME(HeaderConfig.Builder.aHeaderConfig()
                .withOwner(CPIM_PARSER_TYPE).withName(MsrpConstants.HDR_CPIM_DATE_TIME)
                .withNameMatcher(CaseSensitiveMatcher.inst)
                .withExtractHeaderStrategy(ExtractStrategy.inst)
                .withExtractFieldsStrategy(ExtractValueOnlyStrategy.inst)
                .withValueStrategy(IsoDateValueStrategy.inst).build()),
        /**
         * The NS header itself is parsed like the other base CPIM headers; the headers after it
         * carry an explicit namespace through withNamespace.
         */
        CPIM_PARSER_NAMESPACE(HeaderConfig.Builder.aHeaderConfig()
                .withOwner(CPIM_PARSER_TYPE).withName(MsrpConstants.HDR_CPIM_NAMESPACE)
                .withNameMatcher(CaseSensitiveMatcher.inst)
                .withExtractHeaderStrategy(ExtractStrategy.inst)
                .withExtractFieldsStrategy(ExtractValueOnlyStrategy.inst)
                .withValueStrategy(CpimNamespaceHeaderValueStrategy.inst).build()),
        /**
         * This entry, like Record-Route, Direction and Device-Name below, sets no value strategy,
         * so only the extracted value is configured for it.
         */
        CPIM_PARSER_NS_IMDN_MSG_ID(HeaderConfig.Builder.aHeaderConfig()
                .withOwner(CPIM_PARSER_TYPE).withName(MsrpConstants.HDR_CPIM_NS_IMDN_MSG_ID)
                .withNamespace(MsrpConstants.HDR_CPIM_NS_IMDN).withNameMatcher(CaseSensitiveMatcher.inst)
                .withExtractHeaderStrategy(ExtractStrategy.inst)
                .withExtractFieldsStrategy(ExtractValueOnlyStrategy.inst).build()),
        CPIM_PARSER_NS_IMDN_DISPOSITION_NOTI(HeaderConfig.Builder.aHeaderConfig()
                .withOwner(CPIM_PARSER_TYPE).withName(MsrpConstants.HDR_CPIM_NS_IMDN_DISPOSITION_NOTIFICATION)
                .withNamespace(MsrpConstants.HDR_CPIM_NS_IMDN).withNameMatcher(CaseSensitiveMatcher.inst)
                .withExtractHeaderStrategy(ExtractStrategy.inst)
                .withExtractFieldsStrategy(ExtractValueOnlyStrategy.inst)
                .withValueStrategy(CpimDispositionHeaderValueStrategy.inst).build()),
        CPIM_PARSER_NS_IMDN_RECORD_ROUTE(HeaderConfig.Builder.aHeaderConfig().withOwner(
                CPIM_PARSER_TYPE).withName(MsrpConstants.HDR_CPIM_NS_IMDN_RECORD_ROUTE)
                .withNamespace(MsrpConstants.HDR_CPIM_NS_IMDN).withNameMatcher(CaseSensitiveMatcher.inst)
                .withExtractHeaderStrategy(ExtractStrategy.inst)
                .withExtractFieldsStrategy(ExtractValueOnlyStrategy.inst).build()),
        CPIM_PARSER_NS_MD_DIRECTION(HeaderConfig.Builder.aHeaderConfig().withOwner(
                CPIM_PARSER_TYPE).withName(MsrpConstants.HDR_CPIM_NS_MD_DIRECTION)
                .withNamespace(MsrpConstants.HDR_CPIM_NS_MD).withNameMatcher(CaseSensitiveMatcher.inst)
                .withExtractHeaderStrategy(ExtractStrategy.inst)
                .withExtractFieldsStrategy(ExtractValueOnlyStrategy.inst).build()),
        CPIM_PARSER_NS_DEVICE_INFO_DEVICE_NAME(HeaderConfig.Builder.aHeaderConfig().withOwner(
                CPIM_PARSER_TYPE).withName(MsrpConstants.HDR_CPIM_NS_DEVICE_INFO_DEVICE_NAME)
                .withNamespace(MsrpConstants.HDR_CPIM_NS_DEVICE_INFO).withNameMatcher(CaseSensitiveMatcher.inst)
                .withExtractHeaderStrategy(ExtractStrategy.inst)
                .withExtractFieldsStrategy(ExtractValueOnlyStrategy.inst).build()),
        /**
         * Payload-Type is the only CPIM header split with ExtractMultipleValuesStrategy; its trim
         * and content-type value strategies are passed to the builder in that order.
         */
        CPIM_PARSER_NS_CPM_PAYLOAD_TYPE(HeaderConfig.Builder.aHeaderConfig().withOwner(
                CPIM_PARSER_TYPE).withName(MsrpConstants.HDR_CPIM_NS_CPM_PAYLOAD_TYPE)
                .withNamespace(MsrpConstants.HDR_CPIM_NS_CPM).withNameMatcher(CaseSensitiveMatcher.inst)
                .withExtractHeaderStrategy(ExtractStrategy.inst)
                .withExtractFieldsStrategy(ExtractMultipleValuesStrategy.inst)
                .withValueStrategy(TrimSpaceValueStrategy.inst)
                .withValueStrategy(ContentTypeValueStrategy.inst).build()),
        // MIME header
        CPIM_PARSER_CONTENT_TYPE(HeaderConfig.Builder.aHeaderConfig()
                .withOwner(CPIM_PARSER_TYPE).withName(MsrpConstants.HDR_CPIM_CONTENT_TYPE)
                .withNameMatcher(DashedHeaderMatcher.inst)
                .withExtractHeaderStrategy(ExtractStrategy.inst)
                .withExtractFieldsStrategy(ExtractOneValueStrategy.inst)
                .withValueStrategy(ContentTypeValueStrategy.inst)
                .withAttribute(ATTRIBUTE_CONFIG_NAME)
                .withAttribute(ATTRIBUTE_CONFIG_CHARSET)
                .withAttribute(ATTRIBUTE_CONFIG_BOUNDARY).build()),
        /**
         * The MIME headers from Content-Type onward match names with DashedHeaderMatcher instead
         * of the case-sensitive matcher used for the CPIM headers above.
         */
        CPIM_PARSER_CONTENT_DISPOSITION(HeaderConfig.Builder.aHeaderConfig()
                .withOwner(CPIM_PARSER_TYPE).withName(MsrpConstants.HDR_MIME_CONTENT_DISPOSITION)
                .withNameMatcher(DashedHeaderMatcher.inst)
                .withExtractHeaderStrategy(ExtractStrategy.inst)
                .withExtractFieldsStrategy(ExtractValueOnlyStrategy.inst)
                .withValueStrategy(MimeContentDispositionHeaderValueStrategy.inst).build()),
        CPIM_PARSER_CONTENT_LENGTH(HeaderConfig.Builder.aHeaderConfig().withOwner(
                CPIM_PARSER_TYPE).withName(MsrpConstants.HDR_MIME_CONTENT_LENGTH)
                .withNameMatcher(DashedHeaderMatcher.inst)
                .withExtractHeaderStrategy(ExtractStrategy.inst)
                .withExtractFieldsStrategy(ExtractValueOnlyStrategy.inst).build()),
        CPIM_PARSER_CONTENT_TRANSFER_ENCODING(HeaderConfig.Builder.aHeaderConfig().withOwner(
                CPIM_PARSER_TYPE).withName(MsrpConstants.HDR_MIME_CONTENT_TRANSFER_ENCODING)
                .withNameMatcher(DashedHeaderMatcher.inst)
                .withExtractHeaderStrategy(ExtractStrategy.inst)
                .withExtractFieldsStrategy(ExtractValueOnlyStrategy.inst).build()),
        /**
         * The CRLF entry is matched like a header but uses the no-op field strategy, so it yields
         * no fields.
         */
        CPIM_PARSER_CRLF(HeaderConfig.Builder.aHeaderConfig().withOwner(
                CPIM_PARSER_TYPE).withName(MsrpConstants.PRSR_CRLF)
                .withNameMatcher(CaseSensitiveMatcher.inst)
                .withExtractHeaderStrategy(ExtractStrategy.inst)
                .withExtractFieldsStrategy(NoopExtractFieldsStrategy.inst).build());

        /**
         * Holds the built configuration; both accessors below return this same object.
         */
        private final HeaderConfig mCpimParserHeaderConfig;

        Header(HeaderConfig headerConfig) {
            mCpimParserHeaderConfig = headerConfig;
        }

        /**
         * Exposes the config through the public HeaderDescriptor type, so callers outside the
         * package see only the descriptor view.
         */
        public HeaderDescriptor headerDescriptor() {
            return mCpimParserHeaderConfig;
        }

        /**
         * Package-private access to the full HeaderConfig for the parser internals. It is used as
         * the map value alongside the descriptor key.
         */
        final HeaderConfig headerConfig() {
            return mCpimParserHeaderConfig;
        }
    }

    /**
     * Groups the default wiring for the CPIM parser: the classes to use and the header map built
     * from the enum.
     */
    public static final class DEFAULT_CONFIG {
        static final Class HEADER_PARSE_PROCEDURES_CLASS = DefaultHeaderParseProcedures.class;
        static final Class PARSER_CLASS = CpimParser.class;
        /**
         * Raw Map whose keys are header descriptors and whose values are header configs. Because
         * both come from the same field, each key and its value are the same object.
         */
        static final Map HEADERS;

        static {
            // A LinkedHashMap keeps the enum's declaration order when HEADERS is iterated.
            final Map map = new LinkedHashMap();
            for (Header header : Header.values()) {
                map.put(header.headerDescriptor(), header.headerConfig());
            }

            // Wrapped as unmodifiable so the shared static table cannot be changed after class
            // initialisation.
            HEADERS = Collections.unmodifiableMap(map);
        }

        /**
         * slotId indexes three registry arrays, so it must be a valid index for each, or an
         * ArrayIndexOutOfBoundsException is thrown. The parser, header and procedures registries
         * for that slot are reset in that order, all for CPIM_PARSER_TYPE.
         */
        static public void apply(int slotId) {
            ParserRegistry.inst[slotId].reset(CPIM_PARSER_TYPE);
            HeaderRegistry.inst[slotId].reset(CPIM_PARSER_TYPE);
            HeaderParseProceduresRegistry.inst[slotId].reset(CPIM_PARSER_TYPE);
        }
    }
}
