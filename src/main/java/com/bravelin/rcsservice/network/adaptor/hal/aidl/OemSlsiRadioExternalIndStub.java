/*
 * Receives indications from the radio service over binder and forwards each to the owner's
 * listener as a result with serial -1 and a success status. Indications for another slot are
 * dropped. Whole messages go straight out. Segmented ones are collected per message type in the
 * owner's shared map until the assembler reports completion, then delivered and discarded. The
 * version and hash answer the peer's interface queries made through the base stub's onTransact.
 */
package com.bravelin.rcsservice.network.adaptor.hal.aidl;

import android.os.RemoteException;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants.Status;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.OemRilResult;
import com.bravelin.rcsservice.network.adaptor.hal.OemSlsiRadioExternalIndBase.SegmentRilMessage;
import com.bravelin.rcsservice.util.StringUtil;

import vendor.samsung_slsi.telephony.hardware.radioExternal.IOemSlsiRadioExternalIndStub;

class OemSlsiRadioExternalIndStub extends IOemSlsiRadioExternalIndStub {

    OemSlsiRadioExternalIndAidl mOemSlsiRadioExternalInd;
    final OemSlsiRadioExternalIndAidl outer;

    public OemSlsiRadioExternalIndStub(final OemSlsiRadioExternalIndAidl outer,
            OemSlsiRadioExternalIndAidl oemSlsiRadioExternalInd) {
        this.outer = outer;
        mOemSlsiRadioExternalInd = oemSlsiRadioExternalInd;
    }

    @Override
    public void rilExternalRawIndication(int type, int slotId, byte[] data) throws RemoteException {
        // Only indications for the owner's slot are delivered; any other slot is ignored without
        // logging.
        if (outer.mSlotId == slotId) {
            OemRilResult result = new OemRilResult(slotId, type, -1,
                    Status.STATUS_SUCCESS.getCode(), data, data.length);
            outer.mListener.processUnsolicited(result);
        }
    }

    @Override
    public void rilExternalRawIndicationSeg(int type, int slotId, byte[] data, int segIndex,
            int totalLen) throws RemoteException {
        if (outer.mSlotId == slotId) {
            SLogger.dbg("[NETW]", slotId,
                    "slotId : " + slotId + " datalength : " + data.length + " segIndex : " + segIndex + " totalLen : " + totalLen);

            // The first segment of a type creates the assembler with that segment's totalLen, and
            // later segments of the same type reuse it. So only one message per type can be in
            // assembly at a time, while different types assemble side by side.
            SegmentRilMessage oemSegMsg = outer.mReceivingSegmentRilMessageMap
                    .computeIfAbsent(type,
                            rcsRilMsgId -> new SegmentRilMessage(outer, rcsRilMsgId, slotId, totalLen));

            // A return of 0 is taken as the message being complete; any other value leaves the
            // data buffered until more segments arrive.
            if (oemSegMsg.addDataSegment(segIndex, data.length,
                    StringUtil.primitiveArrayToArrayList(data)) == 0) {
                OemRilResult result = new OemRilResult(slotId, type, -1,
                        Status.STATUS_SUCCESS.getCode(), StringUtil.arrayListToPrimitiveArray(
                        outer.mReceivingSegmentRilMessageMap.get(type).getMessageData()),
                        totalLen);
                SLogger.dbg("[NETW]", slotId, "OemRil->processUnsolicited() : rilcMsgId(" + type + "), totalLen("
                        + totalLen + ")");
                outer.mListener.processUnsolicited(result);
                // Removing the entry after dispatch lets the next message of the same type start a
                // fresh assembler instead of appending to the finished one.
                outer.mReceivingSegmentRilMessageMap.remove(type);
            }
        }
    }

    @Override
    public String getInterfaceHash() throws RemoteException {
        return "62c86cf5f8f15456f451d2241b4f21b10627e514";
    }

    @Override
    public int getInterfaceVersion() throws RemoteException {
        return 1;
    }
}
