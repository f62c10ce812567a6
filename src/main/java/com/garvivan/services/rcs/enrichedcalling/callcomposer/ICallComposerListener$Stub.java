package com.garvivan.services.rcs.enrichedcalling.callcomposer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class ICallComposerListener$Stub extends Binder
    implements ICallComposerListener
{

    public ICallComposerListener$Stub()
    {
    }

    /**
     * Returns the local object when the binder lives in this process, otherwise a proxy; null
     * gives null.
     */
    public static ICallComposerListener asInterface(IBinder iBinder)
    {
        if(iBinder == null)
            return null;
        IInterface iInterface = iBinder.queryLocalInterface("com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerListener");
        if(iInterface != null && (iInterface instanceof ICallComposerListener))
            return (ICallComposerListener)iInterface;
        else
            return new ICallComposerListener$Stub$Proxy(iBinder);
    }
}
