package com.garvivan.services.rcs.contact;

import android.os.IBinder;

/**
 * A proxy implementation of the {@link IContactService} interface,
 * which transmits Binder calls to a remote {@link android.os.Binder}.
 */
class IContactService$Stub$Proxy implements IContactService {

    /**
     * The Binder object to which calls are transmitted.
     */
    private IBinder mRemote;

    /**
     * Keeps the remote binder. asBinder returns it unchanged, so callers can still reach the
     * remote object.
     */
    IContactService$Stub$Proxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }
}
