package com.garvivan.services.rcs.enrichedcalling.callcomposer;

import android.os.IBinder;

/**
 * Client-side holder of the remote binder for ICallComposerService.
 */
final class ICallComposerService$Stub$Proxy
  implements ICallComposerService
{

    ICallComposerService$Stub$Proxy(IBinder iBinder)
    {
        mRemote = iBinder;
    }

    public IBinder asBinder()
    {
        return mRemote;
    }

    private IBinder mRemote;
}
