/*
 * Wraps an Android JsonReader around an in-memory string so callers can walk a JSON payload token
 * by token, tagging debug logs with a slot id. Callers set the order: open an object or array,
 * loop while dataAvailable, read a key and then its value or skip it, then close it. Each method
 * catches IOException, prints its stack trace and carries on, so read methods fall back to 0,
 * false or null.
 */
package com.bravelin.rcsservice.connection.json;

import android.util.JsonReader;

import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;
import java.io.StringReader;

public class RcsJsonReader {
    /**
     * This is the single cursor every method uses, and each call moves it forward, so calls must
     * follow the payload's token order.
     */
    JsonReader mJsonReader;
    private static final String TAG = "[CONN][JSON]";
    /**
     * Used only to tag debug log lines.
     */
    private final int mSlotId;


    public RcsJsonReader(int slotId, String payload) {
        SLogger.dbg(TAG, slotId, "Constructor, payload: " + payload);
        mSlotId = slotId;
        mJsonReader = new JsonReader(new StringReader(payload));
    }

    public int readIntegerValue() {
        int intValue = 0;
        try {
            // If an IOException occurs, the default 0 is returned, so a failed read looks the same
            // as a JSON 0.
            intValue  = mJsonReader.nextInt();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return intValue;
    }

    public String readStringValue() {
        String value = null;
        try {
            value = mJsonReader.nextString();
            SLogger.dbg(TAG, mSlotId, "value is " + value);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return value;
    }

    /**
     * Returns the next property name, so it must be called inside an object before reading that
     * property's value.
     */
    public String readStringKey() {
        String key = null;
        try {
            key = mJsonReader.nextName();
            SLogger.dbg(TAG, mSlotId, "Key is " + key);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return key;
    }

    public long readLongValue() {
        long value = 0;
        try {
            value = mJsonReader.nextLong();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return value;
    }
    public boolean readBooleanValue() {
        boolean booleanValue = false;
        try {
            booleanValue  = mJsonReader.nextBoolean();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return booleanValue;
    }

    public void startReadingObject() {
        try {
            mJsonReader.beginObject();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    public void endReadingObject() {
        try {
            mJsonReader.endObject();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    public void startReadingArray() {
        try {
            mJsonReader.beginArray();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    public void endReadingArray() {
        try {
            mJsonReader.endArray();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns true while the current object or array has more elements and false at its closing
     * bracket, which is when the matching end method should be called.
     */
    public boolean dataAvailable() {
        boolean dataAvailable = false;
        try {
            dataAvailable = mJsonReader.hasNext();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return dataAvailable;
    }

    /**
     * Consumes the whole next value, including any nested object or array, which suits a key the
     * caller does not handle.
     */
    public void skipValue() {
        try {
            mJsonReader.skipValue();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }
}
