/*
 * Carries presence commands from a client to the presence service across a binder: version
 * queries, listener registration and removal, re-enabling, publishing the device's own
 * capabilities, contact capability queries and feature tags. A client wraps the service binder
 * with asInterface and calls through the Proxy. The Proxy writes the interface token, the service
 * handle and the arguments into a Parcel, sends it synchronously and returns the int the service
 * wrote back. On the other side, the Stub reads the same fields in the same order, calls the
 * concrete service and writes its int result after the success marker. addListener is the one
 * place where a binder travels: the listener it carries is an IPresenceProxyListener, rebuilt on
 * the receiving side through that interface's asInterface.
 */
package com.bravelin.rcsservice.uce;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The presence service of the UCE proxy. Every method answers a UCE status code (0 success,
 * 2 the answer follows through the listener, 3 invalid service handle, ...).
 */
public interface IPresenceProxyService extends IInterface {
    /**
     * Written first into every call and checked by onTransact, and also the key under which a
     * same-process service is found by queryLocalInterface. Both sides must use this exact string.
     */
    String DESCRIPTOR = "com.bravelin.rcsservice.uce.IPresenceProxyService";

    int getVersion(int serviceHandle) throws RemoteException;

    /**
     * The listener binder travels together with a long listenerHandle, while removeListener
     * carries only serviceHandle and listenerHandle, never the binder.
     */
    int addListener(int serviceHandle, IPresenceProxyListener listener, long listenerHandle) throws RemoteException;

    int removeListener(int serviceHandle, long listenerHandle) throws RemoteException;

    int reenableService(int serviceHandle, int userData) throws RemoteException;

    /**
     * capInfo is sent as a typed object, so the service receives null when the client passes null.
     */
    int publishMyCap(int serviceHandle, PresCapInfo capInfo, int userData) throws RemoteException;

    int getContactCap(int serviceHandle, String contactUri, int userData) throws RemoteException;

    int getContactListCap(int serviceHandle, String[] contactUris, int userData) throws RemoteException;

    int setNewFeatureTag(int serviceHandle, String featureTag, PresServiceInfo serviceInfo, int userData) throws RemoteException;

    /**
     * Server-side binder. Transaction codes 1 to 8 map one-to-one to the methods above, in
     * their order, and the proxy uses the same numbers.
     */
    public abstract static class Stub extends Binder implements IPresenceProxyService {
        /**
         * The numbers begin at FIRST_CALL_TRANSACTION, so onTransact checks the interface token
         * for each of them. Client and service must agree on them, or calls land on the wrong
         * method.
         */
        static final int TRANSACTION_getVersion = 1;
        static final int TRANSACTION_addListener = 2;
        static final int TRANSACTION_removeListener = 3;
        static final int TRANSACTION_reenableService = 4;
        static final int TRANSACTION_publishMyCap = 5;
        static final int TRANSACTION_getContactCap = 6;
        static final int TRANSACTION_getContactListCap = 7;
        static final int TRANSACTION_setNewFeatureTag = 8;

        /**
         * Registering under DESCRIPTOR lets asInterface on this binder return the object directly
         * when caller and service share a process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a null binder, the local service object when one is registered in this
         * process, and otherwise a new Proxy around the binder.
         */
        public static IPresenceProxyService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPresenceProxyService) {
                return (IPresenceProxyService) iin;
            }
            return new IPresenceProxyService.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // System transactions that super.onTransact answers carry no token, so the check
            // covers only the user range; a mismatch throws SecurityException before any argument
            // is read.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_getVersion: {
                    // serviceHandle is always the first field read, because each Proxy method
                    // writes it right after the token.
                    int serviceHandle = data.readInt();
                    int result = this.getVersion(serviceHandle);
                    reply.writeNoException();
                    // The result follows the success marker, and the Proxy reads it only after
                    // readException, so the order must stay marker, then value.
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_addListener: {
                    int serviceHandle = data.readInt();
                    // IPresenceProxyListener.Stub.asInterface turns the binder into a Proxy when
                    // the listener lives in another process, into the listener itself when it
                    // lives in this one, and into null when the client sent null. The listener is
                    // read before listenerHandle because the Proxy writes it there.
                    IPresenceProxyListener listener = IPresenceProxyListener.Stub.asInterface(data.readStrongBinder());
                    long listenerHandle = data.readLong();
                    int result = this.addListener(serviceHandle, listener, listenerHandle);
                    reply.writeNoException();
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
                case TRANSACTION_reenableService: {
                    int serviceHandle = data.readInt();
                    int userData = data.readInt();
                    int result = this.reenableService(serviceHandle, userData);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_publishMyCap: {
                    int serviceHandle = data.readInt();
                    // A typed object: null comes through unchanged when the client passed null.
                    PresCapInfo capInfo = data.readTypedObject(PresCapInfo.CREATOR);
                    int userData = data.readInt();
                    int result = this.publishMyCap(serviceHandle, capInfo, userData);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getContactCap: {
                    int serviceHandle = data.readInt();
                    String contactUri = data.readString();
                    int userData = data.readInt();
                    int result = this.getContactCap(serviceHandle, contactUri, userData);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getContactListCap: {
                    int serviceHandle = data.readInt();
                    // createStringArray reads a length and that many strings. A null array comes
                    // back as null, and null entries come back as null strings.
                    String[] contactUris = data.createStringArray();
                    int userData = data.readInt();
                    int result = this.getContactListCap(serviceHandle, contactUris, userData);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setNewFeatureTag: {
                    int serviceHandle = data.readInt();
                    String featureTag = data.readString();
                    // featureTag, then serviceInfo, then userData, the same order in which
                    // setNewFeatureTag's Proxy writes them.
                    PresServiceInfo serviceInfo = data.readTypedObject(PresServiceInfo.CREATOR);
                    int userData = data.readInt();
                    int result = this.setNewFeatureTag(serviceHandle, featureTag, serviceInfo, userData);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    // Binder handles standard system codes and returns false for any other, which
                    // marks the code as unknown.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side proxy: writes the arguments in the order the Stub reads them.
         */
        private static class Proxy implements IPresenceProxyService {
            /**
             * The service's binder; every command is sent through it, and asBinder returns it
             * unchanged.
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
            public int getVersion(int serviceHandle) throws RemoteException {
                // Pooled Parcels go back in finally, reply first, on success and on failure alike;
                // the other methods repeat this pattern.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceHandle);
                    // Flags 0 make the call synchronous: transact blocks until the service has run
                    // the method and written its reply, and throws a RemoteException if the
                    // service's process has died.
                    mRemote.transact(TRANSACTION_getVersion, data, reply, 0);
                    reply.readException();
                    // readException rethrows an exception that the service side wrote into the
                    // reply; only after it passes is the int result read.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int addListener(int serviceHandle, IPresenceProxyListener listener, long listenerHandle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceHandle);
                    // writeStrongInterface writes the listener's asBinder, or a null binder for a
                    // null listener. A local listener Stub sends itself, and a listener Proxy
                    // sends the remote binder it wraps.
                    data.writeStrongInterface(listener);
                    // listenerHandle follows the listener binder, matching the Stub's read order.
                    data.writeLong(listenerHandle);
                    mRemote.transact(TRANSACTION_addListener, data, reply, 0);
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
            public int reenableService(int serviceHandle, int userData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceHandle);
                    data.writeInt(userData);
                    mRemote.transact(TRANSACTION_reenableService, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int publishMyCap(int serviceHandle, PresCapInfo capInfo, int userData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceHandle);
                    // A 0 or 1 presence marker precedes capInfo's fields, so a null capInfo costs
                    // one int.
                    data.writeTypedObject(capInfo, 0);
                    data.writeInt(userData);
                    mRemote.transact(TRANSACTION_publishMyCap, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getContactCap(int serviceHandle, String contactUri, int userData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceHandle);
                    data.writeString(contactUri);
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
            public int getContactListCap(int serviceHandle, String[] contactUris, int userData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceHandle);
                    // writeStringArray writes -1 for a null array, and otherwise the length
                    // followed by each string.
                    data.writeStringArray(contactUris);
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
            public int setNewFeatureTag(int serviceHandle, String featureTag, PresServiceInfo serviceInfo, int userData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceHandle);
                    data.writeString(featureTag);
                    // serviceInfo sits between featureTag and userData; moving any of the three
                    // breaks the Stub's reads.
                    data.writeTypedObject(serviceInfo, 0);
                    data.writeInt(userData);
                    mRemote.transact(TRANSACTION_setNewFeatureTag, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
