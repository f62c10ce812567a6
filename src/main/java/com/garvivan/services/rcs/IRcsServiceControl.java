/*
 * Carries seven calls about an RCS service's state across a binder: five queries that each return
 * a boolean and two setters that each send one boolean. A client gets this interface from an
 * IBinder through Stub.asInterface, which returns the service object itself in the same process
 * and a Proxy otherwise. Proxy writes the interface token and any argument into a parcel, sends
 * the method's code and blocks for the reply. Stub.onTransact checks the token, reads the argument
 * in the same order, calls the implementation and writes a no-exception header before any result.
 */
package com.garvivan.services.rcs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service control API: whether RCS is available, activated and started, the user's activation
 * mode and the group chat toggle.
 */
public interface IRcsServiceControl extends IInterface {
    /**
     * Declares no RemoteException, so callers of a Proxy see a failed transaction only as an
     * unchecked RuntimeException.
     */
    boolean isAvailable();

    boolean isActivated();

    boolean isActivationModeChangeable();

    void setActivationMode(boolean status);

    boolean isServiceStarted();

    boolean isGroupChatSupported();

    void setGroupChatSupportMode(boolean status);

    /**
     * Service side of IRcsServiceControl: each code is read in the order the Proxy writes it.
     */
    public abstract static class Stub extends Binder implements IRcsServiceControl {
        /**
         * Proxy writes this as the token, onTransact rejects calls whose token differs, and the
         * constructor registers the local object under it, so all three must use the same string.
         */
        private static final String DESCRIPTOR = "com.garvivan.services.rcs.IRcsServiceControl";

        /**
         * The wire contract with clients: both sides use the same code for each method.
         */
        static final int TRANSACTION_isAvailable = 1;
        static final int TRANSACTION_isActivated = 2;
        static final int TRANSACTION_isActivationModeChangeable = 3;
        static final int TRANSACTION_setActivationMode = 4;
        static final int TRANSACTION_isServiceStarted = 5;
        static final int TRANSACTION_isGroupChatSupported = 6;
        /**
         * The seven codes run 1 to 7, all inside FIRST_CALL_TRANSACTION through
         * LAST_CALL_TRANSACTION, so each gets the token check; inserting a method in the middle
         * would shift every later code.
         */
        static final int TRANSACTION_setGroupChatSupportMode = 7;

        public Stub() {
            // Lets queryLocalInterface on this object return itself, which is how asInterface
            // finds it in the same process and skips parcels entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. An object of this process is returned as is; any other
         * binder is wrapped in a proxy.
         */
        public static IRcsServiceControl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object registered under this descriptor that is not an IRcsServiceControl
            // falls through to the proxy below.
            if (iin != null && iin instanceof IRcsServiceControl) {
                return (IRcsServiceControl) iin;
            }
            return new IRcsServiceControl.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The service object is its own binder, unlike Proxy, which hands back the remote one.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // System codes outside this range, such as the interface query answered by Binder,
            // carry no token and go straight to super.onTransact.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Reads the token Proxy wrote first and throws SecurityException if it names
                // another interface; it also leaves the read position at the first argument.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_isAvailable: {
                    boolean _result = this.isAvailable();
                    // The header must come before the result because Proxy calls readException
                    // before readBoolean; if the implementation throws, neither is written here.
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isActivated: {
                    boolean _result = this.isActivated();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isActivationModeChangeable: {
                    boolean _result = this.isActivationModeChangeable();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_setActivationMode: {
                    // Read right after the token, matching the single writeBoolean in
                    // Proxy.setActivationMode; the reply then carries only the header.
                    boolean status = data.readBoolean();
                    this.setActivationMode(status);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isServiceStarted: {
                    boolean _result = this.isServiceStarted();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isGroupChatSupported: {
                    boolean _result = this.isGroupChatSupported();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_setGroupChatSupportMode: {
                    boolean status = data.readBoolean();
                    this.setGroupChatSupportMode(status);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Binder handles its own special codes and returns false for any other unknown
                    // one.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: writes the arguments, sends the code and reads the result or the
         * exception that the service wrote.
         */
        static final class Proxy implements IRcsServiceControl {
            /**
             * The binder given to asInterface; asBinder returns it so the same service can be
             * passed on or watched for death.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                // asInterface never passes null here, having returned early for a null binder.
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean isAvailable() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes a two-way call, so transact blocks until the service has filled
                    // reply.
                    mRemote.transact(Stub.TRANSACTION_isAvailable, data, reply, 0);
                    // Rethrows in this process any exception the service wrote in place of the
                    // no-exception header, before the result is read.
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    // DeadObjectException and other binder failures become RuntimeException here.
                    throw new RuntimeException(e);
                } finally {
                    // Both parcels go back to the pool on every path; the boolean is already read
                    // by then, since the return value is computed before finally runs.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isActivated() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isActivated, data, reply, 0);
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
            public boolean isActivationModeChangeable() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isActivationModeChangeable, data, reply, 0);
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
            public void setActivationMode(boolean status) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeBoolean(status);
                    mRemote.transact(Stub.TRANSACTION_setActivationMode, data, reply, 0);
                    // No result follows, but readException still surfaces an exception the service
                    // reported for this call.
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isServiceStarted() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isServiceStarted, data, reply, 0);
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
            public boolean isGroupChatSupported() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isGroupChatSupported, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same wire shape as setActivationMode under code 7: token, then the boolean, then a
             * header-only reply.
             */
            @Override
            public void setGroupChatSupportMode(boolean status) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeBoolean(status);
                    mRemote.transact(Stub.TRANSACTION_setGroupChatSupportMode, data, reply, 0);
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
