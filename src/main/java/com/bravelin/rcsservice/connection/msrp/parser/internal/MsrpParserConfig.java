/*
 * Declares the MSRP header set as an enum of prebuilt HeaderConfig objects. Each one combines a
 * name, a name matcher, a strategy that cuts the header out of the stream and a fields strategy,
 * and some add a value strategy. DEFAULT_CONFIG turns the enum into an ordered, read-only map
 * keyed by descriptor. The two apply methods prepare the per-slot parser, header and procedures
 * registries for the MSRP type: DEFAULT_CONFIG resets them, and NSIOT_CONFIG installs MsrpParser,
 * these headers and DefaultHeaderParseProcedures. MsrpParser reads these registries when it is
 * constructed, so apply affects only parsers built afterwards.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal;

import com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common.ParserType;
import static com.bravelin.rcsservice.connection.msrp.parser.internal.AttributeBuilder.anAttributeConfig;
import static com.bravelin.rcsservice.connection.msrp.parser.internal.HeaderConfig.Builder.aHeaderConfig;
import static com.bravelin.rcsservice.connection.msrp.parser.internal.MsrpParserConfig.PARSER_TYPE;
import com.bravelin.rcsservice.connection.msrp.parser.common.HeaderDescriptor;
import com.bravelin.rcsservice.connection.msrp.parser.internal.matcher.CaseSensitiveMatcher;
import com.bravelin.rcsservice.connection.msrp.parser.internal.matcher.DashedHeaderMatcher;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.ContentTypeValueStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.ExtractOneValueStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.ExtractStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.ExtractValueOnlyStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.MsrpBoundaryHeaderValueStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.MsrpBoundaryStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.MsrpByteRangeHeaderValueStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.MsrpExtractFieldsStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.MsrpStatusHeaderExtractStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.MsrpStatusHeaderValueStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.MsrpUriHeaderValueStrategy;
import com.bravelin.rcsservice.connection.msrp.parser.internal.strategy.NoopExtractFieldsStrategy;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common.MsrpStatusCode;
import java.util.ArrayList;
import java.util.List;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MsrpParserConfig {
    public static final ParserType PARSER_TYPE = ParserType.MSRP;

    private MsrpParserConfig() {
    }

    /**
     * Each constant owns one HeaderConfig, and headerDescriptor returns that same object, so the
     * config also serves as its own descriptor and map key. The declaration order is the iteration
     * order of DEFAULT_CONFIG.HEADERS.
     */
    public enum Header {
      /**
       * The start line is given two attribute lists in turn, the SEND and REPORT message types and
       * every MsrpStatusCode, all matched case-sensitively. MsrpParser reads its first value text
       * as the transaction id.
       */
      MSRP_PARSER_REQUEST_LINE(aHeaderConfig()
        .withOwner(PARSER_TYPE)
        .withName(MsrpConstants.HDR_MSG)
        .withNameMatcher(CaseSensitiveMatcher.inst)
        .withExtractHeaderStrategy(ExtractStrategy.inst)
        .withExtractFieldsStrategy(MsrpExtractFieldsStrategy.inst)
        .withAttributes(createMessageTypeAttributes())
        .withAttributes(createStatusCodeAttributes())
        .build()),
      /**
       * To-Path and From-Path share the dashed-name matcher and take their value through
       * MsrpUriHeaderValueStrategy.
       */
      MSRP_PARSER_TO_PATH(aHeaderConfig()
        .withOwner(PARSER_TYPE)
        .withName(MsrpConstants.HDR_TO_PATH)
        .withNameMatcher(DashedHeaderMatcher.inst)
        .withExtractHeaderStrategy(ExtractStrategy.inst)
        .withExtractFieldsStrategy(ExtractValueOnlyStrategy.inst)
        .withValueStrategy(MsrpUriHeaderValueStrategy.inst)
        .build()),
      MSRP_PARSER_FROM_PATH(aHeaderConfig()
        .withOwner(PARSER_TYPE)
        .withName(MsrpConstants.HDR_FROM_PATH)
        .withNameMatcher(DashedHeaderMatcher.inst)
        .withExtractHeaderStrategy(ExtractStrategy.inst)
        .withExtractFieldsStrategy(ExtractValueOnlyStrategy.inst)
        .withValueStrategy(MsrpUriHeaderValueStrategy.inst)
        .build()),
      MSRP_PARSER_MESSAGE_ID(aHeaderConfig()
        .withOwner(PARSER_TYPE)
        .withName(MsrpConstants.HDR_MESSAGE_ID)
        .withNameMatcher(CaseSensitiveMatcher.inst)
        .withExtractHeaderStrategy(ExtractStrategy.inst)
        .withExtractFieldsStrategy(ExtractValueOnlyStrategy.inst)
        .build()),
      MSRP_PARSER_BYTE_RANGE(aHeaderConfig()
        .withOwner(PARSER_TYPE)
        .withName(MsrpConstants.HDR_BYTE_RANGE)
        .withNameMatcher(DashedHeaderMatcher.inst)
        .withExtractHeaderStrategy(ExtractStrategy.inst)
        .withExtractFieldsStrategy(ExtractValueOnlyStrategy.inst)
        .withValueStrategy(MsrpByteRangeHeaderValueStrategy.inst)
        .build()),
      MSRP_PARSER_SUCCESS_REPORT(aHeaderConfig()
        .withOwner(PARSER_TYPE)
        .withName(MsrpConstants.HDR_SUCCESS_REPORT)
        .withNameMatcher(DashedHeaderMatcher.inst)
        .withExtractHeaderStrategy(ExtractStrategy.inst)
        .withExtractFieldsStrategy(ExtractValueOnlyStrategy.inst)
        .build()),
      MSRP_PARSER_FAILURE_REPORT(aHeaderConfig()
        .withOwner(PARSER_TYPE)
        .withName(MsrpConstants.HDR_FAILURE_REPORT)
        .withNameMatcher(DashedHeaderMatcher.inst)
        .withExtractHeaderStrategy(ExtractStrategy.inst)
        .withExtractFieldsStrategy(ExtractValueOnlyStrategy.inst)
        .build()),
      /**
       * Status is the only entry with its own fields strategy and a paired value strategy.
       */
      MSRP_PARSER_STATUS(aHeaderConfig()
        .withOwner(PARSER_TYPE)
        .withName(MsrpConstants.HDR_STATUS)
        .withNameMatcher(DashedHeaderMatcher.inst)
        .withExtractHeaderStrategy(ExtractStrategy.inst)
        .withExtractFieldsStrategy(MsrpStatusHeaderExtractStrategy.inst)
        .withValueStrategy(MsrpStatusHeaderValueStrategy.inst)
        .build()),
      MSRP_PARSER_CONTENT_TYPE(aHeaderConfig()
        .withOwner(PARSER_TYPE)
        .withName(MsrpConstants.HDR_CONTENT_TYPE)
        .withNameMatcher(DashedHeaderMatcher.inst)
        .withExtractHeaderStrategy(ExtractStrategy.inst)
        .withExtractFieldsStrategy(ExtractOneValueStrategy.inst)
        .withValueStrategy(ContentTypeValueStrategy.inst)
        .build()),
      /**
       * MsrpParser looks this entry up by descriptor to detect the end of a packet, and reads a
       * ChunkMarker and a transaction id from its first value.
       */
      MSRP_PARSER_BOUNDARY(aHeaderConfig()
        .withOwner(PARSER_TYPE)
        .withName(MsrpConstants.HDR_BOUNDARY)
        .withNameMatcher(CaseSensitiveMatcher.inst)
        .withExtractHeaderStrategy(ExtractStrategy.inst)
        .withExtractFieldsStrategy(MsrpBoundaryStrategy.inst)
        .withValueStrategy(MsrpBoundaryHeaderValueStrategy.inst)
        .build()),
      /**
       * Its name is the CRLF sequence itself, so a bare line break can be matched as an entry; the
       * fields strategy is NoopExtractFieldsStrategy.
       */
      MSRP_PARSER_CRLF(aHeaderConfig()
        .withOwner(PARSER_TYPE)
        .withName(MsrpConstants.PRSR_CRLF)
        .withNameMatcher(CaseSensitiveMatcher.inst)
        .withExtractHeaderStrategy(ExtractStrategy.inst)
        .withExtractFieldsStrategy(NoopExtractFieldsStrategy.inst)
        .build()),
      ;

      private final HeaderConfig mMsrpParserHeaderConfig;

      Header(HeaderConfig mMsrpParserHeaderConfig) {
        this.mMsrpParserHeaderConfig = mMsrpParserHeaderConfig;
      }

      /**
       * Public so callers can query a PacketContainer by header; headerConfig stays
       * package-private for registry setup.
       */
      public HeaderDescriptor headerDescriptor() {
        return mMsrpParserHeaderConfig;
      }

      final HeaderConfig headerConfig() {
        return mMsrpParserHeaderConfig;
      }

      /**
       * Two case-sensitive attributes for the SEND and REPORT names; each call builds a new list.
       */
      private static List createMessageTypeAttributes() {
        final List attrs = new ArrayList<>();
        attrs.add(anAttributeConfig()
          .withName(MsrpConstants.MSG_TYPE_SEND)
          .withMatcher(CaseSensitiveMatcher.inst)
          .build());
        attrs.add(anAttributeConfig()
          .withName(MsrpConstants.MSG_TYPE_REPORT)
          .withMatcher(CaseSensitiveMatcher.inst)
          .build());
        return attrs;
      }

      /**
       * Builds one case-sensitive attribute config for each MsrpStatusCode value.
       */
      private static List createStatusCodeAttributes() {
        final List attrs = new ArrayList<>();
        for (MsrpStatusCode code : MsrpStatusCode.values()) {
          attrs.add(anAttributeConfig()
                  .withName(code.getCodeBytes())
                  .withMatcher(CaseSensitiveMatcher.inst)
                  .build());
        }
        return attrs;
      }
    }

    public final static class DEFAULT_CONFIG {
      static final Class HEADER_PARSE_PROCEDURES_CLASS = DefaultHeaderParseProcedures.class;

      static final Class PARSER_CLASS = MsrpParser.class;

      /**
       * Built once when the class initializes. The LinkedHashMap keeps the enum's declaration
       * order, and the unmodifiable wrapper makes put or remove throw
       * UnsupportedOperationException.
       */
      static final Map HEADERS;
      static {
        final Map headers = new LinkedHashMap<HeaderDescriptor, HeaderConfig>();
        for (MsrpParserConfig.Header h : MsrpParserConfig.Header.values()) {
          headers.put(h.headerDescriptor(), h.headerConfig());
        }
        HEADERS = Collections.unmodifiableMap(headers);
      }

      /**
       * Resets the MSRP entries of the parser, header and procedures registries for the given
       * slot.
       */
      public static void apply(int slotId) {
        ParserRegistry.inst[slotId].reset(MsrpParserConfig.PARSER_TYPE);
        HeaderRegistry.inst[slotId].reset(MsrpParserConfig.PARSER_TYPE);
        HeaderParseProceduresRegistry.inst[slotId].reset(MsrpParserConfig.PARSER_TYPE);
      }
    }

    /**
     * Reuses DEFAULT_CONFIG.HEADERS, so both configurations share one header map and one set of
     * HeaderConfig objects; only apply differs.
     */
    public static class NSIOT_CONFIG {

      private static final Map HEADERS = MsrpParserConfig.DEFAULT_CONFIG.HEADERS;
      private static final Class HEADER_PARSE_PROCEDURES_CLASS = DefaultHeaderParseProcedures.class;
      private static final Class PARSER_CLASS = MsrpParser.class;

      /**
       * Installs the parser class, then replaces the slot's MSRP header configs, then installs the
       * procedures class. An out-of-range slotId throws on the first array access, before any
       * registry changes.
       */
      public static void apply(int slotId) {
        ParserRegistry.inst[slotId].putParser(MsrpParserConfig.PARSER_TYPE, PARSER_CLASS);
        HeaderRegistry[] headerRegistryArray = HeaderRegistry.inst;
        // clear runs before addHeaderConfigs, so the added set replaces whatever was registered
        // earlier for the MSRP type.
        headerRegistryArray[slotId].clear(MsrpParserConfig.PARSER_TYPE);
        headerRegistryArray[slotId].addHeaderConfigs(MsrpParserConfig.PARSER_TYPE, HEADERS.values());
        HeaderParseProceduresRegistry.inst[slotId].putProcedures(MsrpParserConfig.PARSER_TYPE, HEADER_PARSE_PROCEDURES_CLASS);
      }
    }
}
