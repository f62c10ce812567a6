/*
 * Defines a Binder callback that delivers remote drawing data and a session-close message to a
 * sketch listener. A listener extends Stub and implements both methods. A holder of its binder
 * calls them through the Proxy that Stub.asInterface returns for a binder in another process.
 * onRemoteDraw is one-way and does not block the sender. onCloseSession waits for the listener and
 * reports back any exception it recorded in the reply.
 */
package com.garvivan.services.rcs.enrichedcalling.incall;

import android.os.RemoteException;
import android.os.IInterface;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public interface IRemoteSketchListener extends IInterface {
    /**
     * Both methods declare RemoteException, so callers that use this interface type must handle it
     * even though the Proxy overrides declare nothing.
     */
    public void onRemoteDraw(String drawData) throws RemoteException;

    public void onCloseSession(String message) throws RemoteException;

    public abstract static class Stub extends Binder
        implements IRemoteSketchListener
    {

        public Stub()
        {
            // This registration is what lets asInterface return this object directly to a caller
            // in the same process.
            attachInterface(this, "com.garvivan.services.rcs.enrichedcalling.incall.IRemoteSketchListener");
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Receiving side of the proxy below: code 1 (one-way, no reply) is onRemoteDraw, code 2 is
         * onCloseSession.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.garvivan.services.rcs.enrichedcalling.incall.IRemoteSketchListener");
            }
            switch (code) {
                case 1:
                    onRemoteDraw(data.readString());
                    // There is no writeNoException here: a one-way caller passes no reply parcel
                    // and never reads one.
                    return true;
                case 2:
                    onCloseSession(data.readString());
                    // The proxy's onCloseSession blocks on this reply and calls readException, so
                    // the header is required.
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static IRemoteSketchListener asInterface(IBinder iBinder)
        {
            if(iBinder == null)
                return null;
            IInterface iin = iBinder.queryLocalInterface("com.garvivan.services.rcs.enrichedcalling.incall.IRemoteSketchListener");
            // A local listener is called directly, so onRemoteDraw then runs synchronously on the
            // calling thread despite being one-way across processes.
            if(iin != null && (iin instanceof IRemoteSketchListener))
                return (IRemoteSketchListener)iin;
            else
                return new IRemoteSketchListener.Stub.Proxy(iBinder);
        }

        final static class Proxy
          implements IRemoteSketchListener
        {

            Proxy(IBinder iBinder)
            {
                mRemote = iBinder;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            public void onRemoteDraw(String drawData)
            {
                try
                {
                    Parcel data = Parcel.obtain();
                    try
                    {
                        data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.IRemoteSketchListener");
                        data.writeString(drawData);
                        // One-way call, no reply is expected.
                        mRemote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                    }
                    finally
                    {
                        data.recycle();
                    }
                }
                catch(Throwable throwable)
                {
                    // Failures are rethrown unchanged and unchecked. For this one-way call that
                    // means local transport errors only, never an exception thrown by the
                    // listener's onRemoteDraw.
                    throw rethrow(throwable);
                }
            }

            public void onCloseSession(String message)
            {
                try
                {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try
                    {
                        data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.IRemoteSketchListener");
                        data.writeString(message);
                        // Flags 0: the caller waits until the listener's onCloseSession has run
                        // and written the reply.
                        mRemote.transact(2, data, reply, 0);
                        reply.readException();
                    }
                    finally
                    {
                        reply.recycle();
                        data.recycle();
                    }
                }
                catch(Throwable throwable)
                {
                    // Any failure, including a RemoteException from transact or one rethrown by
                    // readException, leaves without being wrapped.
                    throw rethrow(throwable);
                }
            }

            // Rethrows any throwable, including checked ones, without declaring it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
                throws T
            {
                throw (T)thrown;
            }

            private IBinder mRemote;
        }
    }
}
