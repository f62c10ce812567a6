package com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This object would save extracted header value.
 *
 * <p>For some special reason, chunk extracted could not be finish. Using <code>accept</code> to
 * commit current chunk, and extracting continues next chunk.
 */
public interface IHeaderValueStrategy extends Cloneable {

  boolean accept(ByteBuffer buffer);

  IHeaderValueStrategy clone();

  boolean isFinal();

  ByteBuffer getValueText();

  /**
   * By default the value bytes are read as text through StringUtil.u8bToStr. Implementations may
   * return a typed value instead.
   */
  default Object getValue() {
    return StringUtil.u8bToStr(getValueText());
  }

  /**
   * Returns each element's own clone() result, in input order. An empty input gives an empty list.
   */
  static List<IHeaderValueStrategy> cloneValueStrategies(
      Collection<? extends IHeaderValueStrategy> strategies) {
    List<IHeaderValueStrategy> cloned = new ArrayList<>(strategies.size());
    for (IHeaderValueStrategy s : strategies) cloned.add(s.clone());
    return cloned;
  }
}
