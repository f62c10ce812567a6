/*
 * A package-level binder callback that turns raw radio indications for one slot into OemRilResult
 * objects for the listener held by an OemSlsiRadioExternalIndHidl. Indications for another slot
 * return without effect. Unsegmented data is delivered immediately. Segmented data is collected
 * per rilcMsgId in the owner's mReceivingSegmentRilMessageMap, and only the call that completes a
 * message delivers it and then drops its map entry.
 */
package com.bravelin.rcsservice.network.adaptor.hal.hidl;

import android.os.RemoteException;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants.Status;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.OemRilResult;
import com.bravelin.rcsservice.network.adaptor.hal.OemSlsiRadioExternalIndBase.SegmentRilMessage;
import com.bravelin.rcsservice.util.StringUtil;

import java.util.ArrayList;

import vendor.samsung_slsi.telephony.hardware.radioExternal.V1_0.IOemSlsiRadioExternalInd;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants;
import com.bravelin.rcsservice.network.adaptor.hal.OemSlsiRadioExternalIndBase;

class OemSlsiRadioExternalIndStub extends IOemSlsiRadioExternalInd.Stub {

    /**
     * Supplies the slot id, listener and segment map that both callbacks read.
     */
    final OemSlsiRadioExternalIndHidl mIndHidl;
    OemSlsiRadioExternalIndHidl mOemSlsiRadioExternalInd;

    public OemSlsiRadioExternalIndStub(OemSlsiRadioExternalIndHidl indHidl,
            OemSlsiRadioExternalIndHidl intf) {
        this.mIndHidl = indHidl;
        this.mOemSlsiRadioExternalInd = intf;
    }

    @Override
    public void rilExternalRawIndication(int rilcMsgId, int slotId,
            ArrayList<Byte> data, int totalLen) throws RemoteException {

        if (mIndHidl.mSlotId != slotId) {
            return;
        }

        // Serial -1 marks the result as unsolicited, and the length reported is the HAL's
        // totalLen.
        OemRilResult response = new OemRilResult(slotId, rilcMsgId,
                    -1, OemRilConstants.Status.STATUS_SUCCESS.getCode(),
                    StringUtil.arrayListToPrimitiveArray(data), totalLen);
        mIndHidl.mListener.processUnsolicited(response);
    }

    @Override
    public void rilExternalRawIndicationSeg(int rilcMsgId, int slotId, ArrayList<Byte> data,
            int dataLength, int segmentIndex, int totalLen) throws RemoteException {

        if (mIndHidl.mSlotId != slotId) {
            return;
        }
        SLogger.dbg("[NETW]", slotId, "slotId : " + slotId + " datalength : " + dataLength
                + " segIndex : " + segmentIndex + " totalLen : " + totalLen);
        // computeIfAbsent creates the accumulator only for the first segment of a message id, so
        // its totalLen comes from that segment; for example, segments 0 and 1 of id 7 share one
        // entry.
        OemSlsiRadioExternalIndBase.SegmentRilMessage rilMessage =
                (OemSlsiRadioExternalIndBase.SegmentRilMessage) mIndHidl.mReceivingSegmentRilMessageMap
                        .computeIfAbsent(rilcMsgId,
                                (key) -> new OemSlsiRadioExternalIndBase.SegmentRilMessage(mIndHidl,
                                        rilcMsgId, slotId, totalLen));

        // addDataSegment returns 0 once the whole message has been received
        if (rilMessage.addDataSegment(segmentIndex, dataLength, data) == 0) {
            // The assembled bytes are read back from the map entry, which is the same object as
            // rilMessage.
            OemRilResult response = new OemRilResult(slotId, rilcMsgId,
                    -1, OemRilConstants.Status.STATUS_SUCCESS.getCode(),
                    StringUtil.arrayListToPrimitiveArray(
                            ((OemSlsiRadioExternalIndBase.SegmentRilMessage) mIndHidl.mReceivingSegmentRilMessageMap
                                    .get(rilcMsgId)).getMessageData()),
                    totalLen);
            SLogger.dbg("[NETW]", slotId, "OemRil->processUnsolicited() : rilcMsgId(" + rilcMsgId
                    + "), totalLen(" + totalLen + ")");
            mIndHidl.mListener.processUnsolicited(response);
            // Removal comes after delivery so that the next message reusing this id starts from an
            // empty accumulator.
            mIndHidl.mReceivingSegmentRilMessageMap.remove(Integer.valueOf(rilcMsgId));
        }
    }
};
