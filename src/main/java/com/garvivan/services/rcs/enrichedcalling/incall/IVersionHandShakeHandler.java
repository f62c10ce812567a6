package com.garvivan.services.rcs.enrichedcalling.incall;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Handler given to a sketch or map session for the version XML exchange.
 */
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
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.garvivan.services.rcs.enrichedcalling.incall.IVersionHandShakeHandler");
            }
            switch (code) {
                case 1:
                    String result = getVersionXMLDTD();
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

        /**
         * Returns null for a null binder. Otherwise it returns the local object when
         * queryLocalInterface finds one, else a Proxy.
         */
        public static IVersionHandShakeHandler asInterface(IBinder paramIBinder) {
            if (paramIBinder == null) {
                return null;
            }
            IInterface localIInterface = paramIBinder.queryLocalInterface("com.garvivan.services.rcs.enrichedcalling.incall.IVersionHandShakeHandler");
            if ((localIInterface != null) && ((localIInterface instanceof IVersionHandShakeHandler))) {
                return (IVersionHandShakeHandler)localIInterface;
            }
            return new Proxy(paramIBinder);
        }

        private static class Proxy implements IVersionHandShakeHandler {
            private IBinder mRemote;

            Proxy(IBinder paramIBinder) {
                mRemote = paramIBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getVersionXMLDTD() throws RemoteException {

                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();

                try {
                    localParcel1.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.IVersionHandShakeHandler");
                    // Code 1 equals FIRST_CALL_TRANSACTION. This call blocks until the handler
                    // returns the string, which may be null.
                    mRemote.transact(1, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    return localParcel2.readString();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public void onVersionXMLReceived(String content) throws RemoteException {

                Parcel localParcel1 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.IVersionHandShakeHandler");
                    localParcel1.writeString(content);
                    // Flag 1 is FLAG_ONEWAY, so code 2 returns at once without a reply parcel.
                    // Handler failures are not reported back.
                    mRemote.transact(2, localParcel1, null, 1);
                } finally {
                    localParcel1.recycle();
                }
            }
        }
    }

    String getVersionXMLDTD() throws RemoteException;

    void onVersionXMLReceived(String error) throws RemoteException;

}
