/*
 * Binder base for the version handshake, whose static converter turns a received binder into a
 * usable handler, local or proxied.
 */
package com.garvivan.services.rcs.enrichedcalling.incall;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Versionhandshake interface
 */
public abstract class IVersionHandShakeHandler$Stub extends Binder implements IVersionHandShakeHandler {

    /**
     * Cast an IBinder object into an com.garvivan.services.rcs.enrichedcalling.incall.IVersionHandShakeHandler
     * interface, generating a proxy if needed.
     */
    public static IVersionHandShakeHandler asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        // A binder in this process yields its own implementation, so calls skip parceling.
        IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.enrichedcalling.incall.IVersionHandShakeHandler");
        if (((iin != null) && (iin instanceof IVersionHandShakeHandler))) {
            return ((IVersionHandShakeHandler) iin);
        }
        // Otherwise each call goes through a proxy that marshals it over the binder.
        return new IVersionHandShakeHandler$Stub$Proxy(obj);
    }
}
