package com.bravelin.rcsservice.interfaces.connection.msrp.parser;

import java.nio.channels.ClosedChannelException;
import java.nio.channels.SeekableByteChannel;

/**
 * Extended channel interface to support slicing a {@link SeekableByteChannel} into a smaller size
 * element for progressive processing.
 */
public interface SliceableByteChannel extends SeekableByteChannel {

    /**
     * Returns a textual description of the channel contents.
     */
    String describeContents();

    /**
     * Returns a textual description of the channel contents, bounded by the given value.
     */
    String describeContents(int limit);

    /**
     * Creates a slice of this channel with specific offset and length.
     *
     * @param offset position within this channel where the slice will start.
     * @param length limit of the slice.
     *
     * @return buffered source channel.
     *
     * @throws ClosedChannelException if the channel is closed.
     * @throws IllegalArgumentException if starting position is greater than channel size.
     */
    SliceableByteChannel slice(final long offset, final long length)
                throws ClosedChannelException, IllegalArgumentException;

    /**
     * Creates a slice of this channel with specific offset and length.
     *
     * @param offset position within this channel where the slice will start.
     * @param length limit of the slice.
     * @param useDirectBuffer true if the slice should use a direct byte buffer; false otherwise.
     *
     * @return buffered source channel.
     *
     * @throws ClosedChannelException if the channel is closed.
     * @throws IllegalArgumentException if starting position is greater than channel size.
     */
    SliceableByteChannel slice(final long offset, final long length, final boolean useDirectBuffer)
                throws ClosedChannelException, IllegalArgumentException;
}
