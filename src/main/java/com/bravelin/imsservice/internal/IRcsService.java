/*
 * Connects the IMS service to the RCS service's registration binder. The Proxy writes the
 * interface token and the arguments, and its call helper sends the code, rethrows any exception
 * written by the Stub and hands the reply back to the caller, who must recycle it. The Stub checks
 * the token, reads the arguments in the same order and calls the abstract method.
 * getDelegateCapability is the only one that writes a value back, a long after the exception
 * header. Parcelable arguments cross as typed objects, so a null on one side arrives as null on
 * the other.
 */
package com.bravelin.imsservice.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bravelin.rcsservice.connection.ApnInfo;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationInfo;

/**
 * The RCS service's registration binder as the IMS service sees it: the IMS service opens it with
 * its listener, reports the APN, the network's service support and the registration state, and
 * reads the SIP delegate capability.
 */
public interface IRcsService extends IInterface {
    /**
     * The listener crosses as a strong binder, and the Stub wraps it with
     * IRcsRegistrationListener.Stub.asInterface. A listener in the same process arrives as the
     * same object, one in another process arrives as a proxy, and a null one arrives as null.
     */
    void open(IRcsRegistrationListener listener) throws RemoteException;

    void close() throws RemoteException;

    void notifyServiceApnEnabled(ApnInfo apnInfo) throws RemoteException;

    void notifyServiceApnDisabled() throws RemoteException;

    void notifyRegistrationState(int state, RegistrationInfo registrationInfo) throws RemoteException;

    /**
     * The four ints cross in this order, vops first and isImsRegistered last, and onTransact reads
     * them back in that order.
     */
    void supportService(int vops, int emergencyServices, int ratInfo, int isImsRegistered)
            throws RemoteException;

    void syncVirtualAddresses(String virtualIpv4, String virtualIpv6) throws RemoteException;

    long getDelegateCapability() throws RemoteException;

    void startRecovery(RegistrationInfo registrationInfo) throws RemoteException;

    /**
     * Service side of IRcsService: each code is read in the order the Proxy writes it.
     */
    public abstract static class Stub extends Binder implements IRcsService {
        /**
         * Must equal the string the other side uses; enforceInterface in onTransact rejects a call
         * whose token differs.
         */
        private static final String DESCRIPTOR = "com.bravelin.imsservice.internal.IRcsService";

        /**
         * The wire contract with clients: both sides use the same code for each method.
         */
        static final int TRANSACTION_open = 1;
        static final int TRANSACTION_close = 2;
        static final int TRANSACTION_notifyServiceApnEnabled = 3;
        static final int TRANSACTION_notifyServiceApnDisabled = 4;
        static final int TRANSACTION_notifyRegistrationState = 5;
        static final int TRANSACTION_supportService = 6;
        static final int TRANSACTION_syncVirtualAddresses = 7;
        static final int TRANSACTION_getDelegateCapability = 8;
        static final int TRANSACTION_startRecovery = 9;

        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface in the same process gets it
            // back from queryLocalInterface and calls it directly.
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
            // Codes 1 to 9 lie in this range, so each is token-checked before its arguments are
            // read; other codes reach Binder's own handling unchecked.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_open: {
                    this.open(IRcsRegistrationListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_close: {
                    this.close();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyServiceApnEnabled: {
                    // readTypedObject reads a presence marker and then, if it is set, the object
                    // through ApnInfo.CREATOR; an ApnInfo sent as null arrives as null.
                    this.notifyServiceApnEnabled((ApnInfo) data.readTypedObject(ApnInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyServiceApnDisabled: {
                    this.notifyServiceApnDisabled();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyRegistrationState: {
                    int state = data.readInt();
                    RegistrationInfo registrationInfo =
                            data.readTypedObject(RegistrationInfo.CREATOR);
                    this.notifyRegistrationState(state, registrationInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_supportService: {
                    int vops = data.readInt();
                    int emergencyServices = data.readInt();
                    int ratInfo = data.readInt();
                    int isImsRegistered = data.readInt();
                    this.supportService(vops, emergencyServices, ratInfo, isImsRegistered);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_syncVirtualAddresses: {
                    String virtualIpv4 = data.readString();
                    String virtualIpv6 = data.readString();
                    this.syncVirtualAddresses(virtualIpv4, virtualIpv6);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDelegateCapability: {
                    long result = this.getDelegateCapability();
                    reply.writeNoException();
                    // The result is written after the exception header; the Proxy's
                    // getDelegateCapability reads it only after call has run readException.
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_startRecovery: {
                    this.startRecovery(data.readTypedObject(RegistrationInfo.CREATOR));
                    reply.writeNoException();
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
        static final class Proxy implements IRcsService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * On success the reply is returned unrecycled and the caller owns it. On a
             * RuntimeException or RemoteException the reply is recycled here before the exception
             * is rethrown, so no caller holds a reply after a failure. The data parcel is recycled
             * in every case, so callers must not use it after passing it. readException can
             * rethrow an exception the Stub wrote as a RuntimeException, which the first catch
             * type covers.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RuntimeException | RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Each request starts with the token that enforceInterface checks before any argument
             * is read.
             */
            private static Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void open(IRcsRegistrationListener listener) throws RemoteException {
                Parcel data = obtain();
                data.writeStrongInterface(listener);
                // The call returns nothing, so the reply is recycled at once.
                call(Stub.TRANSACTION_open, data).recycle();
            }

            @Override
            public void close() throws RemoteException {
                call(Stub.TRANSACTION_close, obtain()).recycle();
            }

            @Override
            public void notifyServiceApnEnabled(ApnInfo apnInfo) throws RemoteException {
                Parcel data = obtain();
                // Flags 0 writes the object plainly; writeTypedObject also writes a marker so a
                // null apnInfo is sent as null.
                data.writeTypedObject(apnInfo, 0);
                call(Stub.TRANSACTION_notifyServiceApnEnabled, data).recycle();
            }

            @Override
            public void notifyServiceApnDisabled() throws RemoteException {
                call(Stub.TRANSACTION_notifyServiceApnDisabled, obtain()).recycle();
            }

            @Override
            public void notifyRegistrationState(int state, RegistrationInfo registrationInfo)
                    throws RemoteException {
                Parcel data = obtain();
                data.writeInt(state);
                data.writeTypedObject(registrationInfo, 0);
                call(Stub.TRANSACTION_notifyRegistrationState, data).recycle();
            }

            @Override
            public void supportService(int vops, int emergencyServices, int ratInfo,
                    int isImsRegistered) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(vops);
                data.writeInt(emergencyServices);
                data.writeInt(ratInfo);
                data.writeInt(isImsRegistered);
                call(Stub.TRANSACTION_supportService, data).recycle();
            }

            @Override
            public void syncVirtualAddresses(String virtualIpv4, String virtualIpv6)
                    throws RemoteException {
                Parcel data = obtain();
                data.writeString(virtualIpv4);
                data.writeString(virtualIpv6);
                call(Stub.TRANSACTION_syncVirtualAddresses, data).recycle();
            }

            @Override
            public long getDelegateCapability() throws RemoteException {
                // The reply that call returns still holds the long; the finally recycles it even
                // if readLong throws.
                Parcel reply = call(Stub.TRANSACTION_getDelegateCapability, obtain());
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void startRecovery(RegistrationInfo registrationInfo) throws RemoteException {
                Parcel data = obtain();
                data.writeTypedObject(registrationInfo, 0);
                // A null registrationInfo is sent as a null marker, which readTypedObject in
                // onTransact turns back into null.
                call(Stub.TRANSACTION_startRecovery, data).recycle();
            }
        }
    }
}
