/*
 * Defines the post-call calls and the Binder code that carries them between processes. A client
 * gets an IPostCall through Stub.asInterface. For a remote binder that is a Proxy, which packs the
 * interface token and the arguments into a Parcel, sends them under a transaction code and reads
 * the reply. On the service side, onTransact checks the token, unpacks the arguments in the same
 * order and calls the method of the Stub subclass. Proxy calls rethrow a RemoteException as a
 * RuntimeException, so the interface methods declare no checked exception.
 */
package com.garvivan.services.rcs.enrichedcalling.postcall;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Post-call to one contact: a note or an audio message sent after the call.
 */
public interface IPostCall extends IInterface {
    void sendPostCallNote(String message);

    void sendPostCallAudio(Uri audio, int duration);

    /**
     * Binder stub
     *
     */
    public abstract static class Stub extends Binder implements IPostCall {
        /**
         * These codes must match between the Proxy and onTransact. Code 1 is
         * IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_sendPostCallAudio = 2;
        static final int TRANSACTION_sendPostCallNote = 1;

        public Stub()
        {
            // Registers this object under the descriptor so that queryLocalInterface in
            // asInterface finds it within the same process.
            attachInterface(this, "com.garvivan.services.rcs.enrichedcalling.postcall.IPostCall");
        }

        /**
         * Cast an IBinder object into an IPostCall interface, generating a proxy if needed.
         */
        public static IPostCall asInterface(android.os.IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            // Finds an object only when the binder is a Stub in this process, and then calls go to
            // it directly without parceling.
            android.os.IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.enrichedcalling.postcall.IPostCall");
            if (iin != null && iin instanceof IPostCall) {
                return (IPostCall) iin;
            }
            return new IPostCall.Stub.Proxy(obj);
        }

        /*
         * (non-Javadoc)
         * @see android.os.Binder#onTransact(int, android.os.Parcel, android.os.Parcel, int)
         */
        @Override
        public boolean onTransact(final int code, final android.os.Parcel data,
                final android.os.Parcel reply, final int flags) throws RemoteException {
            // Codes outside the user range, such as Binder's own ping or dump codes, carry no
            // interface token, so only user codes are checked. A token mismatch throws
            // SecurityException.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.garvivan.services.rcs.enrichedcalling.postcall.IPostCall");
            }
            switch (code) {
                case TRANSACTION_sendPostCallNote: {
                    String contentId = data.readString();
                    this.sendPostCallNote(contentId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendPostCallAudio: {
                    // The fields must be read in the order the Proxy writes them: first the typed
                    // Uri (a null marker or the Uri), then the duration.
                    Uri file = data.readTypedObject(Uri.CREATOR);
                    int duration = data.readInt();
                    this.sendPostCallAudio(file,duration);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Any other code, including Binder's own, goes to the base class.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        // Convert a Binder interface into an IBinder object
        public android.os.IBinder asBinder()
        {
            return this;
        }

        static class Proxy implements IPostCall {

            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void sendPostCallNote(String message) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.postcall.IPostCall");
                    data.writeString(message);
                    this.mRemote.transact(TRANSACTION_sendPostCallNote, data, reply, 0);
                    // Rethrows here an exception that the service wrote into the reply, such as
                    // one thrown by its method.
                    reply.readException();
                } catch (RemoteException e) {
                    // A failed transaction, for example one to a dead process, reaches the caller
                    // as an unchecked exception.
                    throw new RuntimeException(e);
                } finally {
                    // Both parcels go back to the pool whether or not the call failed, and they
                    // must not be used afterwards.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void sendPostCallAudio(Uri audio, int duration) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.postcall.IPostCall");
                    // A null Uri is written as a null marker, and readTypedObject on the other
                    // side turns it back into null.
                    data.writeTypedObject(audio, 0);
                    data.writeInt(duration);
                    this.mRemote.transact(TRANSACTION_sendPostCallAudio, data, reply, 0);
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
