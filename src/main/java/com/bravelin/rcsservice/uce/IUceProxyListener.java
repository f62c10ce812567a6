/*
 * Defines a one-method binder callback that delivers an int service status, with a Stub that
 * receives it and a Proxy that sends it and waits, the same pattern as the presence interfaces.
 */
package com.bravelin.rcsservice.uce;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Tells the framework side of the UCE proxy the service status (3: service up).
 */
public interface IUceProxyListener extends IInterface {
    /**
     * Both the token check in onTransact and the same-process lookup in asInterface match on this
     * exact string.
     */
    String DESCRIPTOR = "com.bravelin.rcsservice.uce.IUceProxyListener";

    void setStatus(int status) throws RemoteException;

    /**
     * Server-side binder. Transaction codes 1 to 1 map one-to-one to the methods above, in
     * their order, and the proxy uses the same numbers.
     */
    public abstract static class Stub extends Binder implements IUceProxyListener {
        /**
         * Code 1 equals FIRST_CALL_TRANSACTION, so the status call always passes through the token
         * check.
         */
        static final int TRANSACTION_setStatus = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a null binder, the local object when one is registered in this process,
         * and otherwise a Proxy.
         */
        public static IUceProxyListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IUceProxyListener) {
                return (IUceProxyListener) iin;
            }
            return new IUceProxyListener.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // enforceInterface throws SecurityException on a foreign token before the status
                // is read.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_setStatus: {
                    int status = data.readInt();
                    this.setStatus(status);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes return false once Binder has checked its standard system
                    // transactions.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side proxy: writes the arguments in the order the Stub reads them.
         */
        private static class Proxy implements IUceProxyListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setStatus(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    // Flags 0 make this blocking: transact returns only after setStatus has run on
                    // the receiving side, and readException then rethrows an exception that side
                    // reported.
                    mRemote.transact(TRANSACTION_setStatus, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
