/*
 * Lets a client reach an RCS service over Binder to check whether it is connected and registered,
 * fetch its common configuration, read its version and registration reason code, and add or remove
 * registration listeners. Stub.asInterface returns the implementation itself within the service's
 * process, or a Proxy elsewhere. The Proxy writes the interface token and arguments, sends a fixed
 * code and reads back the exception header and result, and Stub.onTransact mirrors that order. Two
 * methods carry live binder objects rather than values: the configuration returned by
 * getCommonConfig, and the listeners passed in, through which the service can later call back into
 * the client.
 */
package com.garvivan.services.rcs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * RCS service API: connection and registration state, registration listeners, the common
 * configuration, the service version and the registration reason code.
 */
public interface IRcsService extends IInterface {
    boolean isServiceConnected();

    boolean isServiceRegistered();

    ICommonServiceConfiguration getCommonConfig();

    void addEventListener(IRcsServiceRegistrationListener listener);

    void removeEventListener(IRcsServiceRegistrationListener listener);

    int getServiceVersion();

    int getServiceRegistrationReasonCode();

    /**
     * Service side of IRcsService: each code is read in the order the Proxy writes it.
     */
    public abstract static class Stub extends Binder implements IRcsService {
        /**
         * Written by the Proxy as the interface token, checked by enforceInterface and used as the
         * key for queryLocalInterface. All three uses must agree on both sides.
         */
        private static final String DESCRIPTOR = "com.garvivan.services.rcs.IRcsService";

        /**
         * The wire contract with clients: both sides use the same code for each method.
         */
        static final int TRANSACTION_isServiceConnected = 1;
        static final int TRANSACTION_isServiceRegistered = 2;
        static final int TRANSACTION_getCommonConfig = 3;
        static final int TRANSACTION_addEventListener = 4;
        static final int TRANSACTION_removeEventListener = 5;
        static final int TRANSACTION_getServiceVersion = 6;
        /**
         * The codes run from 1 to 7, starting at IBinder.FIRST_CALL_TRANSACTION, so each passes
         * the token check in onTransact. A new method needs code 8 on both sides.
         */
        static final int TRANSACTION_getServiceRegistrationReasonCode = 7;

        public Stub() {
            // Attaching under DESCRIPTOR lets asInterface find this object in its own process and
            // skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. An object of this process is returned as is; any other
         * binder is wrapped in a proxy.
         */
        public static IRcsService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder lives in this process under the same descriptor; calls
            // then need no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IRcsService) {
                return (IRcsService) iin;
            }
            return new IRcsService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the call range carry the interface token. enforceInterface throws
            // SecurityException if the token does not match, before any argument is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_isServiceConnected: {
                    boolean _result = this.isServiceConnected();
                    // Header first, then result, because the Proxy's readException consumes the
                    // header before reading the boolean.
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isServiceRegistered: {
                    boolean _result = this.isServiceRegistered();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_getCommonConfig: {
                    ICommonServiceConfiguration _result = this.getCommonConfig();
                    reply.writeNoException();
                    // Sends the configuration's binder, not a copy of its values. Each later call
                    // a client makes on it is a separate transaction to the object that lives in
                    // the service. A null result is sent as a null binder.
                    reply.writeStrongInterface(_result);
                    return true;
                }
                case TRANSACTION_addEventListener: {
                    // The listener arrives as a binder and is turned back into an interface, so a
                    // later event call on it travels back to the client's process.
                    IRcsServiceRegistrationListener listener = IRcsServiceRegistrationListener.Stub.asInterface(data.readStrongBinder());
                    this.addEventListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeEventListener: {
                    // The listener object rebuilt here need not be the same Java object the
                    // service received in addEventListener. The underlying binder from asBinder()
                    // is what the two calls have in common.
                    IRcsServiceRegistrationListener listener = IRcsServiceRegistrationListener.Stub.asInterface(data.readStrongBinder());
                    this.removeEventListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getServiceVersion: {
                    int _result = this.getServiceVersion();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getServiceRegistrationReasonCode: {
                    int _result = this.getServiceRegistrationReasonCode();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default:
                    // Binder.onTransact answers the framework's own codes and returns false for
                    // any other code.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: writes the arguments, sends the code and reads the result or the
         * exception that the service wrote.
         */
        static final class Proxy implements IRcsService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the service's binder, so passing this proxy on in another call sends the
                // original binder.
                return mRemote;
            }

            @Override
            public boolean isServiceConnected() {
                // Both Parcels come from a pool and are returned in finally on every path.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous: transact returns only after the service
                    // has filled reply.
                    mRemote.transact(Stub.TRANSACTION_isServiceConnected, data, reply, 0);
                    // Rethrows any exception the service wrote in place of the header, before the
                    // result is read.
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    // A RemoteException, for instance from a dead service process, is turned into
                    // an unchecked exception because the interface methods declare none.
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isServiceRegistered() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isServiceRegistered, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ICommonServiceConfiguration getCommonConfig() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCommonConfig, data, reply, 0);
                    reply.readException();
                    // A null binder gives null. Otherwise the caller gets a configuration Proxy,
                    // or the object itself when the service runs in the caller's process.
                    return ICommonServiceConfiguration.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addEventListener(IRcsServiceRegistrationListener listener) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the listener's binder so the service can call back into this process;
                    // a null listener is sent as a null binder.
                    data.writeStrongInterface(listener);
                    mRemote.transact(Stub.TRANSACTION_addEventListener, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeEventListener(IRcsServiceRegistrationListener listener) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the same listener's binder that addEventListener sent, which is what
                    // lets the service match the two calls.
                    data.writeStrongInterface(listener);
                    mRemote.transact(Stub.TRANSACTION_removeEventListener, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getServiceVersion() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getServiceVersion, data, reply, 0);
                    reply.readException();
                    // Reads the single int the Stub wrote after the exception header.
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getServiceRegistrationReasonCode() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getServiceRegistrationReasonCode, data, reply, 0);
                    reply.readException();
                    // Reads the single int the Stub wrote for this code.
                    return reply.readInt();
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
