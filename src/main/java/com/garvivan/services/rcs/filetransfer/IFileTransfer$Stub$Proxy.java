package com.garvivan.services.rcs.filetransfer;

import lombok.SneakyThrows;

final class IFileTransfer$Stub$Proxy implements IFileTransfer {
    private android.os.IBinder mRemote;

    IFileTransfer$Stub$Proxy(android.os.IBinder remote) {
        mRemote = remote;
    }

    @Override
    public android.os.IBinder asBinder() {
        return mRemote;
    }

    /**
     * A synchronous call: flags 0 blocks until the service replies. readException then rethrows
     * any exception the service wrote.
     */
    @Override @SneakyThrows public void sendDisplayReport()
    {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
            mRemote.transact(IFileTransfer$Stub.TRANSACTION_sendDisplayReport, _data, _reply, 0);
            _reply.readException();
        }
        finally {
            // Both parcels are recycled even if transact or readException throws.
            _reply.recycle();
            _data.recycle();
        }
    }
}
