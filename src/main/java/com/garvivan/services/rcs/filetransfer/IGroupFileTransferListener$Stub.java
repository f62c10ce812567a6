/*
 * Gives clients a group file transfer listener for any binder: null stays null, a binder holding a
 * local listener under this descriptor is returned as is, and any other binder is wrapped in a
 * Proxy that sends calls as transactions.
 */
package com.garvivan.services.rcs.filetransfer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IGroupFileTransferListener$Stub extends Binder implements
        IGroupFileTransferListener {

    /**
     * Cast an IBinder object into an IGroupFileTransferListener interface, generating a proxy if
     * needed.
     */
    public static IGroupFileTransferListener asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj
                .queryLocalInterface("com.garvivan.services.rcs.filetransfer.IGroupFileTransferListener");
        if (iin != null && iin instanceof IGroupFileTransferListener) {
            return (IGroupFileTransferListener) iin;
        }
        return new IGroupFileTransferListener$Stub$Proxy(obj);
    }
}
