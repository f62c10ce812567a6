package com.garvivan.services.rcs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told by the service when its registration to the network comes up or goes down.
 */
public interface IRcsServiceRegistrationListener extends IInterface {
    void onServiceRegistered() throws RemoteException;

    void onServiceUnregistered(int reasonCode) throws RemoteException;

    /**
     * Service side of IRcsServiceRegistrationListener: each code is read in the order the Proxy writes it.
     */
    public abstract static class Stub extends Binder implements IRcsServiceRegistrationListener {
        private static final String DESCRIPTOR = "com.garvivan.services.rcs.IRcsServiceRegistrationListener";

        /**
         * The wire contract with clients: both sides use the same code for each method.
         */
        static final int TRANSACTION_onServiceRegistered = 1;
        static final int TRANSACTION_onServiceUnregistered = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. An object of this process is returned as is; any other
         * binder is wrapped in a proxy.
         */
        public static IRcsServiceRegistrationListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IRcsServiceRegistrationListener) {
                return (IRcsServiceRegistrationListener) iin;
            }
            return new IRcsServiceRegistrationListener.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_onServiceRegistered: {
                    this.onServiceRegistered();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onServiceUnregistered: {
                    int reasonCode = data.readInt();
                    this.onServiceUnregistered(reasonCode);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: writes the arguments, sends the code and reads the result or the
         * exception that the service wrote.
         */
        static final class Proxy implements IRcsServiceRegistrationListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onServiceRegistered() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onServiceRegistered, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onServiceUnregistered(int reasonCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(reasonCode);
                    mRemote.transact(Stub.TRANSACTION_onServiceUnregistered, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
