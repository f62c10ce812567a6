/*
 * Carries, across processes, the outcome of fetching a chatbot's information: a success with the
 * chatbot service id, or a failure with the id and an int reason. A caller holding a remote binder
 * gets a Proxy from Stub.asInterface, which packs the arguments into a Parcel and sends a numbered
 * transaction. The receiving Stub's onTransact unpacks them in the same order and calls the
 * abstract method that a listener implements. Both sides rely on the shared DESCRIPTOR and
 * transaction codes.
 */
package com.garvivan.services.rcs.maap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told whether the information of a chatbot could be fetched.
 */
public interface IBotInfoListener extends IInterface {
    void onBotInfoFetchSuccess(String chatbotServiceId) throws RemoteException;

    void onBotInfoFetchFailure(String chatbotServiceId, int reason) throws RemoteException;

    /**
     * Service side of IBotInfoListener: each code is read in the order the Proxy writes it.
     */
    public abstract static class Stub extends Binder implements IBotInfoListener {
        private static final String DESCRIPTOR = "com.garvivan.services.rcs.maap.IBotInfoListener";

        /**
         * The wire contract with clients: both sides use the same code for each method.
         */
        static final int TRANSACTION_onBotInfoFetchSuccess = 1;
        static final int TRANSACTION_onBotInfoFetchFailure = 2;

        /**
         * Registers this object under DESCRIPTOR, which is what lets asInterface hand back the
         * object itself when caller and listener share a process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. An object of this process is returned as is; any other
         * binder is wrapped in a proxy.
         */
        public static IBotInfoListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IBotInfoListener) {
                return (IBotInfoListener) iin;
            }
            return new IBotInfoListener.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only app-defined codes carry an interface token, and the check throws if the caller
            // wrote a different descriptor.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_onBotInfoFetchSuccess: {
                    String chatbotServiceId = data.readString();
                    this.onBotInfoFetchSuccess(chatbotServiceId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onBotInfoFetchFailure: {
                    String chatbotServiceId = data.readString();
                    // The reason is read after the id because the Proxy writes it second; swapping
                    // the order on either side misreads both values.
                    int reason = data.readInt();
                    this.onBotInfoFetchFailure(chatbotServiceId, reason);
                    reply.writeNoException();
                    return true;
                }
                // Unknown codes go to Binder, which handles its own system codes and returns false
                // for the rest.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: writes the arguments, sends the code and reads the result or the
         * exception that the service wrote.
         */
        static final class Proxy implements IBotInfoListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onBotInfoFetchSuccess(String chatbotServiceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // The finally block returns both parcels to the pool even when transact or
                // readException throws.
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(chatbotServiceId);
                    // Flags 0 make this a blocking call that waits for the listener to finish and
                    // fill the reply.
                    mRemote.transact(Stub.TRANSACTION_onBotInfoFetchSuccess, data, reply, 0);
                    // Rethrows an exception the remote side recorded in the reply; after
                    // writeNoException it returns without effect.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onBotInfoFetchFailure(String chatbotServiceId, int reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(chatbotServiceId);
                    data.writeInt(reason);
                    mRemote.transact(Stub.TRANSACTION_onBotInfoFetchFailure, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
