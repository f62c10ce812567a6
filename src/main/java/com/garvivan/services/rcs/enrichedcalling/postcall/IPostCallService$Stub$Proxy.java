package com.garvivan.services.rcs.enrichedcalling.postcall;

import android.os.IBinder;

/**
 * Client-side holder for a remote IPostCallService binder returned by asInterface.
 */
class IPostCallService$Stub$Proxy implements IPostCallService {

    private IBinder mRemote;

    IPostCallService$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    public IBinder asBinder() {
        return this.mRemote;
    }
}
