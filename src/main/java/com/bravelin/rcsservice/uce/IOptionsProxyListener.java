/*
 * Declares the callbacks through which the OPTIONS service reports back, plus the binder plumbing
 * that carries them between processes. A caller holding a remote binder gets a Proxy from
 * asInterface. Each Proxy method writes the interface token and its arguments into a parcel and
 * makes a blocking transact call. On the other side Stub.onTransact checks the token, reads the
 * arguments back in the same order and calls the implementing subclass. It then writes an empty
 * success marker that the Proxy consumes with readException. No state is shared beyond each
 * Proxy's remote binder.
 */
package com.bravelin.rcsservice.uce;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Results of the OPTIONS service for one listener: availability, command status, SIP answers
 * and incoming OPTIONS requests.
 */
public interface IOptionsProxyListener extends IInterface {
    /**
     * Written first by every Proxy call and checked by enforceInterface in onTransact; it is also
     * the key attachInterface and queryLocalInterface use to find a same-process object, so both
     * ends need the identical string.
     */
    String DESCRIPTOR = "com.bravelin.rcsservice.uce.IOptionsProxyListener";

    void getVersionCb(String version) throws RemoteException;

    void serviceAvailable(int status) throws RemoteException;

    void serviceUnavailable(int status) throws RemoteException;

    /**
     * sipResponse and capInfo go as typed objects, so either may be null: a zero marker is written
     * in its place and read back as null.
     */
    void sipResponseReceived(String contactUri, OptionsSipResponse sipResponse, OptionsCapInfo capInfo) throws RemoteException;

    void cmdStatus(OptionsCmdStatus cmdStatus) throws RemoteException;

    void incomingOptions(String contactUri, OptionsCapInfo capInfo, int optionsId) throws RemoteException;

    /**
     * Server-side binder. Transaction codes 1 to 6 map one-to-one to the methods above, in
     * their order, and the proxy uses the same numbers.
     */
    public abstract static class Stub extends Binder implements IOptionsProxyListener {
        /**
         * Code 1 equals FIRST_CALL_TRANSACTION, so all six codes fall in the range where
         * onTransact enforces the token.
         */
        static final int TRANSACTION_getVersionCb = 1;
        static final int TRANSACTION_serviceAvailable = 2;
        static final int TRANSACTION_serviceUnavailable = 3;
        static final int TRANSACTION_sipResponseReceived = 4;
        static final int TRANSACTION_cmdStatus = 5;
        static final int TRANSACTION_incomingOptions = 6;

        /**
         * Registers this object under DESCRIPTOR, which lets asInterface in the same process hand
         * back the object itself instead of a Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. If the binder belongs to a local Stub, its calls are plain Java calls
         * with no parceling; otherwise they go through a new Proxy wrapping the binder.
         */
        public static IOptionsProxyListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IOptionsProxyListener) {
                return (IOptionsProxyListener) iin;
            }
            return new IOptionsProxyListener.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside the user call range, such as the framework's own binder codes, skip
            // the token check and end in the default branch.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_getVersionCb: {
                    String version = data.readString();
                    this.getVersionCb(version);
                    // These callbacks return nothing, so the reply holds only this success marker,
                    // which the Proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_serviceAvailable: {
                    int status = data.readInt();
                    this.serviceAvailable(status);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_serviceUnavailable: {
                    int status = data.readInt();
                    this.serviceUnavailable(status);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sipResponseReceived: {
                    String contactUri = data.readString();
                    // Reads follow the Proxy's write order exactly: contact string, sipResponse,
                    // then capInfo.
                    OptionsSipResponse sipResponse = data.readTypedObject(OptionsSipResponse.CREATOR);
                    OptionsCapInfo capInfo = data.readTypedObject(OptionsCapInfo.CREATOR);
                    this.sipResponseReceived(contactUri, sipResponse, capInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cmdStatus: {
                    OptionsCmdStatus cmdStatus = data.readTypedObject(OptionsCmdStatus.CREATOR);
                    this.cmdStatus(cmdStatus);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_incomingOptions: {
                    String contactUri = data.readString();
                    OptionsCapInfo capInfo = data.readTypedObject(OptionsCapInfo.CREATOR);
                    // optionsId is read last because the Proxy writes it after the typed capInfo.
                    int optionsId = data.readInt();
                    this.incomingOptions(contactUri, capInfo, optionsId);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder, which handles its own codes and returns false
                    // for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side proxy: writes the arguments in the order the Stub reads them.
         */
        private static class Proxy implements IOptionsProxyListener {
            /**
             * The binder of the remote Stub; asBinder returns it so the proxy can itself be sent
             * on over binder.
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
            public void getVersionCb(String version) throws RemoteException {
                // Both parcels come from the framework pool and are recycled in finally, so they
                // go back even when transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(version);
                    // Flags 0 makes the call synchronous: this thread waits until the remote
                    // onTransact has returned.
                    mRemote.transact(TRANSACTION_getVersionCb, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply; with none, the
                    // call returns normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void serviceAvailable(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    mRemote.transact(TRANSACTION_serviceAvailable, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void serviceUnavailable(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    mRemote.transact(TRANSACTION_serviceUnavailable, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sipResponseReceived(String contactUri, OptionsSipResponse sipResponse, OptionsCapInfo capInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(contactUri);
                    // Writes a non-null marker and the object's own fields, or a null marker
                    // alone; flag 0 passes no write option.
                    data.writeTypedObject(sipResponse, 0);
                    data.writeTypedObject(capInfo, 0);
                    mRemote.transact(TRANSACTION_sipResponseReceived, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cmdStatus(OptionsCmdStatus cmdStatus) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(cmdStatus, 0);
                    mRemote.transact(TRANSACTION_cmdStatus, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void incomingOptions(String contactUri, OptionsCapInfo capInfo, int optionsId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(contactUri);
                    data.writeTypedObject(capInfo, 0);
                    // Order here must mirror the Stub: contactUri, capInfo, then optionsId.
                    data.writeInt(optionsId);
                    mRemote.transact(TRANSACTION_incomingOptions, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
