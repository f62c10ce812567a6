package com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy;

import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;

/**
 * After either method returns, the channel's position is the first body byte, so callers read the
 * body from there.
 */
public interface IHeaderExtractStrategy {
  /**
   * Move position of channel to first byte of message body, save the header data.
   *
   * @param buffer of channel.
   * @return ByteBuffer of header.
   */
  ByteBuffer getHeader(SeekableByteChannel buffer);

  /** Move position of channel to first byte of message body, drop the header data. */
  boolean skipHeader(SeekableByteChannel buffer);
}
