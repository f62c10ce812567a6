/*
 * Holds a method type and raw payload bytes; getData and toByteArray both return the stored array
 * itself.
 */
package com.bravelin.rcsservice.datamodels.eap;

public class EapData {

    protected int mType;
    protected byte[] mData;

    public int getType() {
        return 0;
    }

    public void setType(int type) {
        mType = type;
    }

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    /**
     * Requires setData first, since a null array throws here.
     */
    public int getLength() {
        return mData.length;
    }

    public byte[] toByteArray() {
        return mData;
    }
}
