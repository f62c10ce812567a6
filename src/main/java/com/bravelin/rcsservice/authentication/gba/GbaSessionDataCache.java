/*
 * Keeps a process-wide map from byte-array keys to GbaSessionData, reached through the single
 * instance from get(); both methods synchronize on that instance so threads share consistent
 * entries.
 */
package com.bravelin.rcsservice.authentication.gba;

import com.bravelin.rcsservice.datamodels.gba.GbaSessionData;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class GbaSessionDataCache {
    private static final GbaSessionDataCache ourInstance = new GbaSessionDataCache();
    private final Map mNafIdGbaContext;

    public static GbaSessionDataCache get() {
        return ourInstance;
    }

    private GbaSessionDataCache() {
        mNafIdGbaContext = new HashMap();
    }

    public synchronized GbaSessionData checkCachedGbaContext(byte[] key) {
        // Wrapping gives content-based equals and hashCode, so equal arrays find the same entry; a
        // key with no entry yields null.
        ByteBuffer keyBuff = ByteBuffer.wrap(key);
        return (GbaSessionData) mNafIdGbaContext.get(keyBuff);
    }

    public synchronized void cacheGbaContext(byte[] key, GbaSessionData data) {
        ByteBuffer keyBuff = ByteBuffer.wrap(key);
        mNafIdGbaContext.put(keyBuff, data);
    }
}
