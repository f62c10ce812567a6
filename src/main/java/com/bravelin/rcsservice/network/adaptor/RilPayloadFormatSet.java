/*
 * Collects the fields of one payload in insertion order and keeps a running total of its length as
 * they are added. Each addPayload overload wraps its arguments in a RilPayloadFormat, stores it,
 * then passes the size, mode and data length to accumulateLength. getRilConvFormat hands out the
 * stored fields in the order they were added, and getActualLength returns the total. reset clears
 * both before another payload is built.
 */
package com.bravelin.rcsservice.network.adaptor;

import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.LinkedHashSet;

public class RilPayloadFormatSet {
    /**
     * A LinkedHashSet keeps fields in the order they were added; RilPayloadFormat declares no
     * equals or hashCode, so every new instance is kept even when its contents match an earlier
     * one.
     */
    private final HashSet mRilFormatHashSet = new LinkedHashSet();
    private int mActualLength = 0;

    public RilPayloadFormatSet(int capacityHint) {
    }

    public void addPayload(String payLoadName, int actualLength,
            RilPayloadFormat.PayloadMode payLoadMode, byte data, DataType dataType) {
        RilPayloadFormat format = new RilPayloadFormat(payLoadName, actualLength, payLoadMode, data, dataType);
        mRilFormatHashSet.add(format);
        // Numeric values carry no data length, so 0 is passed and a VARIABLE field counts only its
        // size.
        accumulateLength(actualLength, payLoadMode, 0);
    }

    public void addPayload(String payLoadName, int actualLength,
            RilPayloadFormat.PayloadMode payLoadMode, short data, DataType dataType) {
        RilPayloadFormat format = new RilPayloadFormat(payLoadName, actualLength, payLoadMode, data, dataType);
        mRilFormatHashSet.add(format);
        accumulateLength(actualLength, payLoadMode, 0);
    }

    public void addPayload(String payLoadName, int actualLength,
            RilPayloadFormat.PayloadMode payLoadMode, int data, DataType dataType) {
        RilPayloadFormat format = new RilPayloadFormat(payLoadName, actualLength, payLoadMode, data, dataType);
        mRilFormatHashSet.add(format);
        accumulateLength(actualLength, payLoadMode, 0);
    }

    public void addPayload(String payLoadName, int actualLength,
            RilPayloadFormat.PayloadMode payLoadMode, long data, DataType dataType) {
        RilPayloadFormat format = new RilPayloadFormat(payLoadName, actualLength, payLoadMode, data, dataType);
        mRilFormatHashSet.add(format);
        accumulateLength(actualLength, payLoadMode, 0);
    }

    public void addPayload(String payLoadName, int actualLength,
            RilPayloadFormat.PayloadMode payLoadMode, String data, DataType dataType) {
        RilPayloadFormat format = new RilPayloadFormat(payLoadName, actualLength, payLoadMode, data, dataType);
        mRilFormatHashSet.add(format);
        // A VARIABLE String field adds its size plus its char count: size 1 with "abc" adds 4.
        accumulateLength(actualLength, payLoadMode,format.getDataLength());
    }

    public void addPayload(String payLoadName, int actualLength,
            RilPayloadFormat.PayloadMode payLoadMode, byte[] data, DataType dataType) {
        RilPayloadFormat format = new RilPayloadFormat(payLoadName, actualLength, payLoadMode, data, dataType);
        mRilFormatHashSet.add(format);
        accumulateLength(actualLength, payLoadMode,format.getDataLength());
    }

    // If it is a case where the variable length is known, do not trust if the length can be retrieved from getDataLength() from RilPayloadFormat.
    // Because it is RilPayloadFormat(), automatically calculated when getting the arg(byte[]), we manually apply it here.
    public void addPayloadWithLength(String payLoadName, int actualLength,
            RilPayloadFormat.PayloadMode payLoadMode, byte[] data, DataType dataType) {
        // Passing actualLength as the data length means a VARIABLE field counts it twice:
        // actualLength 4 adds 8 to the total.
        RilPayloadFormat format = new RilPayloadFormat(payLoadName, actualLength, payLoadMode, data, dataType, actualLength);
        mRilFormatHashSet.add(format);
        accumulateLength(actualLength, payLoadMode,format.getDataLength());
    }

    /**
     * Public, so a caller can also grow the total without storing a field. A null mode makes the
     * switch throw NullPointerException, and because the add methods store the field first, that
     * field is then in the set without being counted.
     */
    public void accumulateLength(int actualLength, RilPayloadFormat.PayloadMode payLoadMode, int dataLength){
        switch(payLoadMode) {
            case FIXED:
            case LENGTH_CONFIG:
            case VARIABLE_NO_LENGTH:
                mActualLength += actualLength;
                break;
            case VARIABLE:
                mActualLength += actualLength+dataLength;
                break;
            default:
        }
    }

    /**
     * Returns the live set, not a copy, so reset also empties what callers hold.
     */
    public HashSet getRilConvFormat(){
        return mRilFormatHashSet;
    }

    /**
     * The fields and the accumulated length are both cleared, so the set starts a new payload.
     */
    public void reset() {
        mRilFormatHashSet.clear();
        mActualLength = 0;
    }

    public int getActualLength() {
        return mActualLength;
    }
}
