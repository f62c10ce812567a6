/*
 * Carries session state changes from one process to another as a single one-way Binder call.
 * Stub.asInterface returns the in-process Stub when the binder is local and otherwise wraps it in
 * Proxy. Proxy writes the interface token and the state int, then sends code 1 without waiting. On
 * the receiving side, Stub.onTransact checks the token, reads the int and calls
 * onEnCallSessionStateChanged, which a subclass implements.
 */
package com.garvivan.services.rcs.enrichedcalling.session;

import android.os.RemoteException;
import android.os.IInterface;
import lombok.SneakyThrows;

/**
 * En call session listener
 */
public interface IEnCallSessionListener extends IInterface {

    /**
     * En call session state changed
     *
     * @param newState New state
     */
    public abstract void onEnCallSessionStateChanged(int newState) throws RemoteException;

    /**
     * En call session listener interface
     */
    public abstract static class Stub extends android.os.Binder implements IEnCallSessionListener {

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface return this
            // object directly to callers in the same process.
            attachInterface(this, "com.garvivan.services.rcs.enrichedcalling.session.IEnCallSessionListener");
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Receiving side of the proxy below: code 1, one-way, so nothing is written back.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                int flags) throws RemoteException {
            // The token has to be consumed before the int is read, because Proxy writes it first.
            // A different descriptor makes enforceInterface throw SecurityException.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.garvivan.services.rcs.enrichedcalling.session.IEnCallSessionListener");
            }
            if (code == 1) {
                // Nothing is written to reply: the call is one-way, so there is no reply parcel to
                // fill.
                onEnCallSessionStateChanged(data.readInt());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
        /**
         * Cast an IBinder object into an IEnCallSessionListener interface, generating a proxy if
         * needed.
         */
        public static IEnCallSessionListener asInterface(android.os.IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.enrichedcalling.session.IEnCallSessionListener");
            if (iin instanceof IEnCallSessionListener) {
                return ((IEnCallSessionListener) iin);
            }
            return new IEnCallSessionListener.Stub.Proxy(obj);
        }

        final static class Proxy implements IEnCallSessionListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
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
                    // FLAG_ONEWAY makes transact return without waiting for the listener, so
                    // exceptions thrown on the listener side never come back. A RemoteException
                    // from transact itself escapes unwrapped through SneakyThrows.
                    mRemote.transact(1, _data, null,
                        android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
        }
    }
}
