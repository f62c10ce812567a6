package com.garvivan.services.rcs.enrichedcalling.postcall;

import android.os.IBinder;

/**
 * Client-side wrapper that holds the remote binder returned by asInterface.
 */
class IPostCall$Stub$Proxy implements IPostCall {

    private IBinder mRemote;

    IPostCall$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    public IBinder asBinder() {
        return this.mRemote;
    }
}
