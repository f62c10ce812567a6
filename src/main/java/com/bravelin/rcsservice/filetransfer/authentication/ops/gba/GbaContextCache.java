/*
 * Process-wide cache of GbaContext objects keyed by an int id, reached through the instance that
 * get() creates lazily. getGbaContext returns null until putGbaContext stores a context for that
 * id, and a later put for the same id replaces it.
 */
package com.bravelin.rcsservice.filetransfer.authentication.ops.gba;

import java.util.Hashtable;

public class GbaContextCache {
    private static GbaContextCache sMe;
    private final Hashtable mGbaContexts;

    public GbaContextCache() {
        mGbaContexts = new Hashtable();
    }

    /**
     * The method is synchronized so that concurrent first calls still produce a single shared
     * instance.
     */
    public static synchronized GbaContextCache get() {
        if (sMe == null) {
            sMe = new GbaContextCache();
        }

        return sMe;
    }

    public GbaContext getGbaContext(int subId) {
        return (GbaContext) mGbaContexts.get(subId);
    }

    public void putGbaContext(int subId, GbaContext gbaContext) {
        mGbaContexts.put(subId, gbaContext);
    }
}
