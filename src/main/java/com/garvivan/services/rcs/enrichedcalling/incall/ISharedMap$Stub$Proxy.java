package com.garvivan.services.rcs.enrichedcalling.incall;

import android.os.IBinder;

/**
 * Client-side holder of the remote binder for ISharedMap.
 */
final class ISharedMap$Stub$Proxy
  implements ISharedMap
{

    ISharedMap$Stub$Proxy(IBinder iBinder)
    {
        mRemote = iBinder;
    }

    public IBinder asBinder()
    {
        return mRemote;
    }

    private IBinder mRemote;
}
