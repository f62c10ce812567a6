package com.garvivan.services.rcs.filetransfer;

/**
 * Client-side wrapper that keeps the binder of a remote file transfer service.
 */
final class IFileTransferService$Stub$Proxy implements IFileTransferService {
    private android.os.IBinder mRemote;

    IFileTransferService$Stub$Proxy(android.os.IBinder remote) {
        mRemote = remote;
    }

    @Override
    public android.os.IBinder asBinder() {
        return mRemote;
    }
}
