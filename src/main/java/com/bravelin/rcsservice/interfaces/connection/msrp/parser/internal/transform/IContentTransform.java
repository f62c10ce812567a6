/*
 * Declares a step that maps one seekable byte channel to another.
 */
package com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.transform;

import java.nio.channels.SeekableByteChannel;

public interface IContentTransform {
  SeekableByteChannel accept(SeekableByteChannel buffer);
}
