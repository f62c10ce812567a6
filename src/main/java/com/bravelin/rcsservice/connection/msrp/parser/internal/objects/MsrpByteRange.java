package com.bravelin.rcsservice.connection.msrp.parser.internal.objects;

import com.bravelin.rcsservice.connection.msrp.MsrpUtil;
import com.bravelin.rcsservice.connection.msrp.parser.common.ByteBufferUtil;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.internal.objects.Range;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.SliceableByteChannel;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.IMsrpByteRange;
import com.bravelin.rcsservice.util.StringUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * MSRP MsrpByteRange describes msrp-byte-range entity which consists of start, end, total range.
 * msrp-byte-range is included in Byte-Range header and described at RFC-4975.
 * MSRP MsrpByteRange object is immutable.
 * <p>
 * Examples :
 * '1-10/*'
 * '11-11/16'
 */
public final class MsrpByteRange implements IMsrpByteRange {
    /**
     * Raw list of Integers in Range ordinal order; -1 stands for '*'.
     */
    private final List mRanges;

    private MsrpByteRange(Integer[] ranges) {
        mRanges = Collections.unmodifiableList(Arrays.asList(ranges));
    }

    public static IMsrpByteRange parse(ByteBuffer rawByteRange) {
        IMsrpByteRange msrpByteRange = null;
        if (rawByteRange != null) {
            // A read-only duplicate has its own position, so rewinding parses the whole input and
            // leaves the caller's position untouched.
            rawByteRange = rawByteRange.asReadOnlyBuffer();
            rawByteRange.rewind();
            ByteBufferUtil byteBufferUtil = new ByteBufferUtil();
            ByteBuffer[] parts = byteBufferUtil.split(rawByteRange, new MsrpUtil().aList("-", "/"));
            if (checkElements(parts)) {
                msrpByteRange = buildMsrpByteRangeObject(parts);
            }
        }
        return msrpByteRange;
    }

    private static IMsrpByteRange buildMsrpByteRangeObject(ByteBuffer[] parts) {
        Integer[] tempRanges = new Integer[Range.values().length];
        for (int i = 0; i < Range.values().length; i++) {
            // Only the first byte is tested, so any element starting with '*' becomes -1.
            if (parts[i].get(0) == MsrpConstants.ASTERISK.get(0)) {
                tempRanges[i] = -1;
            } else {
                try {
                    tempRanges[i] = Integer.parseInt(StringUtil.u8bToStr(parts[i]));// get integer from byte
                } catch (NumberFormatException e) {
                    return null;
                }
                // -1 is reserved for '*'. Values beyond int range fail parseInt and also give
                // null.
                if (tempRanges[i] < 0) {
                    return null;
                }
            }
        }
        return new MsrpByteRange(tempRanges);
    }

    /**
     * Defines if Byte-Range corresponds to the end of the message
     * <p>
     * Note : Consider Total range as a first priority.
     * When both End and Total are not available (-1), assume that Byte-Range does not correspond to the end of message
     *
     * @return true, when ByteRange corresponds to the end of the message
     */
    @Override
    public boolean isLast() {
        if (mRanges.get(Range.END.ordinal()).equals(-1) && mRanges.get(Range.TOTAL.ordinal()).equals(-1)) {
            return false;
        } else
            return (mRanges.get(Range.END.ordinal()).equals(mRanges.get(Range.TOTAL.ordinal())));
    }

    public static IMsrpByteRange buildByteRange(SliceableByteChannel dataChannel) throws IOException {
        // Describes the whole channel as one range. Size 500 gives "1-500/500", which isLast
        // reports as true. The cast assumes the size fits in an int.
        final int totalSize = (int) dataChannel.size();
        return new MsrpByteRange(new Integer[]{1, totalSize, totalSize});
    }


    /**
     * get Start-Range
     *
     * @return Start-Range always positive value
     */
    @Override
    public int getStartRange() {
        // Casts are needed because the list is raw.
        return (Integer) mRanges.get(Range.START.ordinal());
    }

    /**
     * get End-Range
     *
     * @return End-Range possible value (-1)
     */
    @Override
    public int getEndRange() {
        return (Integer) mRanges.get(Range.END.ordinal());
    }

    /**
     * get total-Range
     *
     * @return total-range possible value (-1)
     */
    @Override
    public int getTotalRange() {
        return (Integer) mRanges.get(Range.TOTAL.ordinal());
    }

    @Override
    public String getTextValue() {
        return getStartRange() + "-" + getEndRange() + "/" + getTotalRange();
    }

    /**
     * Check each element of rawInputMessage against both conditions, returns true if pass
     * 1. Number of elements == Range.values().length
     * 2. No element is null or empty
     *
     * @return true if input pass - all elements are OK.
     */
    private static boolean checkElements(ByteBuffer[] parts) {
        boolean pass = false;
        if (parts.length == Range.values().length) {
            pass = true;
            for (int i = 0; i < Range.values().length; i++) {
                // Emptiness is judged by capacity, not by remaining bytes.
                if (parts[i] == null || parts[i].capacity() == 0) {
                    pass = false;
                    break;
                }
            }
        }
        return pass;
    }

    @Override
    public String toString() {
        return "MsrpByteRange{" + getTextValue() + "}";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || MsrpByteRange.class != obj.getClass())
            return false;
        MsrpByteRange that = (MsrpByteRange) obj;
        return mRanges.equals(that.mRanges);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mRanges);
    }
}
