/*
 * Callback interface through which the service passes a contact's post-call note or audio to a
 * client, together with the Binder stub and proxy that carry it. The proxy writes the token and
 * one String for each call, and sends code 1 for a note or code 2 for audio. onTransact checks the
 * token and calls onSetNote or onSetAudio of the Stub subclass. Unlike IPostCall, the proxy
 * methods let a RemoteException through unchanged, even though they do not declare it.
 */
package com.garvivan.services.rcs.enrichedcalling.postcall;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told of the note or audio that a contact sent after a call.
 */
public interface IPostCallListener extends IInterface {
    void onSetNote(String note) throws RemoteException;

    void onSetAudio(String audio) throws RemoteException;

    public abstract static class Stub extends Binder implements IPostCallListener {

        public Stub() {
            // Lets asInterface hand this same object, not a proxy, to a caller in the same
            // process.
            attachInterface(this, "com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallListener");
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Receiving side of the proxy below: code 1 is onSetNote and code 2 is onSetAudio.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user-range codes carry the token. A mismatch throws SecurityException before
            // any argument is read.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallListener");
            }
            switch (code) {
                case 1:
                    onSetNote(data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    // The audio arrives as a String, not as a Uri.
                    onSetAudio(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static IPostCallListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface("com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallListener");
            // A binder from another process, or a local interface of a different type, is wrapped
            // in a Proxy.
            if (iin == null || !(iin instanceof IPostCallListener)) {
                return new IPostCallListener.Stub.Proxy(iBinder);
            }
            return (IPostCallListener) iin;
        }

        static class Proxy implements IPostCallListener {

            private IBinder mRemote;

            Proxy(IBinder iBinder) {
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
                        data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallListener");
                        data.writeString(note);
                        // Code 1 must stay the same as case 1 in onTransact, and code 2 below must
                        // match case 2.
                        this.mRemote.transact(1, data, reply, 0);
                        reply.readException();
                    } finally {
                        // The parcels are recycled before the outer catch runs, so a failed call
                        // still returns both of them to the pool.
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    // The original throwable, RemoteException included, propagates unchanged. The
                    // RuntimeException return type only lets this line compile as a throw
                    // statement.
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
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
                // T is erased, so the cast does nothing at run time and any Throwable is thrown as
                // it is.
                throw (T) thrown;
            }
        }
    }
}
