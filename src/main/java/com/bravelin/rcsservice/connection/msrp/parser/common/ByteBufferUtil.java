/*
 * Searches, splits, trims and copies byte ranges for MSRP parsing, over ByteBuffers and seekable
 * channels. Buffer methods work on a read-only view of the argument, so the caller's position and
 * limit stay unchanged. They report absolute buffer indices, not offsets from the position.
 * findDelimitersPositions does the matching that split and the single-delimiter lookup build on.
 */
package com.bravelin.rcsservice.connection.msrp.parser.common;

import com.bravelin.rcsservice.connection.msrp.MsrpUtil;
import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ByteBufferUtil {

    /**
     * Chunk size read per step when scanning a channel.
     */
    private static final int SIZE_4KB = 1024 * 4;

    /**
     * Cuts the range from position to limit at delimiter matches, dropping the delimiters, into at
     * most limit heap copies rewound to 0. Example: "a,b,,c" split on "," cuts at 1, 3 and 4,
     * giving "a", "b", "" and "c"; limit 2 keeps only the cut at 1, giving "a" and "b,,c".
     */
    public ByteBuffer[] split(ByteBuffer src,
            List<String> delimiters, int limit) {
        ByteBuffer buffer = src.asReadOnlyBuffer();
        int start = buffer.position();
        int indicesLen = buffer.limit();
        // limit pieces need at most limit - 1 cuts.
        int limitHelper = limit - 1;
        // Copy, since the result may be an immutable empty list
        List<DelimiterPosition> indices =
                new ArrayList<>(findDelimitersPositions(buffer, delimiters, limitHelper));
        // Sentinel cut at the limit with an empty delimiter, so the last piece runs to the end of
        // the range.
        indices.add(new DelimiterPosition("", indicesLen));
        buffer.position(start);
        ByteBuffer[] splits = new ByteBuffer[indices.size()];
        int i = 0;
        for (DelimiterPosition idx : indices) {
            // Example: "aaa" split on "aa" matches at 0 and 1; after the cut at 0, start is 2, so
            // the match at 1 is skipped. Skipped matches still counted toward limit, so fewer
            // pieces than limit can come back.
            if (idx.position < start) {
                // A match that overlaps the previous delimiter is not a cut point.
                continue;
            }
            buffer.limit(idx.position);
            buffer.position(start);
            splits[i] = ByteBuffer.allocate(buffer.remaining());
            splits[i].put(buffer);
            splits[i].rewind();
            i++;
            start = idx.position + idx.delimiter.length();
        }
        return Arrays.copyOf(splits, i);
    }

    public ByteBuffer[] split(ByteBuffer src, List<String> delimiters) {
        return split(src, delimiters, Integer.MAX_VALUE);
    }

    /**
     * Copies the range without its leading and trailing trim bytes; an empty or all-trim range
     * yields an empty buffer. Example: "  ab " trimmed of spaces gives start 2, end 4 and "ab".
     */
    public ByteBuffer trim(ByteBuffer src, byte trim) {
        ByteBuffer buffer = src.asReadOnlyBuffer();
        int start;
        int end;
        boolean startExists = false;
        for (start = buffer.position(); start < buffer.limit(); start++) {
            if (buffer.get(start) != trim) {
                startExists = true;
                break;
            }
        }
        if (startExists) {
            end = buffer.limit();
            // start holds a non-trim byte, so end stops at start + 1 at the lowest and the copy is
            // never empty.
            for (; end > start; end--) {
                if (buffer.get(end - 1) != trim) {
                    break;
                }
            }
            buffer.position(start);
            buffer.limit(end);
            ByteBuffer dest = ByteBuffer.allocate(buffer.remaining());
            dest.put(buffer);
            dest.rewind();
            return dest;
        } else {
            return ByteBuffer.allocate(0);
        }
    }

    /**
     * Copies bytes from 0 up to the source limit into a buffer of the same capacity and kind,
     * direct or heap; the result has position 0 and limit at capacity, with zeros past the source
     * limit.
     */
    public ByteBuffer clone(ByteBuffer buffer) {
        ByteBuffer cloned;
        if (buffer.isDirect()) {
            cloned = ByteBuffer.allocateDirect(buffer.capacity());
        } else {
            cloned = ByteBuffer.allocate(buffer.capacity());
        }
        buffer = buffer.asReadOnlyBuffer();
        buffer.rewind();
        cloned.put(buffer);
        cloned.rewind();
        return cloned;
    }

    /**
     * Collects every match of each delimiter, overlapping ones included, sorted by index with ties
     * in delimiter-list order, then keeps the first limit. No delimiters gives an immutable empty
     * list.
     */
    public List<DelimiterPosition> findDelimitersPositions(
            ByteBuffer src,
            List<String> delimiters,
            int limit) {
        List<DelimiterPosition> indices;
        if (delimiters.isEmpty()) {
            indices = Collections.emptyList();
        } else {
            indices = new ArrayList<>();
            ByteBuffer buffer = src.asReadOnlyBuffer();
            int start = buffer.position();
            for (String delimiter : delimiters) {
                buffer.position(start);
                byte[] delimiterBytes = delimiter.getBytes();
                byte[] candidateBytes = new byte[delimiterBytes.length];
                int j;
                // Last start index where a whole delimiter still fits.
                int maxlen = buffer.limit() - candidateBytes.length;
                for (j = buffer.position(); j <= maxlen; j++) {
                    buffer.position(j);
                    buffer.get(candidateBytes, 0, candidateBytes.length);
                    if (Arrays.equals(candidateBytes, delimiterBytes)) {
                        indices.add(new DelimiterPosition(delimiter, j));
                    }
                }
            }
            Collections.sort(indices);
            if (indices.size() > limit) {
                indices = indices.subList(0, limit);
            }
        }
        return indices;
    }

    /**
     * Index of the earliest match, or -1 if there is none.
     */
    public int findDelimiterPosition(ByteBuffer src, String delimiter) {
        List<DelimiterPosition> indices =
                findDelimitersPositions(src, new MsrpUtil().aList(new String[]{delimiter}), 1);
        if (indices.size() == 1) {
            return indices.get(0).position;
        } else {
            return -1;
        }
    }

    /**
     * Scans from the channel's current position in 4 KB chunks and returns the absolute offset of
     * the first match, or -1 if none is found or an IOException is logged. The channel position is
     * left moved.
     */
    public long findDelimiterPosition(SeekableByteChannel channel, String delimiter) {
        byte[] byteDelimiter = delimiter.getBytes();
        ByteBuffer byteBuffer = ByteBuffer.allocate(byteDelimiter.length);
        ByteBuffer dst = ByteBuffer.allocate(SIZE_4KB);
        byteBuffer.put(byteDelimiter);
        byteBuffer.rewind();
        try {
            long pos = channel.position();
            while (pos <= channel.size() - byteBuffer.capacity()) {
                channel.position(pos);
                int n = channel.read(dst);
                dst.rewind();
                dst.limit(n);
                while (dst.remaining() >= byteBuffer.capacity()) {
                    // Window of exactly delimiter length, so equals compares just those bytes.
                    dst.limit(dst.position() + byteBuffer.capacity());
                    if (byteBuffer.equals(dst)) {
                        return pos + dst.position();
                    }
                    dst.position(dst.position() + 1);
                    dst.limit(n);
                }
                // Reset buffer for the next chunk.
                dst.clear();
                // Chunks overlap by delimiter length - 1 so a match across a boundary is still
                // found; n = 4096 with a 2-byte delimiter advances pos by 4095. The floor of 1
                // keeps pos moving when fewer bytes were read.
                pos += Math.max(n - byteBuffer.capacity() + 1, 1);
            }
        } catch (IOException e) {
            SLogger.err("[CONN][PRSR]", -1,
                    "Error occurred while looking for a delimiter ");
            e.printStackTrace();
        }
        return -1L;
    }

    /**
     * Scans backwards from the last index where the delimiter fits down to the position and
     * returns the last match's absolute index, or -1.
     */
    public int findLastPositionOf(ByteBuffer src, String delimiter) {
        ByteBuffer buffer = src.asReadOnlyBuffer();
        int start = buffer.position();
        byte[] delimiterBytes = delimiter.getBytes();
        byte[] candidateBytes = new byte[delimiterBytes.length];
        for (int i = buffer.limit() - candidateBytes.length; i >= start; i--) {
            buffer.position(i);
            buffer.get(candidateBytes, 0, candidateBytes.length);
            if (Arrays.equals(candidateBytes, delimiterBytes)) {
                return i;
            }
        }
        return -1;
    }
}
