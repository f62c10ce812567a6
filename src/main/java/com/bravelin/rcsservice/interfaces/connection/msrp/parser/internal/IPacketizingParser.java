/*
 * Incremental MSRP packet parser: setContainer supplies the container, and accept takes a source
 * channel and returns the resulting ParserState, which getState also gives. getContent gives the
 * body as a channel.
 */
package com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal;

import com.bravelin.rcsservice.connection.msrp.parser.common.PacketContainer;
import com.bravelin.rcsservice.connection.msrp.parser.internal.ParserState;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.SliceableByteChannel;

public interface IPacketizingParser {
    public void setContainer(PacketContainer packetContainer);
    public SliceableByteChannel getContent();
    public ParserState getState();
    public ParserState accept(SliceableByteChannel sourceChannel);
}
