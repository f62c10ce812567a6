/*
 * Keeps a per-slot lookup of HTTP transfers keyed by a string that may be a file id or an IMDN id.
 * getInstance lazily creates one FtHttpCache per slot id under the lock on sMe, and needs no
 * context.
 */
package com.bravelin.rcsservice.interfaces.filetransfer;

import android.util.SparseArray;

import com.bravelin.rcsservice.filetransfer.FtHttpCache;

public interface IFtHttpCache {
    static final SparseArray sMe =
            new SparseArray<IFtHttpCache>();
    public static IFtHttpCache getInstance(int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new FtHttpCache(slotId));
            }
            return (IFtHttpCache) sMe.get(slotId);
        }
    }
    void addFtHttp(String fileOrImdnId, IFtHttp ftHttp);
    void removeFtHttp(String fileOrImdnId);
    IFtHttp getFtHttp(String fileOrImdnId);
}
