package com.garvivan.services.rcs.enrichedcalling.postcall;

import android.os.Binder;
import android.os.RemoteException;

import com.garvivan.services.rcs.contact.ContactId;

/**
 * Binder Stub
 *
 */
public abstract class IPostCallService$Stub extends Binder implements IPostCallService {
    /**
     * These values are the wire protocol shared with the proxy; renumbering one side alone routes
     * calls to the wrong method.
     */
    static final int TRANSACTION_getPostCall = 1;
    static final int TRANSACTION_removePostCallListener = 3;
    static final int TRANSACTION_setPostCallListener = 2;

    public IPostCallService$Stub()
    {
        attachInterface(this, "com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallService");
    }

    public static IPostCallService asInterface(android.os.IBinder obj)
    {
        if (obj == null) {
            return null;
        }
        // The descriptor must be the same string passed to attachInterface, or a local object is
        // never found and is wrapped in a proxy instead.
        android.os.IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallService");
        if (iin != null && iin instanceof IPostCallService) {
            return (IPostCallService) iin;
        }
        return new IPostCallService$Stub$Proxy(obj);
    }

    /*
     * (non-Javadoc)
     * @see android.os.Binder#onTransact(int, android.os.Parcel, android.os.Parcel, int)
     */
    @Override
    public boolean onTransact(final int code, final android.os.Parcel data,
            final android.os.Parcel reply, final int flags) throws RemoteException {
        // The token is checked only for codes from 1 to 16777215; system codes carry none and are
        // left to the superclass.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallService");
        }
        switch (code) {
            case TRANSACTION_getPostCall: {
                ContactId contact = (ContactId) data.readTypedObject(ContactId.CREATOR);
                IPostCall result = this.getPostCall(contact);
                reply.writeNoException();
                // A null result from getPostCall is written as a null binder, which the caller's
                // asInterface turns back into null.
                reply.writeStrongInterface(result);
                return true;
            }
            case TRANSACTION_setPostCallListener: {
                ContactId contact = (ContactId) data.readTypedObject(ContactId.CREATOR);
                // readStrongBinder gives null when the caller sent no listener, and asInterface
                // then returns null, so setPostCallListener can receive a null listener.
                IPostCallListener listener = IPostCallListener$Stub.asInterface(data.readStrongBinder());
                this.setPostCallListener(contact,listener);
                return true;
            }
            case TRANSACTION_removePostCallListener: {
                ContactId contact = (ContactId) data.readTypedObject(ContactId.CREATOR);
                this.removePostCallListener(contact);
                return true;
            }
            default: {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }

    // Convert a Binder interface into an IBinder object
    public android.os.IBinder asBinder()
    {
        return this;
    }
}
