/*
 * Keeps one configuration persistence manager per subscription id, created lazily by the static
 * getInstance. Each manager gives out separate access and management interfaces.
 */
package com.bravelin.rcsservice.interfaces.configuration;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.configuration.ConfPersistManager;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.IConfPersistManageable;

public interface IConfPersistManager {

    public static final SparseArray<IConfPersistManager> sMe = new SparseArray<>();

    public void init();

    public static IConfPersistManager getInstance(Context context, int subId) {
        synchronized (sMe) {
            // The lookup and the creation run under the map's lock, so two callers racing on the
            // same subId through getInstance cannot each create a manager.
            if(sMe.indexOfKey(subId) < 0) {
                sMe.put(subId, new ConfPersistManager(context, subId));
            }
            return sMe.get(subId);
        }
    }

    public IConfPersistAccessible getAccessInterface();

    public IConfPersistManageable getManageInterface();
}
