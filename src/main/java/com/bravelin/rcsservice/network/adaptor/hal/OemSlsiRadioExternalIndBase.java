/*
 * Turns raw radio indications for one slot into OemRilResult objects and passes them to the
 * listener. A single-part indication is wrapped and delivered at once. A segmented one is
 * collected per message id in a map of SegmentRilMessage entries until the bytes received reach
 * the announced total. The segments are then joined, delivered and removed from the map.
 * Indications addressed to any other slot are ignored by both paths. Subclasses supply the binder
 * stub through getStub.
 */
package com.bravelin.rcsservice.network.adaptor.hal;

import android.os.RemoteException;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants.Status;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.OemRilResult;
import com.bravelin.rcsservice.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import android.util.SparseArray;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants;

/**
 * API Template
 */
public abstract class OemSlsiRadioExternalIndBase {
    protected static final String TAG = "[NETW]";
    public int mSlotId;
    protected Object mStub;
    /**
     * Holds partly received segmented messages keyed by message id, so only one message per id can
     * be in flight. An entry is removed right after its complete message is delivered.
     */
    public HashMap<Integer, SegmentRilMessage> mReceivingSegmentRilMessageMap;
    public IOemSlsiRadioExternalIndListener mListener;

    protected OemSlsiRadioExternalIndBase(int slotId) {
        mSlotId = slotId;
        this.mReceivingSegmentRilMessageMap = new HashMap<>();
    }

    public OemSlsiRadioExternalIndBase(int slotId, IOemSlsiRadioExternalIndListener listener) {
        this.mListener = listener;
        mSlotId = slotId;
        this.mReceivingSegmentRilMessageMap = new HashMap<>();
    }

    /**
     * Converts the list to a byte array and delegates. The result length is then taken from the
     * converted array, not from dataLength.
     */
    public void rilExternalRawIndication(int rilcMsgId, int slotId, ArrayList list, int dataLength) throws RemoteException {
        rilExternalRawIndication(rilcMsgId, slotId, StringUtil.arrayListToPrimitiveArray(list));
    }

    protected void rilExternalRawIndication(int rilcMsgId, int slotId, byte[] data) {
        if (mSlotId == slotId) {
            // Whole indications are always reported as successful, with the full array length as
            // their length.
            OemRilResult result = new OemRilResult(slotId, rilcMsgId, -1, OemRilConstants.Status.STATUS_SUCCESS.getCode(), data, data.length);
            mListener.processUnsolicited(result);
        }
    }

    public void rilExternalRawIndicationSeg(int rilcMsgId, int slotId, byte[] data, int segIndex, int totalLen) {
        // Passes data.length as dataLength, so the size check in addDataSegment matches the
        // converted list.
        rilExternalRawIndicationSeg(rilcMsgId, slotId, StringUtil.primitiveArrayToArrayList(data), data.length, segIndex, totalLen);
    }


    public void rilExternalRawIndicationSeg(int rilcMsgId, int slotId, ArrayList list, int dataLength, int segIndex, int totalLen) {
        if (this.mSlotId == slotId) {
            SLogger.dbg(TAG, mSlotId,"slotId : "+slotId+" datalength : "+dataLength+" segIndex : "+segIndex+" totalLen : "+totalLen);
            // The first segment for an id creates the entry with its totalLen. Later segments
            // reuse that entry, and the totalLen they carry is not used.
            OemSlsiRadioExternalIndBase.SegmentRilMessage rilMessage = mReceivingSegmentRilMessageMap.computeIfAbsent(rilcMsgId, (msgId)-> {
                return new OemSlsiRadioExternalIndBase.SegmentRilMessage(OemSlsiRadioExternalIndBase.this, rilcMsgId, slotId, totalLen);
            });
            // A return of 0 means no bytes are missing. For example, with totalLen 10, segments of
            // 6 and 4 bytes return 4 and then 0.
            if(rilMessage.addDataSegment(segIndex, dataLength, list) == 0){
                OemRilResult result = new OemRilResult(slotId, rilcMsgId, -1,
                        OemRilConstants.Status.STATUS_SUCCESS.getCode(), StringUtil.arrayListToPrimitiveArray(this.mReceivingSegmentRilMessageMap.get(rilcMsgId).getMessageData()), totalLen);
                SLogger.dbg(TAG, mSlotId, "OemRil->processUnsolicited() : rilcMsgId(" + rilcMsgId + "), totalLen(" + totalLen + ")");
                mListener.processUnsolicited(result);
                // Removing the entry after delivery lets a later message with the same id start
                // from an empty buffer.
                this.mReceivingSegmentRilMessageMap.remove(rilcMsgId);
            }
        }
    }

    public void setListener(IOemSlsiRadioExternalIndListener listener){
        mListener = listener;
    }

    public HashMap<Integer, SegmentRilMessage> getReceivingSegmentRilMessageMap() {
        return this.mReceivingSegmentRilMessageMap;
    }

    public abstract Object getStub();

    public void setSlotId(int slotId) {
        mSlotId = slotId;
    }

    public static class SegmentRilMessage {
        int mRilcMsgId;
        int mSlotId;
        int mTotalLen;
        int mCurrentLen;

        SparseArray mSegmentDatas;

        public SegmentRilMessage(OemSlsiRadioExternalIndBase base, int rilcMsgId, int slotId, int totalLen) {
            mRilcMsgId = rilcMsgId;
            mSlotId = slotId;
            mTotalLen = totalLen;
            mSegmentDatas = new SparseArray();
        }

        /**
         * Returns the number of bytes still missing. A rejected segment returns that remainder, or
         * -1 if the message is already full, so it can never look like completion. A segment is
         * rejected for a negative index or size, a null list, a size that differs from the list,
         * or a size beyond what remains.
         */
        public int addDataSegment(int segmentIndex, int dataSize, ArrayList data) {
            if (segmentIndex < 0 || dataSize < 0 || data == null || data.size() != dataSize
                    || dataSize > mTotalLen - mCurrentLen) {
                // Example: totalLen 8 and mCurrentLen 8 gives -1 for a rejected segment;
                // mCurrentLen 5 gives 3.
                return mTotalLen - mCurrentLen == 0 ? -1 : mTotalLen - mCurrentLen;
            }
            // A repeated segment index is neither stored again nor counted twice toward
            // mCurrentLen.
            if(mSegmentDatas.get(segmentIndex) == null) {
                mCurrentLen += dataSize;
                mSegmentDatas.put(segmentIndex, new OemSlsiRadioExternalIndBase.SegmentRilMessage.SegmentData(this, segmentIndex, dataSize, data));
            }
            return mTotalLen - mCurrentLen;
        }

        boolean isComplete() {
            return mTotalLen - mCurrentLen == 0;
        }
        public ArrayList getMessageData() {
            ArrayList buffer = new ArrayList();

            // SparseArray iterates in ascending key order, so segments are joined by index
            // whatever order they arrived in. If segment 1 arrives before segment 0, the bytes of
            // 0 still come first.
            for(int i = 0; i < mSegmentDatas.size(); ++i) {
                buffer.addAll(((OemSlsiRadioExternalIndBase.SegmentRilMessage.SegmentData)mSegmentDatas.valueAt(i)).mData);
            }

            return buffer;
        }

        static class SegmentData {
            int mSegmentIndex;
            int mDataSize;
            ArrayList mData;

            SegmentData(OemSlsiRadioExternalIndBase.SegmentRilMessage message, int segmentIndex, int dataSize, ArrayList data){
                mSegmentIndex = segmentIndex;
                mDataSize = dataSize;
                mData = data;
            }
        }
    }
}
