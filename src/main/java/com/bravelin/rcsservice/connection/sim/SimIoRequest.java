package com.bravelin.rcsservice.connection.sim;

/**
 * Parameters of one SIM I/O request, tied to a fixed message id. Every other field stays 0 or null
 * until set, and the array setters keep the caller's array rather than a copy.
 */
public class SimIoRequest {
    /**
     * The only value fixed at construction, so a request can be matched to its message id.
     */
    private final int mMessageId;
    private int mCmd;               //integer that describes the operation to be performed
    private int mFileId;            //The file to access
    private byte[] mPath = null;    //Path information
    private int P1;                 //Byte one out of the P1, P2 and P3 parameters
    private int P2;                 //Byte two out of the P1, P2 and P3 parameters
    private int P3;                 //Byte three out of the P1, P2 and P3 parameters
    private int mDataLength;        //Length of the data to be written.
    private byte[] mData = null;    //Information that has to be written into the card.
    private byte[] mPin = null;
    private byte[] mAID = null;
    /**
     * Set through setAppType; read back with getAppType.
     */
    private int mAppType;           //AppType indicates type of application to be used

    public SimIoRequest(int messageId) {
        mMessageId = messageId;
    }

    public int getMessageId() {
        return mMessageId;
    }

    public int getCmd() {
        return this.mCmd;
    }

    public void setCmd(int cmd) {
        this.mCmd = cmd;
    }

    public int getAppType() {
        return this.mAppType;
    }

    public void setAppType(int appType) {
        this.mAppType = appType;
    }

    public int getFileId() {
        return this.mFileId;
    }

    public void setFileId(int fileId) {
        this.mFileId = fileId;
    }

    public byte[] getPath() {
        return this.mPath;
    }

    public void setPath(byte[] path) {
        this.mPath = path;
    }

    public int getP1() {
        return this.P1;
    }

    public void setP1(int p1) {
        this.P1 = p1;
    }

    public int getP2() {
        return this.P2;
    }

    public void setP2(int p2) {
        this.P2 = p2;
    }

    public int getP3() {
        return this.P3;
    }

    public void setP3(int p3) {
        this.P3 = p3;
    }

    public int getDataLength() {
        return this.mDataLength;
    }

    public void setDataLength(int dataLength) {
        this.mDataLength = dataLength;
    }

    public byte[] getData() {
        return this.mData;
    }

    public void setData(byte[] data) {
        this.mData = data;
    }

    public byte[] getPin() {
        return this.mPin;
    }

    public void setPin(byte[] pin) {
        this.mPin = pin;
    }

    public byte[] getAID() {
        return this.mAID;
    }

    public void setAID(byte[] aid) {
        this.mAID = aid;
    }

}
