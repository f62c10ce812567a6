/*
 * Defines the binder callback contract through which presence results reach one listener, whether
 * the listener sits in another process or in the same one. A sender gets an instance from
 * asInterface: a same-process listener comes back as itself, so calls go straight to it, and any
 * other binder is wrapped in a Proxy. The Proxy flattens each call into a Parcel, sends it under a
 * transaction code and waits. On the receiving side, onTransact checks the interface token, reads
 * the arguments in the order the Proxy wrote them, and calls the matching abstract method that the
 * concrete listener implements. Every call is two-way, so the sender blocks until the listener
 * method returns.
 */
package com.bravelin.rcsservice.uce;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Results of the presence service for one listener: availability, publish triggers, command
 * status, SIP answers and the capabilities that NOTIFYs bring.
 */
public interface IPresenceProxyListener extends IInterface {
    /**
     * Written first into every call's Parcel and checked by onTransact; the Stub also registers
     * under it, so queryLocalInterface finds a same-process listener only by this exact string. If
     * the two sides disagree on it, every remote call fails the token check.
     */
    String DESCRIPTOR = "com.bravelin.rcsservice.uce.IPresenceProxyListener";

    void serviceAvailable(int status) throws RemoteException;

    void serviceUnAvailable(int status) throws RemoteException;

    void publishTriggering(int triggerType) throws RemoteException;

    void cmdStatus(PresCmdStatus cmdStatus) throws RemoteException;

    void sipResponseReceived(PresSipResponse sipResponse) throws RemoteException;

    void getVersionCb(String version) throws RemoteException;

    /**
     * tupleInfos can arrive as null, because the Proxy writes a null array as a length of -1 and
     * createTypedArray turns that back into null.
     */
    void capInfoReceived(String contactUri, PresTupleInfo[] tupleInfos) throws RemoteException;

    /**
     * rlmiInfo and resInfos travel as separate fields, so either one can be null on its own.
     */
    void listCapInfoReceived(PresRlmiInfo rlmiInfo, PresResInfo[] resInfos) throws RemoteException;

    void unpublishMessageSent() throws RemoteException;

    /**
     * Server-side binder. Transaction codes 1 to 9 map one-to-one to the methods above, in
     * their order, and the proxy uses the same numbers.
     */
    public abstract static class Stub extends Binder implements IPresenceProxyListener {
        /**
         * The codes start at 1, the value of FIRST_CALL_TRANSACTION, so every one of them falls in
         * the range whose interface token onTransact checks. Sender and receiver must use the same
         * numbers, or a call lands on the wrong method.
         */
        static final int TRANSACTION_serviceAvailable = 1;
        static final int TRANSACTION_serviceUnAvailable = 2;
        static final int TRANSACTION_publishTriggering = 3;
        static final int TRANSACTION_cmdStatus = 4;
        static final int TRANSACTION_sipResponseReceived = 5;
        static final int TRANSACTION_getVersionCb = 6;
        static final int TRANSACTION_capInfoReceived = 7;
        static final int TRANSACTION_listCapInfoReceived = 8;
        static final int TRANSACTION_unpublishMessageSent = 9;

        /**
         * Registering this object under DESCRIPTOR is what lets asInterface, called on this same
         * binder, return the object itself instead of wrapping it in a Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local listener when queryLocalInterface finds one in
         * this process, and otherwise a new Proxy. IPresenceProxyService.Stub uses it to wrap the
         * listener binder that addListener receives.
         */
        public static IPresenceProxyListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPresenceProxyListener) {
                return (IPresenceProxyListener) iin;
            }
            return new IPresenceProxyListener.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user range carry an interface token; system codes that
            // super.onTransact answers arrive without one. enforceInterface throws
            // SecurityException on a token other than DESCRIPTOR, before any argument is read.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_serviceAvailable: {
                    int status = data.readInt();
                    this.serviceAvailable(status);
                    // The success marker written here is what the Proxy's readException consumes
                    // before it returns.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_serviceUnAvailable: {
                    int status = data.readInt();
                    this.serviceUnAvailable(status);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_publishTriggering: {
                    int triggerType = data.readInt();
                    this.publishTriggering(triggerType);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cmdStatus: {
                    // readTypedObject first reads a presence marker and returns null when the
                    // sender wrote null, so cmdStatus may be called with null.
                    PresCmdStatus cmdStatus = data.readTypedObject(PresCmdStatus.CREATOR);
                    this.cmdStatus(cmdStatus);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sipResponseReceived: {
                    PresSipResponse sipResponse = data.readTypedObject(PresSipResponse.CREATOR);
                    this.sipResponseReceived(sipResponse);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getVersionCb: {
                    // readString gives null when the sender wrote a null string.
                    String version = data.readString();
                    this.getVersionCb(version);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_capInfoReceived: {
                    String contactUri = data.readString();
                    // createTypedArray reads a length and then builds each element through
                    // PresTupleInfo.CREATOR. An empty array arrives empty, and a null one arrives
                    // as null.
                    PresTupleInfo[] tupleInfos = data.createTypedArray(PresTupleInfo.CREATOR);
                    this.capInfoReceived(contactUri, tupleInfos);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_listCapInfoReceived: {
                    // rlmiInfo must be read before resInfos, in the same order the Proxy writes
                    // them.
                    PresRlmiInfo rlmiInfo = data.readTypedObject(PresRlmiInfo.CREATOR);
                    PresResInfo[] resInfos = data.createTypedArray(PresResInfo.CREATOR);
                    this.listCapInfoReceived(rlmiInfo, resInfos);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unpublishMessageSent: {
                    // This call carries nothing but the interface token.
                    this.unpublishMessageSent();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Binder answers the standard system transactions here and returns false for
                    // any other code, which reports the code as not handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side proxy: writes the arguments in the order the Stub reads them.
         */
        private static class Proxy implements IPresenceProxyListener {
            /**
             * The remote listener's binder. Every call goes through it, and asBinder hands it back
             * so the listener can be passed on without wrapping it twice.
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
            public void serviceAvailable(int status) throws RemoteException {
                // Both Parcels come from a pool and are returned in finally, reply first, whether
                // the call succeeds or throws; each method below follows the same pattern.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes before any argument, because the Stub checks it before
                    // reading anything else.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    // Flags 0 make this a two-way call: transact blocks until the listener's
                    // onTransact has run, and it throws a RemoteException if the listener's
                    // process has died.
                    mRemote.transact(TRANSACTION_serviceAvailable, data, reply, 0);
                    // Rethrows an exception that the receiving side wrote into the reply; on
                    // success it only consumes the success marker.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void serviceUnAvailable(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    mRemote.transact(TRANSACTION_serviceUnAvailable, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void publishTriggering(int triggerType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(triggerType);
                    mRemote.transact(TRANSACTION_publishTriggering, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cmdStatus(PresCmdStatus cmdStatus) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedObject writes a 0 marker for null, or a 1 marker followed by the
                    // object's own writeToParcel output; the 0 passed here reaches that
                    // writeToParcel as its flags.
                    data.writeTypedObject(cmdStatus, 0);
                    mRemote.transact(TRANSACTION_cmdStatus, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sipResponseReceived(PresSipResponse sipResponse) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(sipResponse, 0);
                    mRemote.transact(TRANSACTION_sipResponseReceived, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getVersionCb(String version) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(version);
                    mRemote.transact(TRANSACTION_getVersionCb, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void capInfoReceived(String contactUri, PresTupleInfo[] tupleInfos) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(contactUri);
                    // writeTypedArray writes -1 for a null array, and otherwise the length
                    // followed by each element, which is the layout createTypedArray reads back.
                    data.writeTypedArray(tupleInfos, 0);
                    mRemote.transact(TRANSACTION_capInfoReceived, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void listCapInfoReceived(PresRlmiInfo rlmiInfo, PresResInfo[] resInfos) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The order rlmiInfo, then resInfos must match the order the Stub reads them
                    // in.
                    data.writeTypedObject(rlmiInfo, 0);
                    data.writeTypedArray(resInfos, 0);
                    mRemote.transact(TRANSACTION_listCapInfoReceived, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unpublishMessageSent() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is written, since the method takes no arguments.
                    mRemote.transact(TRANSACTION_unpublishMessageSent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
