/*
 * Decodes an int bitmask of file-transfer info flags into a set of BitMaskFlag constants and
 * rebuilds the int from that set. Decoding runs through the two-argument constructor or
 * setFtBitMasks, and it adds to the set without clearing it; setFtBitMask adds one flag and
 * contains tests membership. The slot id appears only in log output.
 */
package com.bravelin.rcsservice.datamodels.types.filetransfer;

import com.bravelin.rcsservice.log.SLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FtBitMask {

    private static final String TAG = "[FT##]";

    private final int mSlotId;
    /**
     * Holds only BitMaskFlag values, because setFtBitMask is the only place that adds to it; the
     * cast in getIntTypeBitMask relies on this. As a HashSet, it keeps a flag only once however
     * often the flag is set.
     */
    private final Set mBitMaskFlagSet;

    public enum BitMaskFlag {
        UNKNOWN(0x00),
        RCSSH_FT_P_ASSERTED_SERVICE_INFO_EXIST(0x0001),
        RCSSH_FT_MESSAGE_BODY_CPIM_INFO_EXIST(0x0002),
        RCSSH_FT_MESSAGE_BODY_RESOURCE_LIST_INFO_EXIST(0x0004),
        RCSSH_FT_MESSAGE_BODY_SDP_INFO_EXIST(0x0008),
        RCSSH_FT_THUMBNAIL_INFO_EXIST(0x0010),
        RCSSH_FT_MSRP_DISP_RENDER(0x0100),
        RCSSH_FT_MSRP_INFO_IN(0x10000);
        ;

        private final int mBitMaskValue;

        BitMaskFlag(int value) {
            mBitMaskValue = value;
        }

        public int getInt() {
            return mBitMaskValue;
        }

        public static BitMaskFlag getEnumByInt(int value) {
            for (BitMaskFlag e : BitMaskFlag.values()) {
                if (e.mBitMaskValue == value) {
                    return e;
                }
            }
            return UNKNOWN;
        }
    }

    public FtBitMask(int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
        mBitMaskFlagSet = new HashSet();
    }

    public FtBitMask(int slotId, int bitMaskCode) {
        SLogger.dbg(TAG, slotId, "Constructor, bitMaskCode : 0x" + Integer.toHexString(bitMaskCode));
        mSlotId = slotId;
        mBitMaskFlagSet = new HashSet();
        setFtBitMasks(bitMaskCode);
    }

    public void setFtBitMask(BitMaskFlag bit) {
        mBitMaskFlagSet.add(bit);
    }

    public void setFtBitMasks(int bitMaskCode) {
        SLogger.dbg(TAG, mSlotId, "setFtBitMasks, bitMaskCode : 0x" + Integer.toHexString(bitMaskCode));
        // UNKNOWN has the value 0, so its test always passes and it joins the set on every call.
        // It adds nothing to the sum in getIntTypeBitMask.
        for (FtBitMask.BitMaskFlag flag : FtBitMask.BitMaskFlag.values()) {
            // Set the flag when all of its bits are present in the bitmask code.
            if ((flag.getInt() & bitMaskCode) == flag.getInt()) {
                SLogger.dbg(TAG, mSlotId, " setting mask: "+ flag);
                setFtBitMask(flag);
            }
        }
    }

    public boolean contains(BitMaskFlag bit) {
        return mBitMaskFlagSet.contains(bit);
    }

    /**
     * Sums the flags in the set. Each flag has its own bit and the set holds no duplicates, so the
     * sum equals their bitwise OR. For example, code 0x0129 decodes to 0x0001, 0x0008 and 0x0100
     * (plus UNKNOWN), and this method then returns 0x0109, because 0x0020 matches no flag.
     */
    public int getIntTypeBitMask() {
        int result = 0;
        Iterator itr = mBitMaskFlagSet.iterator();

        while (itr.hasNext()) {
            BitMaskFlag flag = (BitMaskFlag) itr.next();
            result += flag.getInt();
        }
        return result;
    }
}
