package com.bravelin.rcsservice.network.adaptor;

/**
 * One reply or indication from the radio HAL: the slot (channel) it came on, the RIL message id,
 * the request serial (-1 for an indication), the status and the payload.
 */
public class OemRilResult {
    private final int mChannel;
    private final int mId;
    private final int mSerial;
    private final int mStatus;
    private final byte[] mData;
    private final int mDataLength;

    public OemRilResult(int channel, int id, int serial, int status, byte[] data, int dataLength) {
        mChannel = channel;
        mId = id;
        mSerial = serial;
        mStatus = status;
        mData = data;
        mDataLength = dataLength;
    }

    public int getChannel() {
        return mChannel;
    }

    public int getId() {
        return mId;
    }

    public int getSerial() {
        return mSerial;
    }

    public int getStatus() {
        return mStatus;
    }

    public byte[] getData() {
        return mData;
    }

    public int getDataLength() {
        return mDataLength;
    }
}
