/*
 * Exposes one configuration value of the file upload service, the maximum file size in bytes,
 * across process boundaries. Proxy.getMaxSize sends the interface token under
 * TRANSACTION_getMaxSize and reads a long from the reply. Stub.onTransact checks the token, calls
 * getMaxSize on the implementation and writes the long back after a no-exception header.
 * Stub.asInterface returns null for a null binder, the local object when it lives in the caller's
 * process, and a Proxy otherwise.
 */
package com.garvivan.services.rcs.upload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * File upload service configuration
 */
public interface IFileUploadServiceConfiguration extends IInterface {

    /**
     * Get the maximum size for sending files
     *
     * @return Max size in bytes
     */
    long getMaxSize() throws RemoteException;

    abstract class Stub extends Binder implements IFileUploadServiceConfiguration {

        /**
         * Constructor
         */
        public Stub() {
            // Attaching under the descriptor lets queryLocalInterface in asInterface find this
            // object for callers in the same process.
            this.attachInterface(this, "com.garvivan.services.rcs.upload.IFileUploadServiceConfiguration");
        }

        /**
         * Cast an IBinder object into an IFileUploadServiceConfiguration interface, generating a
         * proxy if needed.
         *
         * @param obj The binder of remote stub.
         * @return IFileUploadServiceConfiguration
         */
        public static IFileUploadServiceConfiguration asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.upload.IFileUploadServiceConfiguration");
            if ((iin != null) && (iin instanceof IFileUploadServiceConfiguration)) {
                return (IFileUploadServiceConfiguration) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String descriptor = "com.garvivan.services.rcs.upload.IFileUploadServiceConfiguration";
            // The single method code equals FIRST_CALL_TRANSACTION, so every getMaxSize call is
            // token-checked.
            if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;

                case TRANSACTION_getMaxSize:
                    long maxSize = getMaxSize();
                    reply.writeNoException();
                    // The size goes out as a long and must be read with readLong; reading it as an
                    // int would not match the reply's layout.
                    reply.writeLong(maxSize);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IFileUploadServiceConfiguration {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public long getMaxSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token is the only content of the request, since getMaxSize takes no
                    // arguments.
                    data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getMaxSize, data, reply, 0);
                    reply.readException();
                    // readException runs first and rethrows any exception the service recorded.
                    // Only then is the long read.
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * This is the only method code, and it must match the numbering used by the process on the
         * other end.
         */
        static final int TRANSACTION_getMaxSize = FIRST_CALL_TRANSACTION;
    }
}
