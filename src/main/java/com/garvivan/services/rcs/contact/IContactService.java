/*
 * Lets one process call a contact service living in another through Binder. A caller passes the
 * service's IBinder to Stub.asInterface and gets either the in-process Stub or a Proxy. The Proxy
 * writes the descriptor token, the arguments and a transaction code into a Parcel, blocks for the
 * reply, then reads an exception header followed by the result. On the service side, onTransact
 * checks the token, reads the arguments in the same order, calls the subclass's method and writes
 * the header and result. getRcsContact hands back another binder, so later per-contact queries are
 * separate IRcsContact transactions.
 */
package com.garvivan.services.rcs.contact;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Contact service API
 */
public interface IContactService extends IInterface {
    /**
     * The list methods use a raw List, so the element type is not fixed here. Every element must
     * be something Parcel.writeList can write and readArrayList can rebuild with the proxy's class
     * loader.
     */
    public List getRcsContacts();
    public IRcsContact getRcsContact(ContactId contact);
	public List getRcsContactsOnline();
    public List getRcsContactsSupporting(String serviceId);
    public void blockContact(ContactId contact);
    public void unblockContact(ContactId contact);

    public static abstract class Stub extends Binder implements IContactService {

        /**
         * The codes identify methods on the wire regardless of declaration order: getRcsContacts
         * is 1, getRcsContact is 2, and so on up to 6. Proxy and Stub share these constants, so
         * renumbering one breaks any peer still using the old numbers.
         */
        static final int TRANSACTION_getRcsContact = 2;

        static final int TRANSACTION_getRcsContacts = 1;

        static final int TRANSACTION_getRcsContactsOnline = 3;

        static final int TRANSACTION_getRcsContactsSupporting = 4;

        static final int TRANSACTION_blockContact = 5;
        
        static final int TRANSACTION_unblockContact = 6;

        /**
         * Returns null for a null binder. When the binder is a Stub in this process,
         * queryLocalInterface yields that Stub and calls run directly without marshalling;
         * otherwise a Proxy sends each call as a transaction.
         */
        public static IContactService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.contact.IContactService");
            if (((iin == null) || !(iin instanceof IContactService))) {
                return new Proxy(obj);
            }
            return (IContactService) iin;
        }

        public Stub() {
            // Registers this object under the descriptor so that asInterface in the same process
            // finds it. The same string is written as the token by the Proxy and checked in
            // onTransact, so all of them must match.
            attachInterface(this, "com.garvivan.services.rcs.contact.IContactService");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Only user transaction codes carry the interface token; framework codes outside this
            // range go to super.onTransact unchecked. enforceInterface throws SecurityException if
            // the token differs, for example a parcel written for IContactUtil sent here with code
            // 1.
            if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
                data.enforceInterface("com.garvivan.services.rcs.contact.IContactService");
            }
            switch (code) {
                case TRANSACTION_getRcsContacts: {
                    List _result = getRcsContacts();
                    // The header must come before the payload, because the Proxy calls
                    // readException first and only then reads the list from the same position.
                    reply.writeNoException();
                    reply.writeList(_result);
                    return true;
                }
                case TRANSACTION_getRcsContact: {
                    // readTypedObject reads a presence marker first, so a null ContactId written
                    // by the Proxy's writeTypedObject arrives as null and is passed on unchanged.
                    ContactId _arg0 = data.readTypedObject(ContactId.CREATOR);
                    IRcsContact _result = getRcsContact(_arg0);
                    reply.writeNoException();
                    // Sends the contact's binder rather than a copy. A null result goes out as a
                    // null binder, which the Proxy turns back into null through asInterface.
                    reply.writeStrongInterface(_result);
                    return true;
                }
                case TRANSACTION_getRcsContactsOnline: {
                    List _result = getRcsContactsOnline();
                    reply.writeNoException();
                    reply.writeList(_result);
                    return true;
                }
                case TRANSACTION_getRcsContactsSupporting: {
                    String _arg0 = data.readString();
                    List _result = getRcsContactsSupporting(_arg0);
                    reply.writeNoException();
                    reply.writeList(_result);
                    return true;
                }
                case TRANSACTION_blockContact: {
                	ContactId _arg0 = data.readTypedObject(ContactId.CREATOR);
                    blockContact(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unblockContact: {
                	ContactId _arg0 = data.readTypedObject(ContactId.CREATOR);
                    unblockContact(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not matched above go to Binder.onTransact, which handles framework-defined
            // codes and reports the rest as not handled.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side of the binder; the interface methods declare no
         * RemoteException, so remote failures are rethrown unchecked.
         */
        static final class Proxy implements IContactService {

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

            public List getRcsContacts() {
                // Both parcels come from a shared pool and are handed back in the finally block
                // even when transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.contact.IContactService");
                    // Flags 0 make this a two-way call: the thread blocks until the service has
                    // written the reply.
                    mRemote.transact(TRANSACTION_getRcsContacts, data, reply, 0);
                    reply.readException();
                    // Parcelable elements are rebuilt with this class's loader, so their classes
                    // must be loadable from it. A null list written by the service comes back as
                    // null.
                    return reply.readArrayList(getClass().getClassLoader());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IRcsContact getRcsContact(ContactId contact) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.contact.IContactService");
                    // Uses the marker format that readTypedObject expects in onTransact. The flags
                    // 0 reach ContactId.writeToParcel, which ignores them.
                    data.writeTypedObject(contact, 0);
                    mRemote.transact(TRANSACTION_getRcsContact, data, reply, 0);
                    reply.readException();
                    // The binder is wrapped through IRcsContact.Stub.asInterface, so each later
                    // call on the contact is its own transaction unless that object lives in this
                    // process.
                    return IRcsContact.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public List getRcsContactsOnline() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.contact.IContactService");
                    mRemote.transact(TRANSACTION_getRcsContactsOnline, data, reply, 0);
                    reply.readException();
                    return reply.readArrayList(getClass().getClassLoader());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public List getRcsContactsSupporting(String serviceId) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.contact.IContactService");
                    data.writeString(serviceId);
                    mRemote.transact(TRANSACTION_getRcsContactsSupporting, data, reply, 0);
                    reply.readException();
                    return reply.readArrayList(getClass().getClassLoader());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void blockContact(ContactId contact) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.contact.IContactService");
                    data.writeTypedObject(contact, 0);
                    mRemote.transact(TRANSACTION_blockContact, data, reply, 0);
                    // No payload follows the header for block and unblock. readException is still
                    // required so that a failure recorded in the reply is thrown here.
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unblockContact(ContactId contact) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.contact.IContactService");
                    data.writeTypedObject(contact, 0);
                    mRemote.transact(TRANSACTION_unblockContact, data, reply, 0);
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
