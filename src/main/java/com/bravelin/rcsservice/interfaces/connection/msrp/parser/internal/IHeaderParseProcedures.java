/*
 * Splits MSRP header parsing into steps driven by a HeaderConfig. The steps match the header name
 * on a channel, extract the header bytes into a ByteBuffer, split fields from that buffer, and
 * fill a Header's values and attributes. runSingleHeaderConfig applies one config to a channel
 * with a PacketContainer and returns a boolean result.
 */
package com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal;

import com.bravelin.rcsservice.connection.msrp.parser.common.Header;
import com.bravelin.rcsservice.connection.msrp.parser.common.PacketContainer;
import com.bravelin.rcsservice.connection.msrp.parser.internal.HeaderConfig;

import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;

public interface IHeaderParseProcedures {

    public boolean runSingleHeaderConfig(
            final PacketContainer container, final HeaderConfig headerConfig,
            final SeekableByteChannel channel);

    public boolean matchName(HeaderConfig headerConfig, SeekableByteChannel channel);

    public ByteBuffer extractHeader(HeaderConfig headerConfig, SeekableByteChannel channel);

    public void extractHeaderValues(Header header, HeaderConfig headerConfig);

    public boolean extractFields(HeaderConfig headerConfig, ByteBuffer fieldsBuff);

    public void extractAttributes(Header hdrObj, HeaderConfig headerConfig);
}
