/*
 * Holds the active IFtHttp transfers for one slot and receives that slot's register, deregister
 * and publish-complete events. getInstance lazily creates one FtHttpHolder per slot id and caches
 * it in sMe under the array's lock.
 */
package com.bravelin.rcsservice.interfaces.filetransfer;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.filetransfer.FtHttpHolder;

public interface IFtHttpHolder {
    static final SparseArray sMe =
            new SparseArray<IFtHttpHolder>();

    public static IFtHttpHolder getInstance(Context context, int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new FtHttpHolder(context, slotId));
            }
            return (IFtHttpHolder) sMe.get(slotId);
        }
    }
    /**
     * Entries are added and removed by object reference, whereas IFtHttpCache keys transfers by a
     * string id.
     */
    void addEntry(IFtHttp fileTransferHttp);
    void removeEntry(IFtHttp fileTransferHttp);
    void onDeregistered();
    void onRegistered();
    void onPublishComplete();
}
