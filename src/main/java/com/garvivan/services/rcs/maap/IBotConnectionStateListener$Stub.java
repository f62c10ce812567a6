package com.garvivan.services.rcs.maap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IBotConnectionStateListener$Stub extends Binder implements IBotConnectionStateListener {

    /**
     * A null binder gives null. A listener living in this process is returned as is; otherwise
     * each call creates a new proxy.
     */
    public static IBotConnectionStateListener asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.maap.IBotConnectionStateListener");
        if (iin == null || !(iin instanceof IBotConnectionStateListener)) {
            return new IBotConnectionStateListener$Stub$Proxy(obj);
        }
        return (IBotConnectionStateListener) iin;
    }
}
