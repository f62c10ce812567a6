package com.garvivan.services.rcs.maap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IBotDirSearchListener$Stub extends Binder implements IBotDirSearchListener {

    /**
     * A null binder gives null. An object in this process is returned directly; otherwise a new
     * proxy wraps the binder.
     */
    public static IBotDirSearchListener asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.maap.IBotDirSearchListener");
        if (iin == null || !(iin instanceof IBotDirSearchListener)) {
            return new IBotDirSearchListener$Stub$Proxy(obj);
        }
        return (IBotDirSearchListener) iin;
    }
}
