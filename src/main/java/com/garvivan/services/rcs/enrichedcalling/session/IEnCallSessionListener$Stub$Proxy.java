package com.garvivan.services.rcs.enrichedcalling.session;

import lombok.SneakyThrows;

/**
 * Client-side proxy that forwards session state callbacks to a listener living behind a remote
 * binder.
 */
final class IEnCallSessionListener$Stub$Proxy implements IEnCallSessionListener {
    private android.os.IBinder mRemote;

    IEnCallSessionListener$Stub$Proxy(android.os.IBinder remote) {
        mRemote = remote;
    }

    @Override
    public android.os.IBinder asBinder() {
        return mRemote;
    }

    @Override @SneakyThrows public void onEnCallSessionStateChanged(int newState)
    {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.session.IEnCallSessionListener");
            _data.writeInt(newState);
            // Code 1 is FIRST_CALL_TRANSACTION. FLAG_ONEWAY returns without waiting, so no reply
            // parcel is passed and failures on the listener side are never reported back here.
            mRemote.transact(1, _data, null,
                android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
            // The parcel goes back to the pool even when transact throws.
            _data.recycle();
        }
    }
}
