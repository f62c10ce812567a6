/*
 * Receives raw radio indications from the radio HAL callback and passes those for this instance's
 * slot to OemRil.processUnsolicited as successful OemRilResults. An indication that arrives whole
 * is forwarded at once. A segmented indication is gathered in a buffer that lasts across calls.
 * The buffer starts again at segment 0 and is delivered, then cleared, once it reaches the stated
 * total length.
 */
package com.bravelin.rcsservice.network.adaptor;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.util.ArrayList;

import vendor.samsung_slsi.telephony.hardware.radioExternal.V1_0.IOemSlsiRadioExternalInd;

public class OemSlsiRadioExternalInd extends IOemSlsiRadioExternalInd.Stub{
    private static final String TAG = "[" + OemSlsiRadioExternalInd.class.getSimpleName() + "] ";
    private final OemRil mOemRil;
    /**
     * Keeps the bytes of a segmented indication between callbacks, and is null when no segmented
     * indication is in progress.
     */
    private ArrayList<Byte> mIndMultiFrameDataBuf;

    OemSlsiRadioExternalInd(OemRil oemRil) {
        mOemRil = oemRil;
    }

    @Override
    public void rilExternalRawIndication(int rilMsgId, int slotId,
                                         ArrayList<Byte> dataBuf, int dataLen) {
        // Callbacks for other slots are ignored, so each instance serves only the slot of its
        // OemRil.
        if (mOemRil.getSlotId() != slotId) {
            return;
        }

        // No request is matched here, so the serial is fixed at -1 and the status at success.
        OemRilResult oemRilResult = new OemRilResult(slotId, rilMsgId,
                -1, OemRilConstants.Status.STATUS_SUCCESS.getCode(),
                StringUtil.arrayListToPrimitiveArray(dataBuf), dataLen);

        mOemRil.processUnsolicited(oemRilResult);
    }

    @Override
    public void rilExternalRawIndicationSeg(int rilMsgId, int slotId,
                                            ArrayList<Byte> dataBuf, int dataLen,
                                            int segNum, int totalLen) {
        if (mOemRil.getSlotId() != slotId) {
            return;
        }
        SLogger.dbg(TAG, slotId,"DataLength: "+dataLen+", segIndex: "+segNum+", totalLen: "+totalLen);
        // Segment 0 starts a new buffer and drops any unfinished one. For example, segments of 100
        // and 50 bytes with totalLen 150 deliver one result after the second call.
        if (segNum == 0) {
            mIndMultiFrameDataBuf = new ArrayList<>(dataBuf);
        } else {
            mIndMultiFrameDataBuf.addAll(dataBuf);
        }

        // Using >= means a buffer that overshoots is still delivered, and the length reported is
        // totalLen rather than the buffer size.
        if (mIndMultiFrameDataBuf.size() >= totalLen) {
            OemRilResult oemRilResult = new OemRilResult(slotId, rilMsgId,
                    -1, OemRilConstants.Status.STATUS_SUCCESS.getCode(),
                    StringUtil.arrayListToPrimitiveArray(mIndMultiFrameDataBuf), totalLen);

            SLogger.dbg(TAG, slotId,"OemRil->processUnsolicited(): rilcMsgId(" + rilMsgId + "), totalLen(" + totalLen + ")");
            mOemRil.processUnsolicited(oemRilResult);
            // Clearing the buffer makes the next segmented indication begin at segment 0.
            mIndMultiFrameDataBuf = null;
        }
    }
}
