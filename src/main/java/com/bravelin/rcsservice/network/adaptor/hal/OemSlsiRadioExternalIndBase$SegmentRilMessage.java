package com.bravelin.rcsservice.network.adaptor.hal;

import android.util.SparseArray;

import java.util.ArrayList;

public class OemSlsiRadioExternalIndBase$SegmentRilMessage {
    int mRilcMsgId;
    int mSlotId;
    int mTotalLen;
    int mCurrentLen;

    SparseArray mSegmentDatas;

    public OemSlsiRadioExternalIndBase$SegmentRilMessage(OemSlsiRadioExternalIndBase base, int rilcMsgId, int slotId, int totalLen) {
        mRilcMsgId = rilcMsgId;
        mSlotId = slotId;
        mTotalLen = totalLen;
        mSegmentDatas = new SparseArray();
    }

    /**
     * Returns the bytes still missing. Example with totalLen 10: a 6-byte segment 0 returns 4,
     * then a 4-byte segment 1 returns 0. A 5-byte segment with 4 remaining is rejected and returns
     * 4.
     */
    public int addDataSegment(int segmentIndex, int dataSize, ArrayList data) {
        if (segmentIndex < 0 || dataSize < 0 || data == null || data.size() != dataSize
                || dataSize > mTotalLen - mCurrentLen) {
            // When nothing remains, the return is -1 instead of 0, so a bad segment is never read
            // as completion.
            return mTotalLen - mCurrentLen == 0 ? -1 : mTotalLen - mCurrentLen;
        }
        // A repeated segment index is ignored, so a duplicate never counts twice.
        if(mSegmentDatas.get(segmentIndex) == null) {
            mCurrentLen += dataSize;
            mSegmentDatas.put(segmentIndex, new OemSlsiRadioExternalIndBase$SegmentRilMessage$SegmentData(this, segmentIndex, dataSize, data));
        }
        return mTotalLen - mCurrentLen;
    }

    boolean isComplete() {
        return mTotalLen - mCurrentLen == 0;
    }
    public ArrayList getMessageData() {
        ArrayList buffer = new ArrayList();

        // SparseArray.valueAt walks keys in ascending order, so segments join by segIndex whatever
        // order they arrived in.
        for(int i = 0; i < mSegmentDatas.size(); ++i) {
            buffer.addAll(((OemSlsiRadioExternalIndBase$SegmentRilMessage$SegmentData)mSegmentDatas.valueAt(i)).mData);
        }

        return buffer;
    }

}
