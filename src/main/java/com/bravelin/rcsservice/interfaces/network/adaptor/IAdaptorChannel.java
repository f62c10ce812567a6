/*
 * Describes a slot-bound channel that queues solicited RCS requests, can clear or release that
 * queue, takes replies as AsyncResult through onMessage, and exposes its Looper and Context.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor;

import android.content.Context;
import android.os.AsyncResult;
import android.os.Looper;

import com.bravelin.rcsservice.network.adaptor.RcsNetworkAdaptor;
import com.bravelin.rcsservice.network.adaptor.SolicitedRcsMsg;

public interface IAdaptorChannel {
    void addToPendingQueue(SolicitedRcsMsg request);

    void clearPendingQueue();

    int getSlotId();

    Context getContext();

    void setContext(Context context);

    void registerNetworkHelper(RcsNetworkAdaptor.INetworkHelper helper);

    Looper getLooper();

    void releasePendingQueue();

    void onMessage(AsyncResult resp);

    /**
     * Redeclaring toString does not oblige implementors to override it, since Object already
     * supplies one.
     */
    @Override
    String toString();
}
