/*
 * Turns incoming Binder transactions for the contact service into calls on abstract methods that a
 * subclass supplies. Callers get an interface object through asInterface, which returns this
 * object when it lives in the same process and a proxy around the binder otherwise. Each
 * transaction code picks one method, whose arguments are read in the order the caller wrote them.
 */
package com.garvivan.services.rcs.contact;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * A local implementation of the {@link IContactService} interface,
 * which receives Binder calls and dispatches them to this object.
 */
public abstract class IContactService$Stub extends Binder implements IContactService {

    /**
     * Codes run on from FIRST_CALL_TRANSACTION, so getRcsContacts is 1 and unblockContact is 6.
     * Callers send these same numbers, so reordering them changes which method a remote call
     * reaches.
     */
    static final int TRANSACTION_getRcsContacts = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_getRcsContact = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_getRcsContactsOnline = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_getRcsContactsSupporting = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_blockContact = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_unblockContact = IBinder.FIRST_CALL_TRANSACTION + 5;

    /**
     * Constructor for the IContactService implementation.
     */
    public IContactService$Stub() {
        // Registering under the descriptor lets queryLocalInterface in asInterface hand back this
        // object to callers in the same process.
        this.attachInterface(this, "com.garvivan.services.rcs.contact.IContactService");
    }

    /**
     * Retrieves an instance of an {@link IContactService},
     * given an object implementing {@link IBinder}.
     *
     * @param binder The binder object.
     * @return An IContactService instance.
     */
    public static IContactService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }

        // A matching local interface means no parceling is needed; any other binder gets wrapped
        // in a proxy.
        IInterface iInterface = binder.queryLocalInterface("com.garvivan.services.rcs.contact.IContactService");
        if ((iInterface != null) && (iInterface instanceof IContactService)) {
            return (IContactService) iInterface;
        }

        return new IContactService$Stub$Proxy(binder);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Only ordinary call codes carry the interface token, which enforceInterface checks
        // against the descriptor, throwing SecurityException on a mismatch.
        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.garvivan.services.rcs.contact.IContactService");
        }
        
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("com.garvivan.services.rcs.contact.IContactService");
            return true;
        }
        
        switch (code) {
            case TRANSACTION_getRcsContacts: {
                List result = this.getRcsContacts();
                // The empty exception header comes before the result because the caller reads it
                // first.
                reply.writeNoException();
                reply.writeList(result);
                return true;
            }
                
            case TRANSACTION_getRcsContact: {
                // readTypedObject yields null when the caller wrote a null marker, so
                // implementations can receive a null contact.
                ContactId contact = (ContactId) data.readTypedObject(ContactId.CREATOR);
                IRcsContact result = this.getRcsContact(contact);
                reply.writeNoException();
                // The reply carries the contact's binder, or a null binder if the result is null.
                reply.writeStrongInterface(result);
                return true;
            }
                
            case TRANSACTION_getRcsContactsOnline: {
                List result = this.getRcsContactsOnline();
                reply.writeNoException();
                reply.writeList(result);
                return true;
            }
                
            case TRANSACTION_getRcsContactsSupporting: {
                String serviceId = data.readString();
                List result = this.getRcsContactsSupporting(serviceId);
                reply.writeNoException();
                reply.writeList(result);
                return true;
            }
                
            case TRANSACTION_blockContact: {
                ContactId contact = (ContactId) data.readTypedObject(ContactId.CREATOR);
                this.blockContact(contact);
                reply.writeNoException();
                return true;
            }
                
            case TRANSACTION_unblockContact: {
                ContactId contact = (ContactId) data.readTypedObject(ContactId.CREATOR);
                this.unblockContact(contact);
                reply.writeNoException();
                return true;
            }
        }
        // Unlisted codes go to Binder, which handles its own system codes and returns false
        // otherwise.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder asBinder() {
        return this;
    }
}
