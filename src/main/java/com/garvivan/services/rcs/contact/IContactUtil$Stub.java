/*
 * Dispatches Binder transactions for the contact utility interface to abstract methods that a
 * subclass implements. The same descriptor string ties together the constructor, asInterface and
 * the token check in onTransact, so all three must stay equal. Each call reads its single
 * argument, if any, from the data parcel. It then writes an empty exception header followed by the
 * result.
 */
package com.garvivan.services.rcs.contact;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A local implementation of the {@link IContactUtil} interface,
 * which receives Binder calls and dispatches them to this object.
 */
public abstract class IContactUtil$Stub extends Binder implements IContactUtil {

    /**
     * These numbers form the wire protocol shared with callers: isValidContact is 1 and getVCard
     * is 6. Adding a method at the end keeps the existing codes valid.
     */
    static final int TRANSACTION_isValidContact = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_formatContact = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_getMyCountryCode = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_getMyCountryAreaCode = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_isMyCountryCodeDefined = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_getVCard = IBinder.FIRST_CALL_TRANSACTION + 5;

    /**
     * Constructor for the IContactUtil implementation.
     */
    public IContactUtil$Stub() {
        // After this, queryLocalInterface on this binder returns the object itself.
        this.attachInterface(this, "com.garvivan.services.rcs.contact.IContactUtil");
    }

    /**
     * Retrieves an instance of an {@link IContactUtil},
     * given an object implementing {@link IBinder}.
     *
     * @param binder The binder object.
     * @return An IContactUtil instance.
     */
    public static IContactUtil asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }

        // A null or foreign result from queryLocalInterface means the binder is remote, so calls
        // must go through the proxy.
        IInterface iInterface = binder.queryLocalInterface("com.garvivan.services.rcs.contact.IContactUtil");
        if ((iInterface != null) && (iInterface instanceof IContactUtil)) {
            return (IContactUtil) iInterface;
        }

        return new IContactUtil$Stub$Proxy(binder);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Calls with codes in the user range must begin with this interface's token, or
        // enforceInterface throws SecurityException.
        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.garvivan.services.rcs.contact.IContactUtil");
        }
        
        // Descriptor queries get the bare name with no exception header, since they fall outside
        // the checked range.
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("com.garvivan.services.rcs.contact.IContactUtil");
            return true;
        }
        
        switch (code) {
            case TRANSACTION_isValidContact: {
                String phoneNumber = data.readString();
                boolean result = this.isValidContact(phoneNumber);
                reply.writeNoException();
                reply.writeBoolean(result);
                return true;
            }
                
            case TRANSACTION_formatContact: {
                String phoneNumber = data.readString();
                // The phone number is passed through as read, possibly null.
                ContactId result = this.formatContact(phoneNumber);
                reply.writeNoException();
                // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, and writeTypedObject writes
                // a null marker when no ContactId is returned.
                reply.writeTypedObject(result, 1);
                return true;
            }
                
            case TRANSACTION_getMyCountryCode: {
                String result = this.getMyCountryCode();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
                
            case TRANSACTION_getMyCountryAreaCode: {
                String result = this.getMyCountryAreaCode();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
                
            case TRANSACTION_isMyCountryCodeDefined: {
                boolean result = this.isMyCountryCodeDefined();
                reply.writeNoException();
                reply.writeBoolean(result);
                return true;
            }
                
            case TRANSACTION_getVCard: {
                // A null marker from the caller reaches getVCard as a null Uri.
                Uri contactUri = data.readTypedObject(Uri.CREATOR);
                Uri result = this.getVCard(contactUri);
                reply.writeNoException();
                reply.writeTypedObject(result, 1);
                return true;
            }
        }
        // Unknown codes fall back to Binder, which returns false for codes it does not handle.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder asBinder() {
        // The stub serves as its own binder.
        return this;
    }
}
