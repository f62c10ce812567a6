/*
 * Gives clients a one-to-one file transfer listener for any binder: null stays null, a binder
 * holding a local listener under this descriptor is returned directly, and any other binder is
 * wrapped in a Proxy that sends each event as a transaction.
 */
package com.garvivan.services.rcs.filetransfer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IOneToOneFileTransferListener$Stub extends Binder implements
        IOneToOneFileTransferListener {

    /**
     * Cast an IBinder object into an IOneToOneFileTransferListener interface, generating a proxy
     * if needed.
     */
    public static IOneToOneFileTransferListener asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj
                .queryLocalInterface("com.garvivan.services.rcs.filetransfer.IOneToOneFileTransferListener");
        if (iin != null && iin instanceof IOneToOneFileTransferListener) {
            return (IOneToOneFileTransferListener) iin;
        }
        return new IOneToOneFileTransferListener$Stub$Proxy(obj);
    }
}
