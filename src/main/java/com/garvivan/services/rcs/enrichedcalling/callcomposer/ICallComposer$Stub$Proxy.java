package com.garvivan.services.rcs.enrichedcalling.callcomposer;

import android.os.IBinder;

/**
 * Client-side holder of the remote binder for an ICallComposer.
 */
final class ICallComposer$Stub$Proxy
  implements ICallComposer
{

    ICallComposer$Stub$Proxy(IBinder iBinder)
    {
        mRemote = iBinder;
    }

    public IBinder asBinder()
    {
        return mRemote;
    }

    private IBinder mRemote;
}
