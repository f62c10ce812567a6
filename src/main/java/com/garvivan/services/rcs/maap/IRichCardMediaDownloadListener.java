package com.garvivan.services.rcs.maap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told when a rich card's media has been downloaded.
 */
public interface IRichCardMediaDownloadListener extends IInterface {
    void onMediaDownloaded(String mediaId, String uri) throws RemoteException;

    /**
     * Service side of IRichCardMediaDownloadListener: each code is read in the order the Proxy writes it.
     */
    public abstract static class Stub extends Binder implements IRichCardMediaDownloadListener {
        private static final String DESCRIPTOR = "com.garvivan.services.rcs.maap.IRichCardMediaDownloadListener";

        /**
         * The wire contract with clients: both sides use the same code for each method.
         */
        static final int TRANSACTION_onMediaDownloaded = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. An object of this process is returned as is; any other
         * binder is wrapped in a proxy.
         */
        public static IRichCardMediaDownloadListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IRichCardMediaDownloadListener) {
                return (IRichCardMediaDownloadListener) iin;
            }
            return new IRichCardMediaDownloadListener.Stub.Proxy(obj);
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
                case TRANSACTION_onMediaDownloaded: {
                    String mediaId = data.readString();
                    String uri = data.readString();
                    this.onMediaDownloaded(mediaId, uri);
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
        static final class Proxy implements IRichCardMediaDownloadListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onMediaDownloaded(String mediaId, String uri) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mediaId);
                    data.writeString(uri);
                    mRemote.transact(Stub.TRANSACTION_onMediaDownloaded, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
