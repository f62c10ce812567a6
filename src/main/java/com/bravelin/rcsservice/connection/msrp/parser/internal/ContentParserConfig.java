/*
 * Gathers the defaults for the CONTENT parser type: no header configs, no header parse procedures
 * class, and ContentParser as the parser class. apply calls reset with CONTENT on the parser,
 * header and parse-procedures registries for one slot.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal;

import com.bravelin.rcsservice.connection.msrp.parser.common.HeaderDescriptor;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common.ParserType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.IHeaderParseProcedures;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.IPacketizingParser;

import java.util.Collections;
import java.util.Map;

public final class ContentParserConfig {

    public static final ParserType PARSER_TYPE = ParserType.CONTENT;

    private ContentParserConfig() {
    }

    public static final class DEFAULT_CONFIG {

        static final Map<HeaderDescriptor, HeaderConfig> HEADERS = Collections.emptyMap();

        static final Class<? extends IHeaderParseProcedures> HEADER_PARSE_PROCEDURES_CLASS = null;

        static final Class<? extends IPacketizingParser> PARSER_CLASS = ContentParser.class;

        public static void apply(final int slotId) {
            // slotId indexes each registry's inst array, so an out-of-range value throws
            // ArrayIndexOutOfBoundsException at the first array it exceeds.
            ParserRegistry.inst[slotId].reset(PARSER_TYPE);
            HeaderRegistry.inst[slotId].reset(PARSER_TYPE);
            HeaderParseProceduresRegistry.inst[slotId].reset(PARSER_TYPE);
        }

    }

}
