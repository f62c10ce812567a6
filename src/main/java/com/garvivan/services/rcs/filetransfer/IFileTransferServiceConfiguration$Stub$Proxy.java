/*
 * Client-side proxy that holds the remote binder for the file transfer configuration service and
 * returns it from asBinder.
 */
package com.garvivan.services.rcs.filetransfer;

import android.os.IBinder;

final class IFileTransferServiceConfiguration$Stub$Proxy implements IFileTransferServiceConfiguration {

    private IBinder mRemote;

    IFileTransferServiceConfiguration$Stub$Proxy(IBinder paramIBinder) {
        mRemote = paramIBinder;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }
}
