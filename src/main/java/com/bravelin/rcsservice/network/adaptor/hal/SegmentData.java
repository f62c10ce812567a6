/*
 * Holds one message segment's index, declared size and data, stored as passed.
 */
package com.bravelin.rcsservice.network.adaptor.hal;

import java.util.ArrayList;

class SegmentData {

  int mSegmentIndex;
  int mDataSize;
  ArrayList mData;

  SegmentData(OemSlsiRadioExternalIndBase.SegmentRilMessage messageReceiver, int segmentIndex,
      int dataLen, ArrayList data) {
    this.mSegmentIndex = segmentIndex;
    // Not checked against mData's actual size.
    this.mDataSize = dataLen;
    this.mData = data;
  }
}
