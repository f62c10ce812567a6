package com.garvivan.services.rcs.enrichedcalling.postcall;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IPostCallListener$Stub extends Binder implements IPostCallListener {

    /**
     * Returns null for a null binder. It returns the object itself when the binder lives in this
     * process, and a proxy otherwise.
     */
    public static IPostCallListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallListener");
        if (queryLocalInterface == null || !(queryLocalInterface instanceof IPostCallListener)) {
            return new IPostCallListener$Stub$Proxy(iBinder);
        }
        return (IPostCallListener) queryLocalInterface;
    }
}
