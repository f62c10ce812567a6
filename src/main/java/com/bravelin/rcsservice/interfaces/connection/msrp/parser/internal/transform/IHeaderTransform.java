package com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.transform;

import java.nio.ByteBuffer;

/**
 * This object transform one set of HeaderField to another. Such as remove or move your accepted
 * header values with rules that meet your demand.
 *
 * <p>The header value should be discrete one by one. Used in reader.
 */
public interface IHeaderTransform {
  /**
   * Applied to one discrete header value at a time; the result replaces the input.
   */
  ByteBuffer transform(ByteBuffer buf);
}
