/*
 * Binder callback contract with one event, onBotConnectionLost, which carries a bot id. A process
 * that wants the event extends Stub, whose onTransact unpacks code 1 and calls the method. The
 * side that raises the event uses asInterface, which gives a Proxy for a remote binder; the Proxy
 * writes the token and the id and waits for the reply.
 */
package com.garvivan.services.rcs.maap;

import android.os.RemoteException;
import android.os.IInterface;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public interface IBotConnectionStateListener extends IInterface {
    void onBotConnectionLost(String botId) throws RemoteException;

    public abstract static class Stub extends Binder implements IBotConnectionStateListener {

        public static IBotConnectionStateListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.maap.IBotConnectionStateListener");
            if (iin == null || !(iin instanceof IBotConnectionStateListener)) {
                return new IBotConnectionStateListener.Stub.Proxy(obj);
            }
            return (IBotConnectionStateListener) iin;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only code 1 is handled, and the token check runs just for it; every other code goes
            // to Binder's default handling.
            if (code == 1) {
                data.enforceInterface("com.garvivan.services.rcs.maap.IBotConnectionStateListener");
                onBotConnectionLost(data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        final static class Proxy implements IBotConnectionStateListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onBotConnectionLost(String botId) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.maap.IBotConnectionStateListener");
                        _data.writeString(botId);
                        // The literal 1 must match the code checked in onTransact. Flags 0 makes
                        // the raising thread wait until the listener's method has returned.
                        this.mRemote.transact(1, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            // Rethrows checked exceptions without declaring them.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // The erased cast rethrows the caught Throwable as it is, so a RemoteException
                // from transact still reaches the caller.
                throw (T) thrown;
            }
        }
    }
}
