/*
 * Defines a Binder interface for asking a call composer object for its session id, handing it an
 * image Uri, and sending it an enable flag, url, location and ongoing-call flag. A subclass of
 * Stub implements the three methods, and onTransact unpacks each incoming parcel and calls them.
 * Proxy is the sending side: it writes the interface token and arguments, transacts with a fixed
 * code, and reads back any exception and result. Stub.asInterface chooses between the two, so a
 * caller in the same process skips parceling.
 */
package com.garvivan.services.rcs.enrichedcalling.callcomposer;

import android.location.Location;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallComposer extends android.os.IInterface
{
  public long getSessionId();
  public void uploadImage(android.net.Uri image);
  public void sendCallComposerData(boolean enable, java.lang.String url, android.location.Location location, boolean ongoingcall);

    public abstract static class Stub extends Binder implements ICallComposer {
        /**
         * Stub and Proxy share these codes, and onTransact dispatches only on the number, so a
         * value may change only on both sides together.
         */
        static final int TRANSACTION_getSessionId = 1;
        static final int TRANSACTION_sendCallComposerData = 3;
        static final int TRANSACTION_uploadImage = 2;

        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            // Registering under this descriptor lets queryLocalInterface with the same string
            // return this object, which is how asInterface detects a same-process binder.
            attachInterface(this, "com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposer");
        }

        public static ICallComposer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposer");
            if (iin == null || !(iin instanceof ICallComposer)) {
                return new ICallComposer.Stub.Proxy(obj);
            }
            return (ICallComposer) iin;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // A code in the call range must carry the matching token, or enforceInterface throws
            // SecurityException. Binder's own codes skip the check and reach the default branch.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposer");
            }
            switch (code) {
                case TRANSACTION_getSessionId:
                    long _result = getSessionId();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                case TRANSACTION_uploadImage:
                    // uploadImage is one-way, so nothing is written to reply. A null Uri from the
                    // proxy is read back as null.
                    uploadImage(data.readTypedObject(Uri.CREATOR));
                    return true;
                case TRANSACTION_sendCallComposerData:
                    // Arguments are read in the proxy's write order: boolean, string, typed
                    // Location, boolean. Reordering either side shifts every later read.
                    sendCallComposerData(data.readBoolean(), data.readString(), data.readTypedObject(Location.CREATOR), data.readBoolean());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        final static class Proxy
          implements ICallComposer
        {

            Proxy(IBinder iBinder)
            {
                mRemote = iBinder;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            private IBinder mRemote;

            @Override
            public long getSessionId() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposer");
                    mRemote.transact(Stub.TRANSACTION_getSessionId, data, reply, 0);
                    // The reply starts with the header that writeNoException wrote, so
                    // readException must run first. It rethrows a reported remote exception before
                    // readLong is reached.
                    reply.readException();
                    return reply.readLong();
                } catch (RemoteException e) {
                    // The interface methods declare no checked exceptions, so transport failures
                    // leave as an unchecked wrapper.
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void uploadImage(android.net.Uri image) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposer");
                    data.writeTypedObject(image, 0);
                    // FLAG_ONEWAY makes transact return without waiting for the remote
                    // uploadImage, so neither a result nor a remote exception reaches the caller.
                    mRemote.transact(Stub.TRANSACTION_uploadImage, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendCallComposerData(boolean enable, java.lang.String url, android.location.Location location, boolean ongoingcall) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposer");
                    data.writeBoolean(enable);
                    data.writeString(url);
                    data.writeTypedObject(location, 0);
                    data.writeBoolean(ongoingcall);
                    mRemote.transact(Stub.TRANSACTION_sendCallComposerData, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
