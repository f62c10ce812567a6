/*
 * Pairs configuration bytes with a flag for whether they are compressed.
 */
package com.bravelin.rcsservice.deviceprovisioning;

class RcsConfiguration {

    byte[] mConfig;
    boolean mIsCompressed;

    RcsConfiguration(byte[] content, boolean isCompressed) {

        // Copies content so later writes to the caller's array don't change the stored bytes; null
        // content throws here.
        int length = content.length;
        byte[] buf = new byte[length];
        System.arraycopy(content, 0, buf, 0, length);
        mConfig = buf;

        mIsCompressed = isCompressed;
    }

    public byte[] getContent() {
        return mConfig;
    }

    public boolean isIsCompressed() {
        return mIsCompressed;
    }
}
