/*
 * Client-side holder for a remote shared-sketch binder; it only hands that binder back and sends
 * no calls.
 */
package com.garvivan.services.rcs.enrichedcalling.incall;

import android.os.IBinder;

/**
 * ISharedSketch interface
 */
class ISharedSketch$Stub$Proxy implements ISharedSketch {

    private IBinder mRemote;

    ISharedSketch$Stub$Proxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

}
