/*
 * Declares the remote provisioning API and both of its Binder halves. A client gets an
 * IDeviceProvisioning from asInterface: in the same process it is the service object itself,
 * otherwise a Proxy. The Proxy writes the interface token, the slot id and then any listener or
 * strings into a Parcel, and sends a blocking transaction. Stub.onTransact checks the token, reads
 * the arguments in the same order and calls the service's implementation. It then writes the
 * exception status and, for the two getters, a string result that the Proxy reads back. Both
 * halves depend on the shared transaction codes and on the argument order.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of DeviceProvisioningService, bound by DeviceProvisioningManagerDefault.
 */
public interface IDeviceProvisioning extends IInterface {

    /**
     * The Proxy writes this string as the interface token, and onTransact checks it through
     * enforceInterface; asInterface also uses it as the key for queryLocalInterface. Both sides
     * must carry the same text, or every call fails the token check.
     */
    String DESCRIPTOR = "com.bravelin.rcsservice.deviceprovisioning.IDeviceProvisioning";

    void registerListener(int slotId, IDeviceProvisioningListener listener) throws RemoteException;

    void unregisterListener(int slotId, IDeviceProvisioningListener listener)
            throws RemoteException;

    void startByUser(int slotId) throws RemoteException;

    void stopByUser(int slotId) throws RemoteException;

    void requestForced(int slotId) throws RemoteException;

    void requestForcedWithPrivateCallback(int slotId, IDeviceProvisioningListener listener)
            throws RemoteException;

    void overrideConfiguration(int slotId, String newConfig) throws RemoteException;

    void overrideAutoConfigurationClient(int slotId, String clientVendor, String clientVersion,
            String rcsProfile, String rcsVersion) throws RemoteException;

    String getClientRcsVersion(int slotId) throws RemoteException;

    String getClientRcsProfile(int slotId) throws RemoteException;

    abstract class Stub extends Binder implements IDeviceProvisioning {
        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, shared by Stub and Proxy. A
         * peer compiled with different numbers would have its calls dispatched to the wrong
         * method, so the order must not change.
         */
        static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_startByUser = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_stopByUser = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_requestForced = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_requestForcedWithPrivateCallback =
                IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_overrideConfiguration = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_overrideAutoConfigurationClient =
                IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getClientRcsVersion = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getClientRcsProfile = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            // Registers this object as the local implementation under DESCRIPTOR, so that
            // asInterface in the same process finds it and skips the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder living in this process returns the implementation
         * itself, and calls are then plain method calls with no parceling. Any other binder is
         * wrapped in a new Proxy on each call.
         */
        public static IDeviceProvisioning asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDeviceProvisioning) {
                return (IDeviceProvisioning) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // The token is only checked for codes in the user call range; system transactions
            // outside it skip the check and are handled by super.onTransact.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // Each case reads the arguments in the order the Proxy writes them, always the slot
            // int first. It writes the no-exception marker before any result, which is the order
            // the Proxy's readException and readString expect. Codes not listed fall through to
            // Binder's default handling.
            switch (code) {
                case TRANSACTION_registerListener:
                    // A listener sent as a null binder arrives here as null, because asInterface
                    // returns null for it; the implementation must cope with that.
                    registerListener(data.readInt(),
                            IDeviceProvisioningListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterListener:
                    unregisterListener(data.readInt(),
                            IDeviceProvisioningListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startByUser:
                    startByUser(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopByUser:
                    stopByUser(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_requestForced:
                    requestForced(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_requestForcedWithPrivateCallback:
                    requestForcedWithPrivateCallback(data.readInt(),
                            IDeviceProvisioningListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_overrideConfiguration:
                    overrideConfiguration(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_overrideAutoConfigurationClient:
                    overrideAutoConfigurationClient(data.readInt(), data.readString(),
                            data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                // The braces give each getter case its own result variable.
                case TRANSACTION_getClientRcsVersion: {
                    String result = getClientRcsVersion(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getClientRcsProfile: {
                    String result = getClientRcsProfile(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements IDeviceProvisioning {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Every request Parcel starts with the interface token that onTransact enforces.
             */
            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Flags 0 make this a blocking two-way call. readException rethrows any exception the
             * service recorded in the reply. The finally block recycles both Parcels even on
             * failure, so a caller must not touch data after passing it in. When hasResult is
             * false the method returns null without reading the reply further.
             */
            private String call(int code, Parcel data, boolean hasResult) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return hasResult ? reply.readString() : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private void callWithListener(int code, int slotId,
                    IDeviceProvisioningListener listener) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(slotId);
                // A null listener is sent as a null binder, which the Stub turns back into a null
                // listener.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(code, data, false);
            }

            /**
             * Shared by the methods whose only argument is the slot; only the two getters pass
             * hasResult true.
             */
            private String callWithSlot(int code, int slotId, boolean hasResult)
                    throws RemoteException {
                Parcel data = obtain();
                data.writeInt(slotId);
                return call(code, data, hasResult);
            }

            @Override
            public void registerListener(int slotId, IDeviceProvisioningListener listener)
                    throws RemoteException {
                callWithListener(TRANSACTION_registerListener, slotId, listener);
            }

            @Override
            public void unregisterListener(int slotId, IDeviceProvisioningListener listener)
                    throws RemoteException {
                callWithListener(TRANSACTION_unregisterListener, slotId, listener);
            }

            @Override
            public void startByUser(int slotId) throws RemoteException {
                callWithSlot(TRANSACTION_startByUser, slotId, false);
            }

            @Override
            public void stopByUser(int slotId) throws RemoteException {
                callWithSlot(TRANSACTION_stopByUser, slotId, false);
            }

            @Override
            public void requestForced(int slotId) throws RemoteException {
                callWithSlot(TRANSACTION_requestForced, slotId, false);
            }

            @Override
            public void requestForcedWithPrivateCallback(int slotId,
                    IDeviceProvisioningListener listener) throws RemoteException {
                callWithListener(TRANSACTION_requestForcedWithPrivateCallback, slotId, listener);
            }

            @Override
            public void overrideConfiguration(int slotId, String newConfig)
                    throws RemoteException {
                Parcel data = obtain();
                data.writeInt(slotId);
                data.writeString(newConfig);
                call(TRANSACTION_overrideConfiguration, data, false);
            }

            @Override
            public void overrideAutoConfigurationClient(int slotId, String clientVendor,
                    String clientVersion, String rcsProfile, String rcsVersion)
                    throws RemoteException {
                // All four values are strings, so the Stub reads them positionally in this exact
                // order; swapping two writes would pass values to the wrong parameters without any
                // error.
                Parcel data = obtain();
                data.writeInt(slotId);
                data.writeString(clientVendor);
                data.writeString(clientVersion);
                data.writeString(rcsProfile);
                data.writeString(rcsVersion);
                call(TRANSACTION_overrideAutoConfigurationClient, data, false);
            }

            @Override
            public String getClientRcsVersion(int slotId) throws RemoteException {
                return callWithSlot(TRANSACTION_getClientRcsVersion, slotId, true);
            }

            @Override
            public String getClientRcsProfile(int slotId) throws RemoteException {
                return callWithSlot(TRANSACTION_getClientRcsProfile, slotId, true);
            }
        }
    }
}
