package com.bravelin.rcsservice.connection.msrp.parser.internal;

import com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common.ParserType;

/**
 * Holds the parser type shared by the MSRP config classes. It cannot be instantiated.
 */
public final class MsrpParserConfig {
    public static final ParserType PARSER_TYPE = ParserType.MSRP;

    private MsrpParserConfig() {
    }
}
