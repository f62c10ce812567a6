package com.garvivan.services.rcs.capability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.garvivan.services.rcs.contact.ContactId;

/**
 * Told of the capabilities received for a contact.
 */
public interface ICapabilitiesListener extends IInterface {
    void onCapabilitiesReceived(ContactId contact, ICapabilities capabilities) throws RemoteException;

    /**
     * Service side of ICapabilitiesListener: each code is read in the order the Proxy writes it.
     */
    public abstract static class Stub extends Binder implements ICapabilitiesListener {
        private static final String DESCRIPTOR = "com.garvivan.services.rcs.capability.ICapabilitiesListener";

        /**
         * The wire contract with clients: both sides use the same code for each method.
         */
        static final int TRANSACTION_onCapabilitiesReceived = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. An object of this process is returned as is; any other
         * binder is wrapped in a proxy.
         */
        public static ICapabilitiesListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ICapabilitiesListener) {
                return (ICapabilitiesListener) iin;
            }
            return new ICapabilitiesListener.Stub.Proxy(obj);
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
                case TRANSACTION_onCapabilitiesReceived: {
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    ICapabilities capabilities = ICapabilities.Stub.asInterface(data.readStrongBinder());
                    this.onCapabilitiesReceived(contact, capabilities);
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
        static final class Proxy implements ICapabilitiesListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onCapabilitiesReceived(ContactId contact, ICapabilities capabilities) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(contact, 0);
                    data.writeStrongInterface(capabilities);
                    mRemote.transact(Stub.TRANSACTION_onCapabilitiesReceived, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
