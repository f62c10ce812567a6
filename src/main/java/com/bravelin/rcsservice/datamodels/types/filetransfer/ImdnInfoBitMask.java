/*
 * Decodes an int of IMDN disposition bits into a set of ImdnInfoBitMaskFlag constants and turns
 * the set back into an int. The set persists across calls, so repeated decoding only adds flags.
 * contains logs each query with the slot id before it tests the set.
 */
package com.bravelin.rcsservice.datamodels.types.filetransfer;

import com.bravelin.rcsservice.log.SLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ImdnInfoBitMask {
    private static final String TAG = "[FT##]";

    private final int mSlotId;
    private final Set mImdnInfoBitMaskFlagSet;

    public enum ImdnInfoBitMaskFlag {
        UNKNOWN(0x00),
        RCSSH_FTC_DISPOSITION_TYPE_DELIVERY(0x01),
        RCSSH_FTC_DISPOSITION_TYPE_DISPLAY(0x02),
        RCSSH_FTC_DISPOSITION_TYPE_BURNED(0x04);

        private final int mBitMaskValue;

        ImdnInfoBitMaskFlag(int value) {
            mBitMaskValue = value;
        }

        public int getInt() {
            return mBitMaskValue;
        }

        /**
         * Unlike the other lookups here, a number with no match, such as 3 or 8, returns null
         * rather than UNKNOWN.
         */
        public static ImdnInfoBitMaskFlag getEnumByInt(int value) {
            for (ImdnInfoBitMaskFlag e : ImdnInfoBitMaskFlag.values()) {
                if (e.mBitMaskValue == value) {
                    return e;
                }
            }
            return null;
        }
    }

    public ImdnInfoBitMask(int slotId) {
        mSlotId = slotId;
        SLogger.dbg(TAG, slotId, "Constructor");
        mImdnInfoBitMaskFlagSet = new HashSet();
    }

    public ImdnInfoBitMask(int slotId, int bitMaskCode) {
        mSlotId = slotId;
        SLogger.dbg(TAG, slotId, "Constructor");
        mImdnInfoBitMaskFlagSet = new HashSet();
        setImdnInfoBitMasks(bitMaskCode);
    }

    public void setImdnInfoMask(ImdnInfoBitMaskFlag bit) {
        mImdnInfoBitMaskFlagSet.add(bit);
    }

    public void setImdnInfoBitMasks(int bitMaskCode) {
        ImdnInfoBitMaskFlag bitStatus;

        // Checks the single-bit flags 0x01, 0x02 and 0x04.
        for (int i = 0; i <= 2; i++) {
            // 1 << i covers only 1, 2 and 4, and each of these has a constant, so bitStatus is
            // never null on the next line and UNKNOWN is never added. Bits above 0x04 are ignored;
            // for example, 0x03 sets DELIVERY and DISPLAY.
            bitStatus = ImdnInfoBitMaskFlag.getEnumByInt(1 << i);
            if ((bitStatus.getInt() & bitMaskCode) == bitStatus.getInt()) {
                setImdnInfoMask(ImdnInfoBitMaskFlag.getEnumByInt(1 << i));
            }
        }
    }

    public boolean contains(ImdnInfoBitMaskFlag bit) {
        SLogger.dbg(TAG, mSlotId, "contain check " + bit);
        return mImdnInfoBitMaskFlagSet.contains(bit);
    }

    /**
     * Sums the distinct flag values, which equals their bitwise OR. After decoding 0x0B the result
     * is 0x03, because 0x08 has no flag.
     */
    public int getIntTypeBitMask() {
        int result = 0;
        Iterator itr = mImdnInfoBitMaskFlagSet.iterator();

        while (itr.hasNext()) {
            ImdnInfoBitMaskFlag flag = (ImdnInfoBitMaskFlag) itr.next();
            result += flag.getInt();
        }
        return result;
    }
}
