/*
 * Lets one process call another's registration listener over a binder. The Proxy's obtain helper
 * starts every request with the interface token, each method appends its arguments, and call or
 * callForResult sends the code, rethrows any exception the Stub wrote and recycles both parcels.
 * The Stub checks the token, reads the arguments in the same order and calls the abstract method.
 * It then writes an empty exception header and, for the two extended calls only, a boolean result.
 * The four plain calls carry at most one int; the extended ones carry two ints and a long.
 */
package com.bravelin.imsservice.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The IMS service's side of the RCS registration: the RCS service asks it for a REGISTER with the
 * capabilities to register (early ready), tells it that the service is up (final ready), asks it
 * to deregister (ready to end) and tells it of capability changes.
 */
public interface IRcsRegistrationListener extends IInterface {
    void onEarlyReady(int capability) throws RemoteException;

    void onFinalReady() throws RemoteException;

    void onReadyToEnd() throws RemoteException;

    void onCapabilityChanged(int capability) throws RemoteException;

    /**
     * Returns false when the IMS service can't take the extended form; the caller then falls back
     * to onEarlyReady.
     */
    boolean onDelegateExtendedEarlyReady(int capability, int extendedCapability,
            long delegateCapability) throws RemoteException;

    /**
     * Returns false when the IMS service can't take the extended form; the caller then falls back
     * to onCapabilityChanged.
     */
    boolean onDelegateExtendedCapabilityChanged(int capability, int extendedCapability,
            long delegateCapability) throws RemoteException;

    /**
     * Service side of IRcsRegistrationListener: each code is read in the order the Proxy writes it.
     */
    public abstract static class Stub extends Binder implements IRcsRegistrationListener {
        /**
         * Private to Stub but shared with the nested Proxy; the other side of the binder must use
         * the same string, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR =
                "com.bravelin.imsservice.internal.IRcsRegistrationListener";

        /**
         * The wire contract with clients: both sides use the same code for each method.
         */
        static final int TRANSACTION_onEarlyReady = 1;
        static final int TRANSACTION_onFinalReady = 2;
        static final int TRANSACTION_onReadyToEnd = 3;
        static final int TRANSACTION_onCapabilityChanged = 4;
        static final int TRANSACTION_onDelegateExtendedEarlyReady = 5;
        static final int TRANSACTION_onDelegateExtendedCapabilityChanged = 6;

        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface in the same process gets it
            // back from queryLocalInterface and calls it directly, without parcels.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. An object of this process is returned as is; any other
         * binder is wrapped in a proxy.
         */
        public static IRcsRegistrationListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IRcsRegistrationListener) {
                return (IRcsRegistrationListener) iin;
            }
            return new IRcsRegistrationListener.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 to 6 lie in this range, so each one is token-checked before its arguments
            // are read; other codes reach Binder's own handling unchecked.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_onEarlyReady: {
                    // The int is read inline as the only argument, matching the single writeInt of
                    // the Proxy's onEarlyReady.
                    this.onEarlyReady(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFinalReady: {
                    this.onFinalReady();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onReadyToEnd: {
                    this.onReadyToEnd();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCapabilityChanged: {
                    this.onCapabilityChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDelegateExtendedEarlyReady: {
                    int capability = data.readInt();
                    int extendedCapability = data.readInt();
                    // The read order int, int, long must match the Proxy's writes; reading the
                    // long as an int would shift every later value.
                    long delegateCapability = data.readLong();
                    boolean result = this.onDelegateExtendedEarlyReady(capability,
                            extendedCapability, delegateCapability);
                    // The exception header goes before the result because callForResult calls
                    // readException first and readBoolean second.
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                case TRANSACTION_onDelegateExtendedCapabilityChanged: {
                    int capability = data.readInt();
                    int extendedCapability = data.readInt();
                    long delegateCapability = data.readLong();
                    boolean result = this.onDelegateExtendedCapabilityChanged(capability,
                            extendedCapability, delegateCapability);
                    reply.writeNoException();
                    reply.writeBoolean(result);
                    return true;
                }
                default:
                    // Unknown codes go to Binder's own handling, which answers the standard codes
                    // and reports the rest as unhandled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: writes the arguments, sends the code and reads the result or the
         * exception that the service wrote.
         */
        static final class Proxy implements IRcsRegistrationListener {
            /**
             * The remote object every Proxy call is sent to; asBinder returns it so the Proxy can
             * be passed on as the binder it wraps.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Takes ownership of data and recycles it with the reply whatever happens, so a caller
             * must not touch data after passing it. Flag 0 blocks until the Stub replies; an
             * exception the Stub wrote is rethrown by readException, and both parcels are still
             * recycled by the finally.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Works like call, but also reads the boolean the Stub wrote after its exception
             * header; the read happens inside the try, before the finally recycles the reply.
             */
            private boolean callForResult(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Each request parcel starts with the token, since onTransact calls enforceInterface
             * on it before reading any argument.
             */
            private static Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onEarlyReady(int capability) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(capability);
                call(Stub.TRANSACTION_onEarlyReady, data);
            }

            @Override
            public void onFinalReady() throws RemoteException {
                // These calls carry no arguments, so the parcel holds only the token.
                call(Stub.TRANSACTION_onFinalReady, obtain());
            }

            @Override
            public void onReadyToEnd() throws RemoteException {
                call(Stub.TRANSACTION_onReadyToEnd, obtain());
            }

            @Override
            public void onCapabilityChanged(int capability) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(capability);
                call(Stub.TRANSACTION_onCapabilityChanged, data);
            }

            @Override
            public boolean onDelegateExtendedEarlyReady(int capability, int extendedCapability,
                    long delegateCapability) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(capability);
                data.writeInt(extendedCapability);
                // The long goes last, after the two ints, which is the order in which onTransact
                // reads them.
                data.writeLong(delegateCapability);
                return callForResult(Stub.TRANSACTION_onDelegateExtendedEarlyReady, data);
            }

            @Override
            public boolean onDelegateExtendedCapabilityChanged(int capability,
                    int extendedCapability, long delegateCapability) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(capability);
                data.writeInt(extendedCapability);
                data.writeLong(delegateCapability);
                return callForResult(Stub.TRANSACTION_onDelegateExtendedCapabilityChanged, data);
            }
        }
    }
}
