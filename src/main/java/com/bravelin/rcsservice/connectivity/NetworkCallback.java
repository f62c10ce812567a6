/*
 * Adapts ConnectivityManager network events for one slot's APN request. It stores the network most
 * recently reported as available, and getNetwork returns it. Each event is forwarded to the
 * supplied IApnEventCallback. On loss or unavailability, it first asks the ApnManager to release
 * this callback's request and only then notifies the event callback. Equality and hashing use the
 * slot, manager and event callback, so two instances built from the same three values compare
 * equal.
 */
package com.bravelin.rcsservice.connectivity;

import android.net.ConnectivityManager;
import android.net.Network;

import androidx.annotation.NonNull;

import com.bravelin.rcsservice.interfaces.connectivity.IApnEventCallback;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Objects;

class NetworkCallback extends ConnectivityManager.NetworkCallback {
    private static final String TAG = "[APN#]";
    private final int mSlotId;
    private final ApnManager mApnManager;
    private final IApnEventCallback mApnEventCallback;
    /**
     * volatile so that a network set from the callback thread is visible to callers of getNetwork
     * on other threads. onLost does not reset it, so it keeps the last available network.
     */
    private volatile Network mNetwork;

    NetworkCallback(int slotId, ApnManager apnManager, IApnEventCallback apnEventCallback) {
        mSlotId = slotId;
        mApnManager = apnManager;
        mApnEventCallback = apnEventCallback;
    }

    Network getNetwork() {
        return mNetwork;
    }

    IApnEventCallback getApnEventCallback() {
        return mApnEventCallback;
    }

    @Override
    public void onAvailable(@NonNull Network network) {
        super.onAvailable(network);
        SLogger.dbg(TAG, mSlotId, "NetworkCallbackListener.onAvailable: network = " + network);
        mNetwork = network;
        mApnEventCallback.onAvailable(network);
    }

    @Override
    public void onLost(@NonNull Network network) {
        super.onLost(network);
        SLogger.dbg(TAG, mSlotId, "NetworkCallbackListener.onLost: network = " + network);
        // The release comes before the event callback is notified, so listeners only hear of the
        // loss once this request has been released.
        mApnManager.releaseRequest(this);
        mApnEventCallback.onLost(network);
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
        SLogger.dbg(TAG, mSlotId, "NetworkCallbackListener.onUnavailable");
        mApnManager.releaseRequest(this);
        mApnEventCallback.onUnavailable();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NetworkCallback that = (NetworkCallback) o;
        return mSlotId == that.mSlotId
                && mApnManager.equals(that.mApnManager)
                && mApnEventCallback.equals(that.mApnEventCallback);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mSlotId, mApnManager, mApnEventCallback);
    }
}
