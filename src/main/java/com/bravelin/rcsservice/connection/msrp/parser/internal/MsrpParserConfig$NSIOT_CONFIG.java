package com.bravelin.rcsservice.connection.msrp.parser.internal;

import java.util.Map;

/**
 * Unlike DEFAULT_CONFIG.apply, which only resets, this registers the parser class, the default
 * header table and the procedures class explicitly.
 */
public class MsrpParserConfig$NSIOT_CONFIG {

  private static final Map HEADERS = MsrpParserConfig$DEFAULT_CONFIG.HEADERS;
  private static final Class HEADER_PARSE_PROCEDURES_CLASS = DefaultHeaderParseProcedures.class;
  private static final Class PARSER_CLASS = MsrpParser.class;

  public static void apply(int slotId) {
    ParserRegistry.inst[slotId].putParser(MsrpParserConfig.PARSER_TYPE, PARSER_CLASS);
    HeaderRegistry[] headerRegistryArray = HeaderRegistry.inst;
    // Cleared before adding so the MSRP configs of this slot come from HEADERS alone.
    headerRegistryArray[slotId].clear(MsrpParserConfig.PARSER_TYPE);
    headerRegistryArray[slotId].addHeaderConfigs(MsrpParserConfig.PARSER_TYPE, HEADERS.values());
    HeaderParseProceduresRegistry.inst[slotId].putProcedures(MsrpParserConfig.PARSER_TYPE, HEADER_PARSE_PROCEDURES_CLASS);
  }
}
