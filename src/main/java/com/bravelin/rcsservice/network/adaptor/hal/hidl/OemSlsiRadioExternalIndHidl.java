/*
 * Receives raw radio indications for one SIM slot from the HAL interface and hands them to a
 * listener as OemRilResult objects. The nested stub is the binder callback object that getStub
 * exposes, and the two-argument constructor builds it with this instance. Both of the stub's
 * callbacks first drop any indication whose slot differs from mSlotId. Single indications are
 * forwarded at once. Segmented ones are gathered per message id in the base class's
 * mReceivingSegmentRilMessageMap until complete, then forwarded and removed.
 */
package com.bravelin.rcsservice.network.adaptor.hal.hidl;

import com.bravelin.rcsservice.network.adaptor.hal.IOemSlsiRadioExternalIndListener;
import com.bravelin.rcsservice.network.adaptor.hal.OemSlsiRadioExternalIndBase;
import android.os.RemoteException;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants.Status;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.OemRilResult;
import com.bravelin.rcsservice.network.adaptor.hal.OemSlsiRadioExternalIndBase.SegmentRilMessage;
import com.bravelin.rcsservice.util.StringUtil;
import java.util.ArrayList;
import vendor.samsung_slsi.telephony.hardware.radioExternal.V1_0.IOemSlsiRadioExternalInd;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants;

public class OemSlsiRadioExternalIndHidl extends OemSlsiRadioExternalIndBase {

    public OemSlsiRadioExternalIndHidl(int slotId) {
        super(slotId);
    }

    public OemSlsiRadioExternalIndHidl(int slotId, IOemSlsiRadioExternalIndListener listener) {
        super(slotId, listener);
        // Inside this class the simple name resolves to the nested stub below, not to the
        // package-level class of the same name, and both fields of the stub receive this instance.
        mStub = new OemSlsiRadioExternalIndStub(this, this);
    }

    @Override
    public Object getStub() {
        return mStub;
    }

    static class OemSlsiRadioExternalIndStub extends IOemSlsiRadioExternalInd.Stub {

        final OemSlsiRadioExternalIndHidl hidl;
        OemSlsiRadioExternalIndHidl mOemSlsiRadioExternalInd;

        public OemSlsiRadioExternalIndStub(OemSlsiRadioExternalIndHidl hidl, OemSlsiRadioExternalIndHidl oemSlsiRadioExternalInd) {
            this.hidl = hidl;
            mOemSlsiRadioExternalInd = oemSlsiRadioExternalInd;
        }

        @Override
        public void rilExternalRawIndication(int rilcMsgId, int slotId, ArrayList rawData, int totalLen) throws RemoteException {
            if(hidl.mSlotId == slotId) {
                // Unsolicited indications have no request serial, so -1 is passed, and the status
                // is always success; the reported length is the HAL's totalLen rather than the
                // size of rawData.
                OemRilResult oemRilResult = new OemRilResult(slotId, rilcMsgId, -1, OemRilConstants.Status.STATUS_SUCCESS
                        .getCode(), StringUtil.arrayListToPrimitiveArray(rawData), totalLen);
                hidl.mListener.processUnsolicited(oemRilResult);
            }
        }

        @Override
        public void rilExternalRawIndicationSeg(int rilcMsgId, int slotId, ArrayList rawData, int dataLength,
                                                int segIndex, int totalLen) throws RemoteException {
            if(hidl.mSlotId == slotId) {
                SLogger.dbg("[NETW]", slotId, "slotId : "+slotId+" datalength : "+dataLength+" segIndex : "+segIndex
                        +" totalLen : "+ totalLen);
                // The first segment seen for a message id creates the accumulator, sized by that
                // segment's totalLen, and later segments with the same id reuse it.
                OemSlsiRadioExternalIndBase.SegmentRilMessage segmentRilMessage = hidl.mReceivingSegmentRilMessageMap.computeIfAbsent(rilcMsgId,
                        k -> new OemSlsiRadioExternalIndBase.SegmentRilMessage(this.hidl, rilcMsgId, slotId, totalLen));
                // 0 means the last missing segment has been added
                if (segmentRilMessage.addDataSegment(segIndex, dataLength, rawData) == 0) {
                    OemRilResult oemRilResult = new OemRilResult(slotId, rilcMsgId, -1, OemRilConstants.Status.STATUS_SUCCESS.getCode(),
                            StringUtil.arrayListToPrimitiveArray(hidl.mReceivingSegmentRilMessageMap.get(rilcMsgId).getMessageData()),
                            totalLen);
                    SLogger.dbg("[NETW]", slotId, "OemRil->processUnsolicited() : rilcMsgId(" + rilcMsgId + "), totalLen(" + totalLen + ")");
                    hidl.mListener.processUnsolicited(oemRilResult);
                    // Removing the entry after delivery lets a later message with the same id
                    // start a new accumulator instead of appending to a finished one.
                    hidl.mReceivingSegmentRilMessageMap.remove(rilcMsgId);
                }
            }
        }
    }
}
