/*
 * Defines a Binder callback that pushes three things to a listener: a session id, call composer
 * data (an enable flag, url and location) and an image string. A listener extends Stub and
 * implements the callbacks, and onTransact routes codes 1, 2 and 3 to them. A holder of the
 * listener's binder calls through Proxy. Every Proxy call is synchronous: it blocks until the
 * listener's method has run and then reads back any reported exception. Proxy failures leave
 * through rethrow, so a RemoteException can surface even though the Proxy methods declare none.
 */
package com.garvivan.services.rcs.enrichedcalling.callcomposer;

import android.os.RemoteException;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface ICallComposerListener extends android.os.IInterface
{
  /**
   * Each callback declares RemoteException, so code that calls through this interface type must
   * handle it, even when the object is a Proxy whose overrides declare nothing.
   */
  public void onSetSessionId(long sessionId) throws RemoteException;
  public void onSetCallComposerData(boolean enable, String url, Location location) throws RemoteException;
  public void onSetImage(String image) throws RemoteException;

    public abstract static class Stub extends Binder
        implements ICallComposerListener
    {

        public Stub()
        {
            // This registration lets asInterface find the object through queryLocalInterface when
            // caller and listener share a process.
            attachInterface(this, "com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerListener");
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Receiving side of the proxy below: codes 1 to 3, arguments read in the proxy's write order.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Codes 1 to 3 lie in the call-transaction range, so every listener call must carry
            // this descriptor or enforceInterface throws SecurityException.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerListener");
            }
            switch (code) {
                case 1:
                    onSetSessionId(data.readLong());
                    // This line is reached only if onSetSessionId returns normally, and the
                    // proxy's readException then finds no exception.
                    reply.writeNoException();
                    return true;
                case 2:
                    onSetCallComposerData(data.readBoolean(), data.readString(), data.readTypedObject(Location.CREATOR));
                    reply.writeNoException();
                    return true;
                case 3:
                    onSetImage(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static ICallComposerListener asInterface(IBinder iBinder)
        {
            if(iBinder == null)
                return null;
            IInterface iin = iBinder.queryLocalInterface("com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerListener");
            // A local listener is returned as is, so its callbacks run directly on the calling
            // thread with no parceling. Any other binder is wrapped in a Proxy.
            if(iin != null && (iin instanceof ICallComposerListener))
                return (ICallComposerListener)iin;
            else
                return new ICallComposerListener.Stub.Proxy(iBinder);
        }

        final static class Proxy
          implements ICallComposerListener
        {

            Proxy(IBinder iBinder)
            {
                mRemote = iBinder;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            public void onSetSessionId(long sessionId)
            {
                try
                {
                    // Both parcels are recycled in the finally block even when transact throws. A
                    // parcel must not be touched after recycle.
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try
                    {
                        data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerListener");
                        data.writeLong(sessionId);
                        // Flags 0 make this a blocking call: the caller waits until the listener's
                        // onTransact has run and filled reply.
                        mRemote.transact(1, data, reply, 0);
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
                    // Any throwable leaves unchanged rather than wrapped. This covers a
                    // RemoteException from transact and an exception rethrown by readException.
                    throw rethrow(throwable);
                }
            }

            public void onSetCallComposerData(boolean enable, String url, Location location)
            {
                try
                {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try
                    {
                        data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerListener");
                        data.writeBoolean(enable);
                        data.writeString(url);
                        // writeTypedObject records whether location is null, so a null location
                        // reaches onSetCallComposerData as null.
                        data.writeTypedObject(location, 0);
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
                    throw rethrow(throwable);
                }
            }

            public void onSetImage(String image)
            {
                try
                {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try
                    {
                        data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerListener");
                        // The image is sent as a plain string and read back with readString in
                        // case 3, and null passes through as null.
                        data.writeString(image);
                        mRemote.transact(3, data, reply, 0);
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
