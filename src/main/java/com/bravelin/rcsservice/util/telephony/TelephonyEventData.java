package com.bravelin.rcsservice.util.telephony;

import com.bravelin.rcsservice.log.SLogger;

import java.util.HashMap;
import java.util.Set;

/**
 * Represents the collection of data from Telephony Event.
 */
public class TelephonyEventData {
    private static final String TAG = "[PROX]";
    /**
     * Raw map holding values of any type. Null keys and null values are accepted. A put replaces
     * whatever value was stored under that key, whatever its type.
     */
    private final HashMap mData = new HashMap();

    /**
     * Returns this data's key set.
     *
     * @return a {@link Set} view of the keys contained in this data.
     */
    public Set keySet() {
        // HashMap returns a live view, so later puts show up in a Set obtained earlier.
        return mData.keySet();
    }

    /**
     * Returns true if the mapping of this data is empty, false otherwise.
     */
    public boolean isEmpty() {
        return mData.isEmpty();
    }

    /**
     * Returns the value associated with the given key, or null if no mapping of the
     * desired type exists for the given key.
     *
     * @param key a String, or null
     * @return a Boolean value, or null
     */
    public Boolean getBoolean(String key) {
        return (Boolean) getInternal(key, Boolean.class);
    }

    /**
     * Returns the value associated with the given key, or null if
     * no mapping of the desired type exists for the given key or a null
     * value is explicitly associated with the key.
     *
     * @param key a String, or null
     * @return a String value, or null
     */
    public String getString(String key) {
        return (String) getInternal(key, String.class);
    }

    /**
     * Returns the value associated with the given key, or null if
     * no mapping of the desired type exists for the given key or a null
     * value is explicitly associated with the key.
     *
     * @param key a String, or null
     * @return a String[] value, or null
     */
    public String[] getStringArray(String key) {
        return (String[]) getInternal(key, String[].class);
    }

    /**
     * Returns the value associated with the given key, or null if no mapping of the
     * desired type exists for the given key.
     *
     * @param key a String, or null
     * @return a Byte value, or null
     */
    public Byte getByte(String key) {
        return (Byte) getInternal(key, Byte.class);
    }

    /**
     * Returns the value associated with the given key, or null if
     * no mapping of the desired type exists for the given key or a null
     * value is explicitly associated with the key.
     *
     * @param key a String, or null
     * @return a byte[] value, or null
     */
    public byte[] getByteArray(String key) {
        return (byte[]) getInternal(key, byte[].class);
    }

    /**
     * Returns the value associated with the given key, or null if no mapping of the
     * desired type exists for the given key.
     *
     * @param key a String, or null
     * @return an Integer value, or null
     */
    public Integer getInteger(String key) {
        return (Integer) getInternal(key, Integer.class);
    }

    /**
     * Returns the value associated with the given key, or null if
     * no mapping of the desired type exists for the given key or a null
     * value is explicitly associated with the key.
     *
     * @param key a String, or null
     * @return an Integer[] value, or null
     */
    public Integer[] getIntegerArray(String key) {
        return (Integer[]) getInternal(key, Integer[].class);
    }

    /**
     * Returns the value associated with the given key, or null if
     * no mapping of the desired type exists for the given key or a null
     * value is explicitly associated with the key.
     *
     * @param key a String, or null
     * @return an Object[] value, or null
     */
    public Object[] getObjectArray(String key) {
        return (Object[]) getInternal(key, Object[].class);
    }

    /**
     * Returns the value associated with the given key, or null if
     * no mapping of the desired type exists for the given key or a null
     * value is explicitly associated with the key.
     *
     * @param key a String, or null
     * @return an TelephonyEventData value, or null
     */
    public TelephonyEventData putEventData(String key) {
        // Reads the nested data stored by putEventData(String, TelephonyEventData). Returns null
        // when the key is absent or holds another type.
        return (TelephonyEventData) getInternal(key, TelephonyEventData.class);
    }

    /**
     * Stores the nested TelephonyEventData under the given key.
     *
     * @param key     the key of the value.
     * @param eventData the value to store.
     */
    public void putEventData(String key, TelephonyEventData eventData) {
        // This replaces any earlier value under the key, even one of another type. A later typed
        // getter for the old type then returns null.
        mData.put(key, eventData);
    }

    /**
     * Stores the Boolean under the given key.
     *
     * @param key     the key of the value.
     * @param boolValue the value to store.
     */
    public void putBoolean(String key, Boolean boolValue) {
        mData.put(key, boolValue);
    }

    /**
     * Stores the String under the given key.
     *
     * @param key     the key of the value.
     * @param value the value to store.
     */
    public void putString(String key, String value) {
        mData.put(key, value);
    }

    /**
     * Stores the String array under the given key.
     *
     * @param key     the key of the value.
     * @param value the value to store.
     */
    public void putStringArray(String key, String[] value) {
        mData.put(key, value);
    }

    /**
     * Stores the Byte under the given key.
     *
     * @param key     the key of the value.
     * @param value the value to store.
     */
    public void putByte(String key, Byte value) {
        mData.put(key, value);
    }

    /**
     * Stores the byte array under the given key.
     *
     * @param key     the key of the value.
     * @param value the value to store.
     */
    public void putByteArray(String key, byte[] value) {
        mData.put(key, value);
    }

    /**
     * Stores the Integer under the given key.
     *
     * @param key     the key of the value.
     * @param value the value to store.
     */
    public void putInteger(String key, Integer value) {
        mData.put(key, value);
    }

    /**
     * Stores the Integer array under the given key.
     *
     * @param key     the key of the value.
     * @param value the value to store.
     */
    public void putIntegerArray(String key, Integer[] value) {
        mData.put(key, value);
    }

    /**
     * Stores the Object array under the given key.
     *
     * @param key     the key of the value.
     * @param value the value to store.
     */
    public void putObjectArray(String key, Object[] value) {
        mData.put(key, value);
    }

    /**
     * Returns null in three cases: the key is absent, null was stored, or the stored value is not
     * of clazz. Only the third case logs, at debug level with slot -1. No value is converted, so a
     * value stored with putInteger reads back as null from getByte.
     */
    private Object getInternal(final String key, final Class clazz) {
        final Object value = mData.get(key);

        Object ret = null;

        if (value != null) {
            // isInstance follows array covariance. A String[] or Integer[] stored here is also
            // returned by getObjectArray, while an Object[] is never returned by getStringArray.
            if (clazz.isInstance(value)) {
                ret = clazz.cast(value);
            } else {
                SLogger.dbg(TAG, -1, "data type is incorrect");
            }
        }

        return ret;
    }
}
