package com.bravelin.rcsservice.connection.msrp.parser.internal;

import com.bravelin.rcsservice.connection.msrp.parser.common.HeaderDescriptor;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MsrpParserConfig$DEFAULT_CONFIG {
  static final Class HEADER_PARSE_PROCEDURES_CLASS = DefaultHeaderParseProcedures.class;

  static final Class PARSER_CLASS = MsrpParser.class;

  static final Map HEADERS;
  static {
    // LinkedHashMap keeps the enum declaration order, and the map is made unmodifiable so the
    // shared table cannot change.
    final Map headers = new LinkedHashMap<HeaderDescriptor, HeaderConfig>();
    for (MsrpParserConfig$Header h : MsrpParserConfig$Header.values()) {
      headers.put(h.headerDescriptor(), h.headerConfig());
    }
    HEADERS = Collections.unmodifiableMap(headers);
  }

  /**
   * Only resets the parser, header and procedure registries for MSRP on this slot. slotId must be
   * a valid index into each inst array.
   */
  public static void apply(int slotId) {
    ParserRegistry.inst[slotId].reset(MsrpParserConfig.PARSER_TYPE);
    HeaderRegistry.inst[slotId].reset(MsrpParserConfig.PARSER_TYPE);
    HeaderParseProceduresRegistry.inst[slotId].reset(MsrpParserConfig.PARSER_TYPE);
  }
}
