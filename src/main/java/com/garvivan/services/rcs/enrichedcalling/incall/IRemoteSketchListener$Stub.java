package com.garvivan.services.rcs.enrichedcalling.incall;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IRemoteSketchListener$Stub extends Binder
    implements IRemoteSketchListener
{

    public IRemoteSketchListener$Stub()
    {
    }

    /**
     * Returns the local object for an in-process binder, otherwise a proxy; null gives null.
     */
    public static IRemoteSketchListener asInterface(IBinder iBinder)
    {
        if(iBinder == null)
            return null;
        IInterface iInterface = iBinder.queryLocalInterface("com.garvivan.services.rcs.enrichedcalling.incall.IRemoteSketchListener");
        if(iInterface != null && (iInterface instanceof IRemoteSketchListener))
            return (IRemoteSketchListener)iInterface;
        else
            return new IRemoteSketchListener$Stub$Proxy(iBinder);
    }
}
