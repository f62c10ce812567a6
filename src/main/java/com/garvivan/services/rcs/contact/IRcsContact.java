/*
 * Exposes one contact object across processes as six argument-free getters. Instances reach
 * clients as binders, for example from IContactService.getRcsContact, and Stub.asInterface turns
 * each binder into the local object or a Proxy. Each Proxy call sends only the descriptor token
 * and a code; the Stub answers with a header and a single value. getCapabilities returns yet
 * another binder, which is wrapped by ICapabilities.Stub.asInterface, so capability queries become
 * further transactions.
 */
package com.garvivan.services.rcs.contact;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garvivan.services.rcs.capability.ICapabilities;

/**
 * RCS contact API
 */
public interface IRcsContact extends IInterface {
    public ContactId getContactId();
    public String getDisplayName();
    public ICapabilities getCapabilities();
    public boolean isOnline();
    public boolean isBlocked();
    public long getBlockingTimestamp();

    public static abstract class Stub extends Binder implements IRcsContact {

        /**
         * The codes 1 to 6 are the wire identity of each getter. Proxy and Stub must agree on
         * them, or a call would return another getter's value, read as the wrong type.
         */
        static final int TRANSACTION_getContactId = 1;
        static final int TRANSACTION_getDisplayName = 2;
        static final int TRANSACTION_getCapabilities = 3;
        static final int TRANSACTION_isOnline = 4;
        static final int TRANSACTION_isBlocked = 5;
        static final int TRANSACTION_getBlockingTimestamp = 6;

        /**
         * A null binder gives null. A Stub living in this process is returned itself; any other
         * binder is wrapped in a Proxy that marshals every getter.
         */
        public static IRcsContact asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.contact.IRcsContact");
            if (((iin == null) || !(iin instanceof IRcsContact))) {
                return new Proxy(obj);
            }
            return (IRcsContact) iin;
        }

        public Stub() {
            attachInterface(this, "com.garvivan.services.rcs.contact.IRcsContact");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user transaction codes carry the token. enforceInterface throws
            // SecurityException when a parcel was written for a different descriptor.
            if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
                data.enforceInterface("com.garvivan.services.rcs.contact.IRcsContact");
            }
            switch (code) {
                case TRANSACTION_getContactId: {
                    ContactId _result = getContactId();
                    reply.writeNoException();
                    // ContactId.writeToParcel ignores the PARCELABLE_WRITE_RETURN_VALUE flag. A
                    // null id goes out as the null marker and the Proxy returns null.
                    reply.writeTypedObject(_result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getDisplayName: {
                    String _result = getDisplayName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getCapabilities: {
                	ICapabilities _result = getCapabilities();
                    reply.writeNoException();
                    // Writes the capabilities object's binder, or a null binder when the result is
                    // null, so the client can keep querying it remotely.
                    reply.writeStrongInterface(_result);
                    return true;
                }
                case TRANSACTION_isOnline: {
                    boolean _result = isOnline();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isBlocked: {
                    boolean _result = isBlocked();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_getBlockingTimestamp: {
                    long _result = getBlockingTimestamp();
                    reply.writeNoException();
                    // Written as a full 64-bit long and read with readLong, so no value is
                    // narrowed on the way.
                    reply.writeLong(_result);
                    return true;
                }
            }
            // Unmatched codes go to Binder.onTransact, which deals with framework-defined codes
            // and reports the others as not handled.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side of the binder; the interface methods declare no
         * RemoteException, so remote failures are rethrown unchecked.
         */
        static final class Proxy implements IRcsContact {

            private IBinder mRemote;

            /**
             * Constructor
             * 
             * @param remote
             */
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * Return proxy
             * 
             * @return IBinder
             */
            public IBinder asBinder() {
                return mRemote;
            }

            public ContactId getContactId() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Only the token is written, because none of these getters takes arguments;
                    // the service side reads nothing after enforceInterface.
                    data.writeInterfaceToken("com.garvivan.services.rcs.contact.IRcsContact");
                    // Flags 0 make this a blocking two-way call that returns once the reply is
                    // written.
                    mRemote.transact(TRANSACTION_getContactId, data, reply, 0);
                    reply.readException();
                    // The presence marker is read first, so a null id from the service is returned
                    // as null.
                    return reply.readTypedObject(ContactId.CREATOR);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    // The pooled parcels are recycled even if transact throws, and neither may be
                    // read after this point.
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getDisplayName() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.contact.IRcsContact");
                    mRemote.transact(TRANSACTION_getDisplayName, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public ICapabilities getCapabilities() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.contact.IRcsContact");
                    mRemote.transact(TRANSACTION_getCapabilities, data, reply, 0);
                    reply.readException();
                    // A null binder from the service makes asInterface return null, so callers can
                    // receive null capabilities.
                    return ICapabilities.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isOnline() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.contact.IRcsContact");
                    mRemote.transact(TRANSACTION_isOnline, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isBlocked() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.contact.IRcsContact");
                    mRemote.transact(TRANSACTION_isBlocked, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public long getBlockingTimestamp() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.contact.IRcsContact");
                    mRemote.transact(TRANSACTION_getBlockingTimestamp, data, reply, 0);
                    reply.readException();
                    // Must read a long because the service wrote one with writeLong; reading any
                    // other type would misread the reply.
                    return reply.readLong();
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
