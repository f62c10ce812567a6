package com.garvivan.services.rcs.enrichedcalling.incall;

import android.os.IBinder;

/**
 * Client-side holder of the remote binder for IInCallService.
 */
final class IInCallService$Stub$Proxy
  implements IInCallService
{

    IInCallService$Stub$Proxy(IBinder iBinder)
    {
        mRemote = iBinder;
    }


    public IBinder asBinder()
    {
        return mRemote;
    }

    private IBinder mRemote;
}
