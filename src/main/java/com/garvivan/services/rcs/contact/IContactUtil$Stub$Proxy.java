package com.garvivan.services.rcs.contact;

import android.os.IBinder;

/**
 * A proxy implementation of the {@link IContactUtil} interface,
 * which transmits Binder calls to a remote {@link android.os.Binder}.
 */
class IContactUtil$Stub$Proxy implements IContactUtil {

    /**
     * The Binder object to which calls are transmitted.
     */
    private IBinder mRemote;

    /**
     * Keeps the remote binder, which asBinder returns unchanged.
     */
    IContactUtil$Stub$Proxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }
}
