/*
 * Defines a Binder IPC contract for a shared sketch session, with both of its ends. The Stub is
 * extended by a local service and unpacks each incoming transaction into a call on its own
 * methods. The Proxy turns each method call into a Parcel sent through an IBinder. asInterface
 * chooses between them, returning the local object in the same process and a Proxy otherwise. Both
 * ends must agree on the transaction codes, on the interface token written first into each
 * request, and on argument order. Only the two getters are round trips; every other call is sent
 * one-way and gets no reply.
 */
package com.garvivan.services.rcs.enrichedcalling.incall;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garvivan.services.rcs.enrichedcalling.session.IEnCallSessionListener;

public interface ISharedSketch extends IInterface {
    public abstract static class Stub extends Binder implements ISharedSketch {
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, and Stub and Proxy share these constants.
         * A peer whose numbering differs would dispatch a request to the wrong method, and
         * changing or inserting an offset shifts the meaning of every later code for such a peer.
         */
        static final int TRANSACTION_acceptSharedSketchInvitation = IBinder.FIRST_CALL_TRANSACTION + 0;

        static final int TRANSACTION_rejectSharedSketchInvitation = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_cancelSharedSketchInitiation = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_getSharedSketchSessionId = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_getSharedSketchSessionState = IBinder.FIRST_CALL_TRANSACTION + 4;

        static final int TRANSACTION_setSharedSketchSessionListener = IBinder.FIRST_CALL_TRANSACTION + 5;

        static final int TRANSACTION_setSharedSketchVersionHandShakeHandler = IBinder.FIRST_CALL_TRANSACTION + 6;

        static final int TRANSACTION_onNewSharedSketchDraw = IBinder.FIRST_CALL_TRANSACTION + 7;

        static final int TRANSACTION_setRemoteSharedSketchDrawListener = IBinder.FIRST_CALL_TRANSACTION + 8;

        static final int TRANSACTION_saveSharedSketchImage = IBinder.FIRST_CALL_TRANSACTION + 9;

        static final int TRANSACTION_closeSharedSketchSession = IBinder.FIRST_CALL_TRANSACTION + 10;

        /**
         * Registering the descriptor lets queryLocalInterface find this object, which is how
         * asInterface recognises a caller in the same process.
         */
        public Stub() {
            attachInterface(this, "com.garvivan.services.rcs.enrichedcalling.incall.ISharedSketch");
        }

        public static ISharedSketch asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the Stub itself comes back, so calls run directly without
            // parceling; for a remote binder this is null and a Proxy wraps it instead.
            IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.enrichedcalling.incall.ISharedSketch");
            if ((iin != null) && ((iin instanceof ISharedSketch))) {
                return (ISharedSketch)iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Stays true for every handled code; only the default branch can return anything else.
            boolean res = true;
            // Only application call codes carry a token, so only they are checked; system codes
            // such as INTERFACE_TRANSACTION fall outside this range. A request whose leading token
            // names a different interface is rejected here.
            if((code>=FIRST_CALL_TRANSACTION) && (code<=LAST_CALL_TRANSACTION)) {
                data.enforceInterface("com.garvivan.services.rcs.enrichedcalling.incall.ISharedSketch");
            }
            switch (code) {
                // Answers a descriptor query with the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.garvivan.services.rcs.enrichedcalling.incall.ISharedSketch");
                    break;

                // The void cases write nothing to the reply, which matches the Proxy sending them
                // one-way with no reply Parcel.
                case TRANSACTION_acceptSharedSketchInvitation:
                    acceptSharedSketchInvitation();
                    break;
                case TRANSACTION_rejectSharedSketchInvitation:
                    rejectSharedSketchInvitation();
                    break;
                case TRANSACTION_cancelSharedSketchInitiation:
                    cancelSharedSketchInitiation();
                    break;
                case TRANSACTION_getSharedSketchSessionId:
                    long sessionId = getSharedSketchSessionId();
                    // writeNoException must come before the value because the Proxy calls
                    // readException before readLong; swapping them would misread the stream.
                    reply.writeNoException();
                    reply.writeLong(sessionId);
                    break;
                case TRANSACTION_getSharedSketchSessionState:
                    int state = getSharedSketchSessionState();
                    reply.writeNoException();
                    reply.writeInt(state);
                    break;
                case TRANSACTION_setSharedSketchSessionListener:
                    // A null binder written by the Proxy becomes a null listener here, since
                    // asInterface returns null for null.
                    IEnCallSessionListener iEnCallSessionListener = IEnCallSessionListener.Stub.asInterface(data.readStrongBinder());
                    setSharedSketchSessionListener(iEnCallSessionListener);
                    break;
                case TRANSACTION_setSharedSketchVersionHandShakeHandler:
                    IVersionHandShakeHandler iVersionHandShakeHandler = IVersionHandShakeHandler.Stub.asInterface(data.readStrongBinder());
                    setSharedSketchVersionHandShakeHandler(iVersionHandShakeHandler);
                    break;
                case TRANSACTION_onNewSharedSketchDraw:
                    onNewSharedSketchDraw(data.readString());
                    break;
                case TRANSACTION_setRemoteSharedSketchDrawListener:
                    IRemoteSketchListener iRemoteSketchListener = IRemoteSketchListener.Stub.asInterface(data.readStrongBinder());
                    setRemoteSharedSketchDrawListener(iRemoteSketchListener);
                    break;
                case TRANSACTION_saveSharedSketchImage:
                    // readTypedObject first reads the presence marker that writeTypedObject wrote,
                    // so a null Bitmap sent by the Proxy arrives as null.
                    Bitmap bitmap = data.readTypedObject(Bitmap.CREATOR);
                    saveSharedSketchImage(bitmap);
                    break;
                case TRANSACTION_closeSharedSketchSession:
                    closeSharedSketchSession(data.readString());
                    break;
                default:
                    // Unknown codes go to Binder's default handling, which covers the remaining
                    // system codes and returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
            }
            return res;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ISharedSketch {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            // The stub sends no reply for this call, so it is sent one-way.
            private void sendOneway(int code, Parcel data) throws RemoteException {
                // The request Parcel is recycled even if transact throws, so callers must not
                // touch data after passing it in.
                try {
                    // With FLAG_ONEWAY and a null reply, this returns without waiting for the
                    // service to run the method.
                    mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            private Parcel newRequest() {
                Parcel data = Parcel.obtain();
                // The token has to be written before any argument, since the Stub's
                // enforceInterface reads it first.
                data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.ISharedSketch");
                return data;
            }

            @Override
            public void acceptSharedSketchInvitation() throws RemoteException {
                sendOneway(TRANSACTION_acceptSharedSketchInvitation, newRequest());
            }

            @Override
            public void rejectSharedSketchInvitation() throws RemoteException {
                sendOneway(TRANSACTION_rejectSharedSketchInvitation, newRequest());
            }

            @Override
            public void cancelSharedSketchInitiation() throws RemoteException {
                sendOneway(TRANSACTION_cancelSharedSketchInitiation, newRequest());
            }

            @Override
            public long getSharedSketchSessionId() throws RemoteException {
                Parcel data = newRequest();
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make this a blocking round trip. readException turns an exception
                    // recorded in the reply into one thrown here, before the long is read.
                    mRemote.transact(TRANSACTION_getSharedSketchSessionId, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    // Both Parcels are released on every path, including when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getSharedSketchSessionState() throws RemoteException {
                Parcel data = newRequest();
                Parcel reply = Parcel.obtain();
                try {
                    // Same round trip as the session id call, but with an int in the reply.
                    mRemote.transact(TRANSACTION_getSharedSketchSessionState, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSharedSketchSessionListener(IEnCallSessionListener listener) throws RemoteException {
                Parcel data = newRequest();
                // Sends the listener's binder so the Stub can call back into it; a null listener
                // is written as a null binder.
                data.writeStrongInterface(listener);
                sendOneway(TRANSACTION_setSharedSketchSessionListener, data);
            }

            @Override
            public void setSharedSketchVersionHandShakeHandler(IVersionHandShakeHandler handler) throws RemoteException {
                Parcel data = newRequest();
                data.writeStrongInterface(handler);
                sendOneway(TRANSACTION_setSharedSketchVersionHandShakeHandler, data);
            }

            @Override
            public void onNewSharedSketchDraw(String message) throws RemoteException {
                Parcel data = newRequest();
                data.writeString(message);
                sendOneway(TRANSACTION_onNewSharedSketchDraw, data);
            }

            @Override
            public void setRemoteSharedSketchDrawListener(IRemoteSketchListener listener) throws RemoteException {
                Parcel data = newRequest();
                data.writeStrongInterface(listener);
                sendOneway(TRANSACTION_setRemoteSharedSketchDrawListener, data);
            }

            @Override
            public void saveSharedSketchImage(Bitmap bitmap) throws RemoteException {
                Parcel data = newRequest();
                // Flag 0 passes no write flags to the Bitmap; writeTypedObject writes a marker
                // first, so null is allowed.
                data.writeTypedObject(bitmap, 0);
                sendOneway(TRANSACTION_saveSharedSketchImage, data);
            }

            @Override
            public void closeSharedSketchSession(String sessionErrorMsg) throws RemoteException {
                Parcel data = newRequest();
                // The string may be null, because writeString and the Stub's readString carry null
                // through.
                data.writeString(sessionErrorMsg);
                sendOneway(TRANSACTION_closeSharedSketchSession, data);
            }
        }
    }

    /**
     * The Proxy sends this one-way, so a remote caller gets no result and sees no exception the
     * service throws.
     */
    void acceptSharedSketchInvitation() throws RemoteException;

    void rejectSharedSketchInvitation() throws RemoteException;

    void cancelSharedSketchInitiation() throws RemoteException;

    /**
     * One of the two calls the Proxy waits on; an exception the service reports is rethrown to the
     * caller.
     */
    long getSharedSketchSessionId() throws RemoteException;

    int getSharedSketchSessionState() throws RemoteException;

    void setSharedSketchSessionListener(IEnCallSessionListener listener) throws RemoteException;

    void setSharedSketchVersionHandShakeHandler(IVersionHandShakeHandler handler) throws RemoteException;

    void onNewSharedSketchDraw(String message) throws RemoteException;

    void setRemoteSharedSketchDrawListener(IRemoteSketchListener listener) throws RemoteException;

    void saveSharedSketchImage(Bitmap bitmap) throws RemoteException;

    void closeSharedSketchSession(String sessionErrorMsg) throws RemoteException;
}
