/*
 * Describes one named field of a payload: its size, its PayloadMode, its DataType, a value held in
 * whichever of six typed slots matches the constructor or setter used, an optional printable form
 * of its bytes, and a data length. Only the slot for the given type is written; the others keep
 * their defaults of zero or null, so a reader must pick the getter that matches the DataType.
 * RilPayloadFormatSet builds these objects and reads the data length to sum a payload's total
 * size.
 */
package com.bravelin.rcsservice.network.adaptor;

import com.bravelin.rcsservice.util.dataio.DataType;

public class RilPayloadFormat {

    /**
     * The mode decides how RilPayloadFormatSet counts the field: VARIABLE adds the data length on
     * top of the size, while the other three add the size alone.
     */
    public enum PayloadMode {
        FIXED,
        VARIABLE,
        VARIABLE_NO_LENGTH,
        LENGTH_CONFIG
    }

    private String mPayLoadName;
    private int mPayLoadSize;
    private PayloadMode mPayLoadModes;

    /**
     * Six value slots, and each constructor fills just one of them; the rest stay 0 or null, and
     * only mDataType tells a reader which slot holds the value.
     */
    private byte mByteData;
    private short mShortData;
    private String mStringData;
    private byte[] mByteArrayData;
    private int mIntData;
    private long mLongData;

    private DataType mDataType;
    /**
     * Printable form of the value, filled only by setByteStreamPrint or setDataByteStream and null
     * until then.
     */
    private String mByteStreamPrint;

    /**
     * Stays 0 for byte, short, int and long values and for a null String or array; only the
     * String, byte[] and explicit-length constructors and setDataLength change it.
     */
    private int mDataLength = 0;

    public RilPayloadFormat(String payLoadName, int payLoadSize, PayloadMode payLoadModes, byte data, DataType dataType) {
        mPayLoadName = payLoadName;
        mPayLoadSize = payLoadSize;
        mPayLoadModes = payLoadModes;
        mByteData = data;
        mDataType = dataType;
    }

    public RilPayloadFormat(String payLoadName, int payLoadSize, PayloadMode payLoadModes, short data, DataType dataType) {
        mPayLoadName = payLoadName;
        mPayLoadSize = payLoadSize;
        mPayLoadModes = payLoadModes;
        mShortData = data;
        mDataType = dataType;
    }

    public RilPayloadFormat(String payLoadName, int payLoadSize, PayloadMode payLoadModes, int data, DataType dataType) {
        mPayLoadName = payLoadName;
        mPayLoadSize = payLoadSize;
        mPayLoadModes = payLoadModes;
        mIntData = data;
        mDataType = dataType;
    }

    public RilPayloadFormat(String payLoadName, int payLoadSize, PayloadMode payLoadModes, long data, DataType dataType) {
        mPayLoadName = payLoadName;
        mPayLoadSize = payLoadSize;
        mPayLoadModes = payLoadModes;
        mLongData = data;
        mDataType = dataType;
    }

    /**
     * For a String the length is its char count, not an encoded byte count, so "abc" gives 3.
     */
    public RilPayloadFormat(String payLoadName, int payLoadSize, PayloadMode payLoadModes, String data, DataType dataType) {
        mPayLoadName = payLoadName;
        mPayLoadSize = payLoadSize;
        mPayLoadModes = payLoadModes;
        mStringData = data;
        mDataType = dataType;
        if(data != null) {
            mDataLength = data.length();
        }
    }

    public RilPayloadFormat(String payLoadName, int payLoadSize, PayloadMode payLoadModes, byte[] data, DataType dataType) {
        mPayLoadName = payLoadName;
        mPayLoadSize = payLoadSize;
        mPayLoadModes = payLoadModes;
        mByteArrayData = data;
        mDataType = dataType;
        if(data != null) {
            mDataLength = data.length;
        }
    }
    /**
     * Takes the length as given instead of from the array, so it can differ from data.length or be
     * nonzero when data is null.
     */
    public RilPayloadFormat(String payLoadName, int payLoadSize, PayloadMode payLoadModes, byte[] data, DataType dataType, int payLoadLength) {
        mPayLoadName = payLoadName;
        mPayLoadSize = payLoadSize;
        mPayLoadModes = payLoadModes;
        mByteArrayData = data;
        mDataType = dataType;
        mDataLength = payLoadLength;
    }

    public String getPayLoadName() {
        return mPayLoadName;
    }

    public void setPayLoadName(String mPayLoadName) {
        this.mPayLoadName = mPayLoadName;
    }

    public int getPayLoadSize() {
        return mPayLoadSize;
    }

    public void setPayLoadSize(int mPayLoadSize) {
        this.mPayLoadSize = mPayLoadSize;
    }

    public PayloadMode getPayLoadModes() {
        return mPayLoadModes;
    }

    public void setPayLoadModes(PayloadMode mPayLoadModes) {
        this.mPayLoadModes = mPayLoadModes;
    }

    public DataType getDataType() {
        return mDataType;
    }

    public void setDataType(DataType mDataType) {
        this.mDataType = mDataType;
    }

    public String getByteStreamPrint() {
        return mByteStreamPrint;
    }

    public void setByteStreamPrint(String mByteStreamPrint) {
        this.mByteStreamPrint = mByteStreamPrint;
    }

    /**
     * Each setDataByteStream overload replaces the value slot for its type and the printable form
     * together, leaving mDataLength untouched.
     */
    public void setDataByteStream(byte data, String byteStream) {
        mByteData = data;
        mByteStreamPrint = byteStream;
    }

    public void setDataByteStream(short data, String byteStream) {
        mShortData = data;
        mByteStreamPrint = byteStream;
    }

    public void setDataByteStream(int data, String byteStream) {
        mIntData = data;
        mByteStreamPrint = byteStream;
    }

    public void setDataByteStream(long data, String byteStream) {
        mLongData = data;
        mByteStreamPrint = byteStream;
    }

    public void setDataByteStream(String data, String byteStream) {
        mStringData = data;
        mByteStreamPrint = byteStream;
    }

    public void setDataByteStream(byte[] bytes, String byteStream) {
        mByteArrayData = bytes;
        mByteStreamPrint = byteStream;
    }

    public byte getByteData() {
        return mByteData;
    }

    public short getShortData() {
        return mShortData;
    }

    /**
     * The setData overloads write only the value slot and keep the old mDataLength, so after
     * replacing a String or array, call setDataLength if the length is read later.
     */
    public void setData(byte data) {
        mByteData = data;
    }

    public void setData(short data) {
        mShortData = data;
    }

    public void setData(int data) {
        mIntData = data;
    }

    public void setData(long data) {
        mLongData = data;
    }

    public void setData(byte[] bytes) {
        mByteArrayData = bytes;
    }
    public void setData(String data) {
        mStringData = data;
    }
    public int getIntData() {
        return mIntData;
    }

    public long getLongData() {
        return mLongData;
    }

    public String getStringData() {
        return mStringData;
    }

    /**
     * Returns the held array itself, so changes made through it are seen by this object and by
     * anything summing its length.
     */
    public byte[] getByteArrayData() {
        return mByteArrayData;
    }

    public int getDataLength() {
        return mDataLength;
    }

    public void setDataLength(int mDataLength) {
        this.mDataLength = mDataLength;
    }
}
