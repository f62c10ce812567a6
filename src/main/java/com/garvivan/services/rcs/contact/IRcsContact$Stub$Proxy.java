package com.garvivan.services.rcs.contact;

import android.os.IBinder;

/**
 * A proxy implementation of the {@link IRcsContact} interface,
 * which transmits Binder calls to a remote {@link android.os.Binder}.
 */
class IRcsContact$Stub$Proxy implements IRcsContact {

    /**
     * The Binder object to which calls are transmitted.
     */
    private IBinder mRemote;

    /**
     * Keeps the remote binder, which asBinder returns unchanged.
     */
    IRcsContact$Stub$Proxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }
}
