/*
 * Bundles a packetizing parser, a sliceable byte channel and a packet container into one holder
 * whose references are fixed at construction.
 */
package com.bravelin.rcsservice.connection.msrp.parser;

import androidx.annotation.NonNull;

import com.bravelin.rcsservice.connection.msrp.parser.common.PacketContainer;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.SliceableByteChannel;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.IPacketizingParser;

class MessageParserManager$ParserHolder {

    public final IPacketizingParser parser;
    public final SliceableByteChannel data;
    public final PacketContainer container;

    /**
     * All three arguments are marked non-null and stored in final fields, so each holder keeps the
     * same trio for its whole lifetime.
     */
    MessageParserManager$ParserHolder(@NonNull IPacketizingParser parser,
            @NonNull SliceableByteChannel data,
            @NonNull PacketContainer container) {

        this.parser = parser;
        this.data = data;
        this.container = container;
    }
}
