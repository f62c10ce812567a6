package com.garvivan.services.rcs.enrichedcalling.postcall;

import android.os.IBinder;
import android.os.Parcel;

/**
 * Forwards listener callbacks to a binder in another process as blocking calls. Each call waits
 * for the reply.
 */
class IPostCallListener$Stub$Proxy implements IPostCallListener {

    private IBinder mRemote;

    IPostCallListener$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    public IBinder asBinder() {
        return this.mRemote;
    }

    public void onSetNote(String note) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The token goes first so the receiving side can check the descriptor before it
                // reads the string.
                data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallListener");
                data.writeString(note);
                // Code 1 is onSetNote and code 2 is onSetAudio. These numbers must match the
                // receiving stub's dispatch.
                this.mRemote.transact(1, data, reply, 0);
                // Rethrows here any exception the remote side wrote into the reply.
                reply.readException();
            } finally {
                // Both parcels return to the pool even when transact or readException throws.
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public void onSetAudio(String audio) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallListener");
                data.writeString(audio);
                this.mRemote.transact(2, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // Rethrows checked exceptions such as RemoteException without declaring them
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
