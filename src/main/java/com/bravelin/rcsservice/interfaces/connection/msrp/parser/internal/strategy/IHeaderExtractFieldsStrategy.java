/*
 * Defines a cloneable strategy that takes header bytes through accept and exposes what it
 * extracted as parallel lists: one value per entry, plus per-entry lists of attribute names and
 * attribute values; describeContents renders them as text.
 */
package com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;
import java.util.List;

/** the message header is just simple line text in begin of message */
public interface IHeaderExtractFieldsStrategy extends Cloneable {
  boolean accept(ByteBuffer buffer);

  IHeaderExtractFieldsStrategy clone();

  List<ByteBuffer> getValueTexts();

  List<List<ByteBuffer>> getAttributeNameTexts();

  List<List<ByteBuffer>> getAttributeValueTexts();

  default String describeContents() {
    List<ByteBuffer> values = this.getValueTexts();
    List<List<ByteBuffer>> attributeNames = this.getAttributeNameTexts();
    List<List<ByteBuffer>> attributeValues = this.getAttributeValueTexts();

    StringBuilder b =
        new StringBuilder()
            .append("Extracted data by ")
            .append(this.getClass().getSimpleName())
            .append(System.lineSeparator());
    // All three lists must line up: each value index needs a name list, and every name needs a
    // value at the same position, or get throws. For example, value "a" with attribute x=1 prints
    // "value=a x=1 ".
    for (int i = 0; i < values.size(); i++) {
      b.append("value=").append(StringUtil.u8bToStr(values.get(i))).append(" ");
      if (attributeNames.get(i).size() == 0) {
        b.append(System.lineSeparator());
        continue;
      }
      for (int a = 0; a < attributeNames.get(i).size(); a++) {
        b.append(StringUtil.u8bToStr(attributeNames.get(i).get(a)))
            .append("=")
            .append(StringUtil.u8bToStr(attributeValues.get(i).get(a)))
            .append(" ");
      }
      b.append(System.lineSeparator());
    }
    return b.toString();
  }
}
