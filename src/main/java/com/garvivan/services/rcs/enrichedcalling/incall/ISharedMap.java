/*
 * Defines a Binder interface for one shared map session. A caller can accept, reject or cancel the
 * session, read its id and state, and register a session listener, a version handshake handler and
 * a remote draw listener. It can also send local draw data, save a map image, and close the
 * session with a message. Stub dispatches eleven transaction codes to the implementation. Proxy
 * sends them: only the id and state queries are synchronous, and the other nine go one-way. The
 * three registration methods pass binders that the Stub rebuilds with the matching
 * Stub.asInterface, so the implementation can call back into the registering process. Because
 * one-way calls return before the remote side acts, the Proxy cannot tell its caller whether
 * accept, close or a registration succeeded.
 */
package com.garvivan.services.rcs.enrichedcalling.incall;

import android.graphics.Bitmap;
import android.os.IInterface;

import com.garvivan.services.rcs.enrichedcalling.session.IEnCallSessionListener;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import com.garvivan.services.rcs.enrichedcalling.session.IEnCallSessionListener.Stub;

public interface ISharedMap extends IInterface {
    /**
     * Callers see no checked exceptions on any method here. Proxy failures arrive as
     * RuntimeException.
     */
    public void cancelSharedMapInitiation();

    public void acceptSharedMapInvitation();

    public void rejectSharedMapInvitation();

    public long getSharedMapSessionId();

    public int getSharedMapSessionState();

    public void setSharedMapSessionListener(IEnCallSessionListener listener);

    public void setSharedMapVersionHandShakeHandler(IVersionHandShakeHandler versionHandShakeHandler);

    public void onNewSharedMapDraw(String drawData);

    public void setRemoteSharedMapDrawListener(IRemoteSketchListener remoteDrawListener);

    public void saveSharedMapImage(Bitmap imageData);

    public void closeSharedMapSession(String errorMsg);

    public abstract static class Stub extends Binder implements ISharedMap {
        /**
         * Codes 1 to 11 identify each method on the wire, and Stub and Proxy both read these
         * constants. A value can change only if both the sending and receiving builds change it.
         */
        static final int TRANSACTION_acceptSharedMapInvitation = 1;
        static final int TRANSACTION_cancelSharedMapInitiation = 3;
        static final int TRANSACTION_closeSharedMapSession = 11;
        static final int TRANSACTION_getSharedMapSessionId = 4;
        static final int TRANSACTION_getSharedMapSessionState = 5;
        static final int TRANSACTION_onNewSharedMapDraw = 8;
        static final int TRANSACTION_rejectSharedMapInvitation = 2;
        static final int TRANSACTION_saveSharedMapImage = 10;
        static final int TRANSACTION_setRemoteSharedMapDrawListener = 9;
        static final int TRANSACTION_setSharedMapSessionListener = 6;
        static final int TRANSACTION_setSharedMapVersionHandShakeHandler = 7;

        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            // The descriptor registered here is the token every proxy call writes and onTransact
            // enforces.
            attachInterface(this, "com.garvivan.services.rcs.enrichedcalling.incall.ISharedMap");
        }

        /**
         * In the same process the local object is returned. The one-way methods then run
         * synchronously on the caller's thread, and their exceptions reach the caller.
         */
        public static ISharedMap asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.enrichedcalling.incall.ISharedMap");
            if (iin == null || !(iin instanceof ISharedMap)) {
                return new ISharedMap.Stub.Proxy(obj);
            }
            return (ISharedMap) iin;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // All eleven codes lie in the call-transaction range, so each must carry this
                // descriptor or enforceInterface throws SecurityException.
                data.enforceInterface("com.garvivan.services.rcs.enrichedcalling.incall.ISharedMap");
            }
            switch (code) {
                case TRANSACTION_acceptSharedMapInvitation:
                    // The one-way cases write nothing to reply, because the proxy passes no reply
                    // parcel for them. Only the id and state cases below answer.
                    acceptSharedMapInvitation();
                    return true;
                case TRANSACTION_rejectSharedMapInvitation:
                    rejectSharedMapInvitation();
                    return true;
                case TRANSACTION_cancelSharedMapInitiation:
                    cancelSharedMapInitiation();
                    return true;
                case TRANSACTION_getSharedMapSessionId:
                    // writeNoException then writeLong matches the proxy's readException then
                    // readLong. Swapping them would make the proxy read the header as the id.
                    long _result = getSharedMapSessionId();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                case TRANSACTION_getSharedMapSessionState:
                    // The state travels as a bare int. Neither side checks its range.
                    int _result2 = getSharedMapSessionState();
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    return true;
                case TRANSACTION_setSharedMapSessionListener:
                    // The listener binder is rebuilt with IEnCallSessionListener.Stub.asInterface,
                    // and a null binder becomes a null listener.
                    setSharedMapSessionListener(IEnCallSessionListener.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_setSharedMapVersionHandShakeHandler:
                    // The handshake handler is rebuilt through
                    // IVersionHandShakeHandler.Stub.asInterface.
                    setSharedMapVersionHandShakeHandler(IVersionHandShakeHandler.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_onNewSharedMapDraw:
                    // Draw data is passed through as a string without parsing, and null stays
                    // null.
                    onNewSharedMapDraw(data.readString());
                    return true;
                case TRANSACTION_setRemoteSharedMapDrawListener:
                    // A listener from another process arrives as an IRemoteSketchListener Proxy.
                    // Calling its onRemoteDraw does not block here because that call is one-way.
                    setRemoteSharedMapDrawListener(IRemoteSketchListener.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_saveSharedMapImage:
                    // The Bitmap is rebuilt with Bitmap.CREATOR, and a null Bitmap written by the
                    // proxy is read back as null.
                    saveSharedMapImage(data.readTypedObject(Bitmap.CREATOR));
                    return true;
                case TRANSACTION_closeSharedMapSession:
                    // By the time the implementation receives the close message, a cross-process
                    // caller has already returned.
                    closeSharedMapSession(data.readString());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        final static class Proxy
          implements ISharedMap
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
            public void cancelSharedMapInitiation() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.ISharedMap");
                    // One-way: transact returns at once with no reply. Failures inside
                    // cancelSharedMapInitiation never reach the caller, and only local transport
                    // errors, such as a dead remote binder, end up in the RuntimeException below.
                    mRemote.transact(Stub.TRANSACTION_cancelSharedMapInitiation, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void acceptSharedMapInvitation() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.ISharedMap");
                    // Accepting is one-way as well. The proxy returns before the implementation
                    // has acted, so the caller must not assume the session is accepted yet.
                    mRemote.transact(Stub.TRANSACTION_acceptSharedMapInvitation, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void rejectSharedMapInvitation() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.ISharedMap");
                    // Rejecting uses the same one-way pattern with no arguments beyond the token.
                    mRemote.transact(Stub.TRANSACTION_rejectSharedMapInvitation, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getSharedMapSessionId() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.ISharedMap");
                    // This is one of the two calls that wait for a reply. The id is read only
                    // after readException, so a remote failure is rethrown instead of being read
                    // as a value.
                    mRemote.transact(Stub.TRANSACTION_getSharedMapSessionId, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getSharedMapSessionState() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.ISharedMap");
                    // The state query follows the same blocking order: the token is sent, then the
                    // exception header is checked, then the int is read.
                    mRemote.transact(Stub.TRANSACTION_getSharedMapSessionState, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSharedMapSessionListener(IEnCallSessionListener listener) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.ISharedMap");
                    // writeStrongInterface sends the listener's binder, or null when listener is
                    // null, for the Stub to rebuild.
                    data.writeStrongInterface(listener);
                    mRemote.transact(Stub.TRANSACTION_setSharedMapSessionListener, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSharedMapVersionHandShakeHandler(IVersionHandShakeHandler versionHandShakeHandler) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.ISharedMap");
                    // The handler is sent as a binder, so the implementation holds a reference
                    // back into this process rather than a copy.
                    data.writeStrongInterface(versionHandShakeHandler);
                    mRemote.transact(Stub.TRANSACTION_setSharedMapVersionHandShakeHandler, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onNewSharedMapDraw(String drawData) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.ISharedMap");
                    data.writeString(drawData);
                    // Draw calls are one-way, so sending draw data never waits for the
                    // implementation to process it.
                    mRemote.transact(Stub.TRANSACTION_onNewSharedMapDraw, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setRemoteSharedMapDrawListener(IRemoteSketchListener remoteDrawListener) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.ISharedMap");
                    // The remote draw listener is sent the same way as the session listener, as a
                    // strong binder the Stub wraps.
                    data.writeStrongInterface(remoteDrawListener);
                    mRemote.transact(Stub.TRANSACTION_setRemoteSharedMapDrawListener, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void saveSharedMapImage(Bitmap imageData) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.ISharedMap");
                    // writeTypedObject records a null marker before the Bitmap's own data,
                    // matching readTypedObject in the Stub.
                    data.writeTypedObject(imageData, 0);
                    mRemote.transact(Stub.TRANSACTION_saveSharedMapImage, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void closeSharedMapSession(String errorMsg) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.ISharedMap");
                    data.writeString(errorMsg);
                    // errorMsg travels as a plain string, and the Stub hands it to
                    // closeSharedMapSession unchanged.
                    mRemote.transact(Stub.TRANSACTION_closeSharedMapSession, data, null, IBinder.FLAG_ONEWAY);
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
