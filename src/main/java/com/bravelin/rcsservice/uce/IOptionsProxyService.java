/*
 * Declares the commands a client sends to the OPTIONS service and carries them over binder with
 * the same Stub and Proxy pairing as the listener interface. Each Proxy method writes the token,
 * the service handle and the remaining arguments, calls transact synchronously, rethrows any
 * remote exception and then reads the int result. Stub.onTransact reads the arguments back in that
 * order, calls the implementing subclass, and writes the success marker followed by the result.
 * Listener objects travel as binders, so a client registers an IOptionsProxyListener
 * implementation here and receives callbacks through it.
 */
package com.bravelin.rcsservice.uce;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The OPTIONS service of the UCE proxy. Every method answers a UCE status code (0 success,
 * 2 the answer follows through the listener, 3 invalid service handle, ...).
 */
public interface IOptionsProxyService extends IInterface {
    /**
     * Sent first in every Proxy call and checked before any argument is read; it is also the
     * lookup key for a same-process object.
     */
    String DESCRIPTOR = "com.bravelin.rcsservice.uce.IOptionsProxyService";

    /**
     * removeListener receives no listener object, only serviceHandle and listenerHandle, so those
     * two numbers are all it has to go by.
     */
    int addListener(int serviceHandle, IOptionsProxyListener listener, long listenerHandle) throws RemoteException;

    int removeListener(int serviceHandle, long listenerHandle) throws RemoteException;

    int setMyInfo(int serviceHandle, CapInfo capInfo, int userData) throws RemoteException;

    int getContactCap(int serviceHandle, String contact, int userData) throws RemoteException;

    /**
     * contacts may be null: writeStringArray sends a -1 length and createStringArray returns null.
     */
    int getContactListCap(int serviceHandle, String[] contacts, int userData) throws RemoteException;

    /**
     * Six arguments in a fixed order: three ints, the reason phrase, the typed capInfo and the
     * boolean; the Stub reads them the same way.
     */
    int responseIncomingOptions(int serviceHandle, int sessionId, int userData, String reasonPhrase, OptionsCapInfo capInfo, boolean sendEmptyCapability) throws RemoteException;

    /**
     * Server-side binder. Transaction codes 1 to 6 map one-to-one to the methods above, in
     * their order, and the proxy uses the same numbers.
     */
    public abstract static class Stub extends Binder implements IOptionsProxyService {
        /**
         * Codes start at FIRST_CALL_TRANSACTION, so each one is checked against the token before
         * its arguments are read.
         */
        static final int TRANSACTION_addListener = 1;
        static final int TRANSACTION_removeListener = 2;
        static final int TRANSACTION_setMyInfo = 3;
        static final int TRANSACTION_getContactCap = 4;
        static final int TRANSACTION_getContactListCap = 5;
        static final int TRANSACTION_responseIncomingOptions = 6;

        /**
         * Registers this object under DESCRIPTOR so a same-process asInterface returns it
         * directly.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null; a local Stub is returned as is, and a remote binder is wrapped in a new
         * Proxy.
         */
        public static IOptionsProxyService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IOptionsProxyService) {
                return (IOptionsProxyService) iin;
            }
            return new IOptionsProxyService.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes enforce the token; the framework's own codes go straight to the
            // default branch.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_addListener: {
                    int serviceHandle = data.readInt();
                    // The listener arrives as a raw binder and is turned back into an
                    // IOptionsProxyListener: a listener Proxy when the client is another process,
                    // the object itself when local. A null binder yields a null listener.
                    IOptionsProxyListener listener = IOptionsProxyListener.Stub.asInterface(data.readStrongBinder());
                    long listenerHandle = data.readLong();
                    int result = this.addListener(serviceHandle, listener, listenerHandle);
                    reply.writeNoException();
                    // The result is written after the success marker, the order in which the Proxy
                    // reads it back.
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_removeListener: {
                    int serviceHandle = data.readInt();
                    long listenerHandle = data.readLong();
                    int result = this.removeListener(serviceHandle, listenerHandle);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setMyInfo: {
                    int serviceHandle = data.readInt();
                    // Rebuilt through CapInfo.CREATOR, that is, the base constructor followed by
                    // CapInfo's own fields; a null marker gives null.
                    CapInfo capInfo = data.readTypedObject(CapInfo.CREATOR);
                    int userData = data.readInt();
                    int result = this.setMyInfo(serviceHandle, capInfo, userData);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getContactCap: {
                    int serviceHandle = data.readInt();
                    String contact = data.readString();
                    int userData = data.readInt();
                    int result = this.getContactCap(serviceHandle, contact, userData);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getContactListCap: {
                    int serviceHandle = data.readInt();
                    // createStringArray reads the length the Proxy's writeStringArray put first
                    // and returns null for -1.
                    String[] contacts = data.createStringArray();
                    int userData = data.readInt();
                    int result = this.getContactListCap(serviceHandle, contacts, userData);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_responseIncomingOptions: {
                    int serviceHandle = data.readInt();
                    int sessionId = data.readInt();
                    int userData = data.readInt();
                    String reasonPhrase = data.readString();
                    OptionsCapInfo capInfo = data.readTypedObject(OptionsCapInfo.CREATOR);
                    // The boolean is read last, after the typed capInfo, matching the Proxy.
                    boolean sendEmptyCapability = data.readBoolean();
                    int result = this.responseIncomingOptions(serviceHandle, sessionId, userData, reasonPhrase, capInfo, sendEmptyCapability);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    // Unknown codes go to Binder, which answers its own codes and returns false
                    // for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side proxy: writes the arguments in the order the Stub reads them.
         */
        private static class Proxy implements IOptionsProxyService {
            /**
             * The remote Stub's binder; every method transacts on it.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int addListener(int serviceHandle, IOptionsProxyListener listener, long listenerHandle) throws RemoteException {
                // Parcels come from the framework pool and are recycled in finally, both on
                // success and when transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceHandle);
                    // Writes the listener's binder, or a null binder when listener is null, so the
                    // service can call back into this process.
                    data.writeStrongInterface(listener);
                    data.writeLong(listenerHandle);
                    // Flags 0 makes the call synchronous, so the thread blocks until the service
                    // has run addListener and written its reply.
                    mRemote.transact(TRANSACTION_addListener, data, reply, 0);
                    // readException must come before readInt: it consumes the marker and, if the
                    // service wrote an exception, throws it so no result is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int removeListener(int serviceHandle, long listenerHandle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceHandle);
                    data.writeLong(listenerHandle);
                    mRemote.transact(TRANSACTION_removeListener, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setMyInfo(int serviceHandle, CapInfo capInfo, int userData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceHandle);
                    // CapInfo's writeToParcel runs here, preceded by a non-null marker; a null
                    // capInfo writes only the marker.
                    data.writeTypedObject(capInfo, 0);
                    data.writeInt(userData);
                    mRemote.transact(TRANSACTION_setMyInfo, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getContactCap(int serviceHandle, String contact, int userData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceHandle);
                    data.writeString(contact);
                    data.writeInt(userData);
                    mRemote.transact(TRANSACTION_getContactCap, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getContactListCap(int serviceHandle, String[] contacts, int userData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceHandle);
                    // Writes the length, -1 for a null array, then each string.
                    data.writeStringArray(contacts);
                    data.writeInt(userData);
                    mRemote.transact(TRANSACTION_getContactListCap, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int responseIncomingOptions(int serviceHandle, int sessionId, int userData, String reasonPhrase, OptionsCapInfo capInfo, boolean sendEmptyCapability) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceHandle);
                    data.writeInt(sessionId);
                    data.writeInt(userData);
                    // The reason phrase goes before the typed capInfo and the boolean, the order
                    // the Stub reads.
                    data.writeString(reasonPhrase);
                    data.writeTypedObject(capInfo, 0);
                    data.writeBoolean(sendEmptyCapability);
                    mRemote.transact(TRANSACTION_responseIncomingOptions, data, reply, 0);
                    reply.readException();
                    // Reads the int status the Stub wrote after its success marker.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
