/*
 * Reads or skips one CRLF-terminated header line from a seekable channel. On success the position
 * ends just past the CRLF; when no CRLF follows, it is put back where it started. One shared
 * instance, inst, serves all callers because the class holds no state.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import androidx.annotation.Nullable;

import com.bravelin.rcsservice.connection.msrp.parser.common.ByteBufferUtil;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderExtractStrategy;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;

public class ExtractStrategy implements IHeaderExtractStrategy {
    public static final IHeaderExtractStrategy inst = new ExtractStrategy();

    private ExtractStrategy() {}

    @Nullable
    @Override
    public ByteBuffer getHeader(SeekableByteChannel sbc) {
        ByteBuffer rst = null;
        try{
            long current = sbc.position();
            long nextCrLf = new ByteBufferUtil().findDelimiterPosition(sbc, "\r\n");
            if (-1 == nextCrLf) {
                sbc.position(current);
                return null;
            }
            // The delimiter position is absolute, so its distance from current is the line length:
            // starting at 10 with CRLF at 25 reads 15 bytes and moves the channel to 27.
            rst = ByteBuffer.allocate((int)(nextCrLf - current));
            // The position is reset before reading because the search is not relied on to leave it
            // at current.
            sbc.position(current);
            sbc.read(rst);
            // Rewound so the caller reads the header from index 0.
            rst.rewind();
            sbc.position(nextCrLf + 2); // +2 for getting over the \r\n
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rst;
    }

    @Override
    public boolean skipHeader(SeekableByteChannel sbc) {
        try{
            long current = sbc.position();
            long nextCrLf = new ByteBufferUtil().findDelimiterPosition(sbc, "\r\n");
            if (-1 == nextCrLf) {
                sbc.position(current);
                return false;
            }
            // Same advance past the CRLF as getHeader, without copying the line.
            sbc.position(nextCrLf + 2);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
