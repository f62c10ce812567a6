/*
 * Defines a two-method Binder contract for exchanging version XML. A local handler extends the
 * Stub, and the Proxy forwards calls through an IBinder. asInterface returns the local object in
 * the same process and a Proxy otherwise. The transaction codes are written as the literals 1 and
 * 2 on both sides rather than as named constants, so the Stub's switch and the Proxy's transact
 * calls must be kept in step by hand.
 */
package com.garvivan.services.rcs.enrichedcalling.incall;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVersionHandShakeHandler extends IInterface {

    public abstract static class Stub extends Binder implements IVersionHandShakeHandler {

        public Stub() {
            attachInterface(this, "com.garvivan.services.rcs.enrichedcalling.incall.IVersionHandShakeHandler");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Receiving side of the proxy below: code 1 returns the version XML, code 2 is one-way.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 and 2 fall inside this range because FIRST_CALL_TRANSACTION is 1, so both
            // are token-checked.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.garvivan.services.rcs.enrichedcalling.incall.IVersionHandShakeHandler");
            }
            switch (code) {
                case 1:
                    String result = getVersionXMLDTD();
                    // The Proxy reads an exception header before the string, so this order must
                    // hold.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case 2:
                    onVersionXMLReceived(data.readString());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static IVersionHandShakeHandler asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Same local-versus-remote choice as in ISharedSketch: a handler in the same process
            // is returned directly.
            IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.enrichedcalling.incall.IVersionHandShakeHandler");
            if ((iin != null) && ((iin instanceof IVersionHandShakeHandler))) {
                return (IVersionHandShakeHandler)iin;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements IVersionHandShakeHandler {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getVersionXMLDTD() throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    // The token is written inside the try, so both Parcels are still recycled if
                    // writing or transact fails.
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.IVersionHandShakeHandler");
                    // Flags 0 block until the handler has returned its string.
                    mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVersionXMLReceived(String content) throws RemoteException {

                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.IVersionHandShakeHandler");
                    data.writeString(content);
                    // One-way, and no reply Parcel is used: this returns once sent, without the
                    // handler's result or any exception it throws.
                    mRemote.transact(2, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    String getVersionXMLDTD() throws RemoteException;

    /**
     * Delivered one-way by the Proxy, which passes its argument as the string of code 2.
     */
    void onVersionXMLReceived(String error) throws RemoteException;

}
