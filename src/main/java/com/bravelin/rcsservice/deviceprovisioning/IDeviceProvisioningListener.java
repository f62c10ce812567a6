/*
 * Declares the callback channel that runs the other way, from the provisioning service to a
 * client. The client implements Stub, registers it through IDeviceProvisioning, and the service
 * calls it through a Proxy. Each event is a blocking transaction carrying the interface token and
 * its arguments: nothing for the three state events, a status int and a string for HTTP errors,
 * and a byte array for consent or configuration data. Stub.onTransact reads them back in the same
 * order and calls the client's method.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the device provisioning service reports the provisioning results
 * to a registered client.
 */
public interface IDeviceProvisioningListener extends IInterface {

    /**
     * The same string is written as the token by the Proxy and checked by enforceInterface in
     * onTransact, so both sides must match.
     */
    String DESCRIPTOR = "com.bravelin.rcsservice.deviceprovisioning.IDeviceProvisioningListener";

    void onProvisioned() throws RemoteException;

    void onUnprovisioned() throws RemoteException;

    void onFailed() throws RemoteException;

    void onHttpErrorResponseReceived(int responseStatus, String responseData)
            throws RemoteException;

    void onUserConsentReceived(byte[] tcData) throws RemoteException;

    void onConfigurationReceived(byte[] tcData) throws RemoteException;

    abstract class Stub extends Binder implements IDeviceProvisioningListener {
        /**
         * Consecutive codes from FIRST_CALL_TRANSACTION, used by both halves; their order fixes
         * which client method each transaction reaches.
         */
        static final int TRANSACTION_onProvisioned = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onUnprovisioned = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onFailed = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onHttpErrorResponseReceived = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onUserConsentReceived = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onConfigurationReceived = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. A local binder returns the client object directly, and any other binder
         * gets a new Proxy.
         */
        public static IDeviceProvisioningListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDeviceProvisioningListener) {
                return (IDeviceProvisioningListener) iin;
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
            // Only codes in the user call range must carry the token; other codes go to
            // super.onTransact unchecked.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_onProvisioned:
                    onProvisioned();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onUnprovisioned:
                    onUnprovisioned();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFailed:
                    onFailed();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onHttpErrorResponseReceived:
                    // The status int is read before the string, matching the Proxy's write order.
                    onHttpErrorResponseReceived(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onUserConsentReceived:
                    // createByteArray reads the length-prefixed array that writeByteArray wrote. A
                    // null array sent by the Proxy comes back here as null.
                    onUserConsentReceived(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onConfigurationReceived:
                    onConfigurationReceived(data.createByteArray());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements IDeviceProvisioningListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * A blocking call that waits for the client's method to return. readException
             * rethrows, on the service's side, an exception the client's Stub wrote. Both Parcels
             * are recycled in finally, so data is consumed by this call.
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
             * Starts each request with the interface token that onTransact enforces.
             */
            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onProvisioned() throws RemoteException {
                call(TRANSACTION_onProvisioned, obtain());
            }

            @Override
            public void onUnprovisioned() throws RemoteException {
                call(TRANSACTION_onUnprovisioned, obtain());
            }

            @Override
            public void onFailed() throws RemoteException {
                call(TRANSACTION_onFailed, obtain());
            }

            @Override
            public void onHttpErrorResponseReceived(int responseStatus, String responseData)
                    throws RemoteException {
                // The int goes first and the string second, the order onTransact reads them.
                Parcel data = obtain();
                data.writeInt(responseStatus);
                data.writeString(responseData);
                call(TRANSACTION_onHttpErrorResponseReceived, data);
            }

            @Override
            public void onUserConsentReceived(byte[] tcData) throws RemoteException {
                Parcel data = obtain();
                data.writeByteArray(tcData);
                call(TRANSACTION_onUserConsentReceived, data);
            }

            @Override
            public void onConfigurationReceived(byte[] tcData) throws RemoteException {
                Parcel data = obtain();
                data.writeByteArray(tcData);
                call(TRANSACTION_onConfigurationReceived, data);
            }
        }
    }
}
