/*
 * Wakes a thread waiting on the shared HTTP client object whenever the network becomes available,
 * is lost or is unavailable, and logs each event with the slot id.
 */
package com.bravelin.rcsservice.connection.http;

import android.net.Network;

import com.bravelin.rcsservice.interfaces.connectivity.IApnEventCallback;
import com.bravelin.rcsservice.log.SLogger;

public class ApnEventCallback implements IApnEventCallback {
    private static final String TAG = "[CONN][HTTP]";

    /**
     * This is used only as the monitor that a waiting thread blocks on.
     */
    private final Object mHttpClient;
    private final int mSlotId;

    ApnEventCallback(Object httpClient, int slotId) {
        mHttpClient = httpClient;
        mSlotId = slotId;
    }

    @Override
    public void onAvailable(Network network) {
        synchronized (mHttpClient) {
            SLogger.dbg(TAG, mSlotId, "Network available " + network);
            // notify requires the monitor to be held, hence the synchronized block. It wakes only
            // one waiter, and a notify sent while no thread is waiting is not remembered.
            mHttpClient.notify();
        }
    }

    @Override
    public void onLost(Network network) {
        synchronized (mHttpClient) {
            SLogger.dbg(TAG, mSlotId, "Network lost " + network);
            mHttpClient.notify();
        }
    }

    @Override
    public void onUnavailable() {
        synchronized (mHttpClient) {
            SLogger.dbg(TAG, mSlotId, "Network unavailable");
            mHttpClient.notify();
        }
    }
}
