package com.bravelin.rcsservice.network.adaptor.hal;

import java.util.ArrayList;

/**
 * One received segment. mDataSize equals mData.size(), which addDataSegment checks before creating
 * it.
 */
class OemSlsiRadioExternalIndBase$SegmentRilMessage$SegmentData {
    int mSegmentIndex;
    int mDataSize;
    ArrayList mData;

    OemSlsiRadioExternalIndBase$SegmentRilMessage$SegmentData(OemSlsiRadioExternalIndBase$SegmentRilMessage message, int segmentIndex, int dataSize, ArrayList data){
        mSegmentIndex = segmentIndex;
        mDataSize = dataSize;
        mData = data;
    }
}
