/*
 * Carries capability calls between a client process and the capability service over Binder. A
 * client gets an ICapabilityService from asInterface, which returns the service object itself when
 * it lives in the same process and otherwise a Proxy. The Proxy writes each call into a Parcel and
 * sends it under a numbered transaction code. In the service process, Stub.onTransact checks the
 * interface token, reads the arguments in the Proxy's order, runs the abstract method the service
 * implements and writes the reply. Listeners travel as binders, so the service can later call back
 * into the client that registered them.
 */
package com.garvivan.services.rcs.capability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.garvivan.services.rcs.contact.ContactId;
import java.util.List;

/**
 * Capability service API: own and contacts' capabilities, capability requests, and listeners
 * for a contact (a null contact listens to every contact).
 */
public interface ICapabilityService extends IInterface {
    /**
     * The result crosses the process boundary as a binder and is turned back into an ICapabilities
     * by ICapabilities.Stub.asInterface in the Proxy, rather than being copied field by field.
     */
    ICapabilities getMyCapabilities();

    /**
     * The contact is written behind a presence marker, so a null contact travels as a 0 marker and
     * reaches the service as null rather than failing in the Proxy.
     */
    ICapabilities getContactCapabilities(ContactId contact);

    void requestContactCapabilities(ContactId contact);

    /**
     * The raw List is sent with writeTypedList and rebuilt with ContactId.CREATOR, so its elements
     * must be ContactId for the service to read them back; a null list arrives as null, and an
     * empty one as an empty ArrayList.
     */
    void requestListOfContactsCapabilities(List contacts);

    void requestAllContactsCapabilities();

    /**
     * The listener goes as a strong binder reference, which keeps the client's listener object
     * alive while the service holds it. The service receives it through
     * ICapabilitiesListener.Stub.asInterface, as a Proxy or, when both sides share a process, as
     * the object itself.
     */
    void addCapabilitiesListener(ContactId contact, ICapabilitiesListener listener);

    /**
     * asInterface builds a new Proxy each time it wraps a remote binder, so the listener given
     * here is a different Java object from the one given to addCapabilitiesListener, even for the
     * same client listener.
     */
    void removeCapabilitiesListener(ContactId contact, ICapabilitiesListener listener);

    /**
     * Service side of ICapabilityService: each code is read in the order the Proxy writes it.
     */
    public abstract static class Stub extends Binder implements ICapabilityService {
        /**
         * Names the interface on the wire: every Proxy call writes it first, onTransact checks it,
         * and attachInterface files the Stub under it, so both processes must hold the same
         * string.
         */
        private static final String DESCRIPTOR = "com.garvivan.services.rcs.capability.ICapabilityService";

        /**
         * The wire contract with clients: both sides use the same code for each method.
         */
        static final int TRANSACTION_getMyCapabilities = 1;
        static final int TRANSACTION_getContactCapabilities = 2;
        static final int TRANSACTION_requestContactCapabilities = 3;
        static final int TRANSACTION_requestListOfContactsCapabilities = 4;
        static final int TRANSACTION_requestAllContactsCapabilities = 5;
        static final int TRANSACTION_addCapabilitiesListener = 6;
        /**
         * The seven codes run from 1 to 7, all inside
         * FIRST_CALL_TRANSACTION..LAST_CALL_TRANSACTION, so each has its token checked; a number
         * changed on one side only sends calls to the wrong case.
         */
        static final int TRANSACTION_removeCapabilitiesListener = 7;

        public Stub() {
            // After this, queryLocalInterface returns this object, which lets asInterface hand
            // callers in the same process plain method calls with no parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. An object of this process is returned as is; any other
         * binder is wrapped in a proxy.
         */
        public static ICapabilityService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ICapabilityService) {
                return (ICapabilityService) iin;
            }
            return new ICapabilityService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Framework codes outside this range, such as interface queries and dumps, carry no
            // interface token and are left to super.onTransact, so the token is checked only for
            // this interface's own codes.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Reads the token the Proxy wrote first and throws SecurityException if it names
                // another interface; this also moves the read position to the first argument.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_getMyCapabilities: {
                    ICapabilities _result = this.getMyCapabilities();
                    // The no-exception header goes before the result because the Proxy calls
                    // readException before reading the result. If the implementation throws, this
                    // line is skipped and the framework writes the exception into the reply
                    // instead, which readException rethrows in the client.
                    reply.writeNoException();
                    reply.writeStrongInterface(_result);
                    return true;
                }
                case TRANSACTION_getContactCapabilities: {
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    ICapabilities _result = this.getContactCapabilities(contact);
                    reply.writeNoException();
                    reply.writeStrongInterface(_result);
                    return true;
                }
                case TRANSACTION_requestContactCapabilities: {
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    this.requestContactCapabilities(contact);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestListOfContactsCapabilities: {
                    // Reads the size first: -1 gives null, 0 gives an empty list, and 2 gives a
                    // two-element ArrayList of ContactId.
                    List contacts = data.createTypedArrayList(ContactId.CREATOR);
                    this.requestListOfContactsCapabilities(contacts);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestAllContactsCapabilities: {
                    this.requestAllContactsCapabilities();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addCapabilitiesListener: {
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    ICapabilitiesListener listener = ICapabilitiesListener.Stub.asInterface(data.readStrongBinder());
                    this.addCapabilitiesListener(contact, listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeCapabilitiesListener: {
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    ICapabilitiesListener listener = ICapabilitiesListener.Stub.asInterface(data.readStrongBinder());
                    this.removeCapabilitiesListener(contact, listener);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes this switch does not know go to Binder.onTransact, which answers
                    // framework requests and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: writes the arguments, sends the code and reads the result or the
         * exception that the service wrote.
         */
        static final class Proxy implements ICapabilityService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public ICapabilities getMyCapabilities() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous: the thread waits here until the service
                    // has written the reply.
                    mRemote.transact(Stub.TRANSACTION_getMyCapabilities, data, reply, 0);
                    reply.readException();
                    // The binder is read inside the try, so the return value is taken before the
                    // finally block recycles the reply.
                    return ICapabilities.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    // The interface declares no checked exceptions, so a transport failure, such
                    // as a service process that has died, reaches the caller as an unchecked
                    // RuntimeException with the RemoteException as its cause.
                    throw new RuntimeException(e);
                } finally {
                    // Both parcels come from the shared pool through obtain and go back here on
                    // success and on any exception; neither may be used after recycle.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ICapabilities getContactCapabilities(ContactId contact) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(contact, 0);
                    mRemote.transact(Stub.TRANSACTION_getContactCapabilities, data, reply, 0);
                    reply.readException();
                    return ICapabilities.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestContactCapabilities(ContactId contact) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(contact, 0);
                    mRemote.transact(Stub.TRANSACTION_requestContactCapabilities, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestListOfContactsCapabilities(List contacts) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(contacts);
                    mRemote.transact(Stub.TRANSACTION_requestListOfContactsCapabilities, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestAllContactsCapabilities() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_requestAllContactsCapabilities, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addCapabilitiesListener(ContactId contact, ICapabilitiesListener listener) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(contact, 0);
                    data.writeStrongInterface(listener);
                    mRemote.transact(Stub.TRANSACTION_addCapabilitiesListener, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeCapabilitiesListener(ContactId contact, ICapabilitiesListener listener) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(contact, 0);
                    data.writeStrongInterface(listener);
                    mRemote.transact(Stub.TRANSACTION_removeCapabilitiesListener, data, reply, 0);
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
