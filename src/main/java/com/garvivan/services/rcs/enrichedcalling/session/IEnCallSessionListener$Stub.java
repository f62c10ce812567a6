package com.garvivan.services.rcs.enrichedcalling.session;

/**
 * En call session listener interface
 */
public abstract class IEnCallSessionListener$Stub extends android.os.Binder implements IEnCallSessionListener {
    /**
     * Cast an IBinder object into an IEnCallSessionListener interface, generating a proxy if
     * needed.
     */
    public static IEnCallSessionListener asInterface(android.os.IBinder obj)
    {
        // A null binder gives a null listener, not a proxy.
        if (obj == null) {
            return null;
        }
        // In the same process this finds the stub itself, so calls skip marshalling entirely.
        android.os.IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.enrichedcalling.session.IEnCallSessionListener");
        if (iin instanceof IEnCallSessionListener) {
            return ((IEnCallSessionListener) iin);
        }
        return new IEnCallSessionListener$Stub$Proxy(obj);
    }
}
