package com.garvivan.services.rcs.maap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told of the result of a chatbot privacy command.
 */
public interface IPrivacyCommandResponseListener extends IInterface {
    void receivePrivacyCommandResult(String commandId, String action, String result, String contactId) throws RemoteException;

    /**
     * Service side of IPrivacyCommandResponseListener: each code is read in the order the Proxy writes it.
     */
    public abstract static class Stub extends Binder implements IPrivacyCommandResponseListener {
        private static final String DESCRIPTOR = "com.garvivan.services.rcs.maap.IPrivacyCommandResponseListener";

        /**
         * The wire contract with clients: both sides use the same code for each method.
         */
        static final int TRANSACTION_receivePrivacyCommandResult = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. An object of this process is returned as is; any other
         * binder is wrapped in a proxy.
         */
        public static IPrivacyCommandResponseListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPrivacyCommandResponseListener) {
                return (IPrivacyCommandResponseListener) iin;
            }
            return new IPrivacyCommandResponseListener.Stub.Proxy(obj);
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
                case TRANSACTION_receivePrivacyCommandResult: {
                    String commandId = data.readString();
                    String action = data.readString();
                    String result = data.readString();
                    String contactId = data.readString();
                    this.receivePrivacyCommandResult(commandId, action, result, contactId);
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
        static final class Proxy implements IPrivacyCommandResponseListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void receivePrivacyCommandResult(String commandId, String action, String result, String contactId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(commandId);
                    data.writeString(action);
                    data.writeString(result);
                    data.writeString(contactId);
                    mRemote.transact(Stub.TRANSACTION_receivePrivacyCommandResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
