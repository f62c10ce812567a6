/*
 * Holds a short message's text body and raw user-data bytes, and writes a debug log line on each
 * read and write.
 */
package com.bravelin.rcsservice.datamodels.shortmessage;

import com.bravelin.rcsservice.log.SLogger;

import java.util.Arrays;

/**
 * ShortMessage bean class
 */
public class ShortMessage {
    /**
     * Tag passed to every debug log call in this class.
     */
    private static final String TAG = "[DATM]";
    /*
    * Short Message body
    */
    private String mMessageBody;
    /* Short Message User Data */
    private byte[] mUserData;

    /**
     * getMessageBody
     *
     * @return String
     */
    public String getMessageBody() {
        SLogger.dbg(TAG, -1, "getMessageBody, " + "mMessageBody: " + mMessageBody);
        return mMessageBody;
    }

    /**
     * setMessageBody
     *
     * @param messageBody
     */
    public void setMessageBody(String messageBody) {
        // Logs the body held before this call, not the incoming one.
        SLogger.dbg(TAG, -1, "getMessageBody, " + "mMessageBody: " + mMessageBody);
        mMessageBody = messageBody;
    }

    /**
     * getUserData
     *
     * @return byte[]
     */
    public byte[] getUserData() {
        // Arrays.toString prints "null" when no user data is set, and the stored array itself is
        // returned rather than a copy.
        SLogger.dbg(TAG, -1, "getUserData, " + "mUserData: " + Arrays.toString(mUserData));
        return mUserData;
    }

    /**
     * setUserData
     *
     * @param userData
     */
    public void setUserData(byte[] userData) {
        SLogger.dbg(TAG, -1, "setUserData, " + "userData: " + Arrays.toString(userData));
        // Keeps the caller's array reference, so later changes to that array show through
        // getUserData.
        mUserData = userData;
    }
}
