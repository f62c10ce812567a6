package com.bravelin.rcsservice.connection.msrp;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.database.IMsrpImdnTable;
import com.bravelin.rcsservice.log.SLogger;

/**
 * This class defines the common structure of a MSRP request message.
 */
public abstract class MsrpRequestMessage extends MsrpBaseMessage {
    // This is either "SEND" or "REPORT"
    String mMethod = null;
    // The start range for this message
    private final int mStartRange;
    // The end range for this message
    private int mEndRange;
    // Total size of this message
    private int mTotalSize;
    IMsrpImdnTable mMsrpImdnTable;
    protected Context mContext;

    /**
     * Sets the MSRP details for the message
     *
     * @param context
     * @param slotId
     * @param sMessageID
     * @param sTransactionID
     * @param toPath
     * @param fromPath
     * @param start
     * @param end
     * @param total
     */
    MsrpRequestMessage(Context context, int slotId, String sMessageID, String sTransactionID, String toPath, String fromPath,
                       int start, int end, int total) {
        super(slotId);
        SLogger.dbg(TAG, mSlotId,
                "Constructor, messageID: " + sMessageID + ", transactionID: " + sTransactionID + ", toPath: " + toPath +
                        ", fromPath: " + fromPath + ", startRange: " + start + ", endRange: " + end + ", totalSize: " + total);
        mContext = context;
        mMessageID = sMessageID;
        mTransactionID = sTransactionID;
        mToPath = toPath;
        mFromPath = fromPath;
        mStartRange = start;
        mEndRange = end;
        mTotalSize = total;
        // The SEND build helper uses this table to link a message ID to its IMDN message ID.
        mMsrpImdnTable = IMsrpImdnTable.getInstance(context, slotId);
    }

    /**
     * This method is used to build the headers of this request message, adding the
     * Byte-Range header when a start range is set.
     *
     * @param method The MSRP message method. Can be "SEND" or "REPORT".
     * @return the header builder
     */
    @Override
    protected StringBuilder buildHeader(String method) {
        StringBuilder template = super.buildHeader(method);
        // Build the byte range
        if (-1 != mStartRange) {
            template.append("Byte-Range").append(": ").append(mStartRange).append("-");
            if (-1 != mEndRange) {
                template.append(mEndRange);
            } else {
                template.append("*");
            }

            template.append("/");
            if (-1 != mTotalSize) {
                template.append(mTotalSize);
            } else {
                template.append("*");
            }
            template.append("\r\n");
        }
        return template;
    }

    int getStartRange() {
        return mStartRange;
    }

    int getEndRange() {
        return mEndRange;
    }

    /**
     * The SEND builder calls this after measuring the body, before buildHeader reads the value.
     * The start range is final and cannot change.
     */
    void setEndRange(int end) {
        mEndRange = end;
    }

    public int getTotalSize() {
        return mTotalSize;
    }

    /**
     * mTotalSize 값을 변경합니다.
     */
    public void setTotalSize(int size) {
        // This overwrites the total passed to the constructor. The build helper sets it to the
        // computed body length before the header is built.
        mTotalSize = size;
    }

    public String getMethod() {
        return mMethod;
    }
}
