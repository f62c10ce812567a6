/*
 * Client-side binder proxy for the version handshake: each call writes the interface token and its
 * arguments into a Parcel, sends it through the held remote binder, and recycles the parcels
 * afterwards. Remote failures are rethrown unchecked, so callers see no checked exception.
 */
package com.garvivan.services.rcs.enrichedcalling.incall;

import android.os.IBinder;
import android.os.Parcel;

/**
 * Versionhandshake interface
 */
class IVersionHandShakeHandler$Stub$Proxy implements IVersionHandShakeHandler {

    private IBinder mRemote;

    IVersionHandShakeHandler$Stub$Proxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    /**
     * Return the handler version DTD
     */
    @Override
    public java.lang.String getVersionXMLDTD() {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.IVersionHandShakeHandler");
                // Code 1 identifies this method to the receiver; flag 0 makes the call block until
                // the reply parcel is filled.
                mRemote.transact(1, _data, _reply, 0);
                // Rethrows any exception the remote side wrote into the reply before the result
                // string is read.
                _reply.readException();
                java.lang.String _result = _reply.readString();
                return _result;
            } finally {
                // Recycling in finally returns both parcels even when the transaction or the read
                // throws.
                _reply.recycle();
                _data.recycle();
            }
        } catch (android.os.RemoteException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Notifies when remote versionXML received
     * 
     * @param message message
     */
    @Override
    public void onVersionXMLReceived(java.lang.String message) {
        try {
            Parcel _data = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.IVersionHandShakeHandler");
                _data.writeString(message);
                // One-way call: no reply parcel is passed, and the call returns without waiting
                // for the remote side to handle the message.
                mRemote.transact(2, _data, null, android.os.IBinder.FLAG_ONEWAY);
            } finally {
                _data.recycle();
            }
        } catch (android.os.RemoteException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked at runtime, so the original RemoteException propagates unchanged;
        // the return type only lets callers write throw.
        throw (T) thrown;
    }

}
