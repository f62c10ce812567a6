/*
 * Entry API for post-call: a client asks for the IPostCall of a contact, and sets or removes the
 * listener for that contact's post-calls. Each method crosses processes through the Proxy and the
 * Stub. The Proxy writes the token and the ContactId, plus the listener's binder for
 * setPostCallListener, and onTransact reads them back in the same order before calling the service
 * method. getPostCall sends a binder back in the reply, and the Proxy turns it into an IPostCall
 * with IPostCall.Stub.asInterface. The Proxy rethrows a RemoteException as a RuntimeException.
 */
package com.garvivan.services.rcs.enrichedcalling.postcall;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.garvivan.services.rcs.contact.ContactId;

/**
 * Post-call service API: the post-call to a contact, and the listener of that contact's post-calls.
 */
public interface IPostCallService extends android.os.IInterface {
    IPostCall getPostCall(ContactId contact);

    void setPostCallListener(ContactId contact, IPostCallListener listener);

    void removePostCallListener(ContactId contact);

    /**
     * Binder Stub
     *
     */
    public abstract static class Stub extends Binder implements IPostCallService {
        /**
         * The codes 1 to 3 must match the Proxy. They are listed out of numeric order, but each
         * value is fixed.
         */
        static final int TRANSACTION_getPostCall = 1;
        static final int TRANSACTION_removePostCallListener = 3;
        static final int TRANSACTION_setPostCallListener = 2;

        public Stub()
        {
            // queryLocalInterface in asInterface finds this object under this descriptor, so
            // callers in the same process skip the Proxy.
            attachInterface(this, "com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallService");
        }

        public static IPostCallService asInterface(android.os.IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallService");
            if (iin != null && iin instanceof IPostCallService) {
                return (IPostCallService) iin;
            }
            return new IPostCallService.Stub.Proxy(obj);
        }

        /*
         * (non-Javadoc)
         * @see android.os.Binder#onTransact(int, android.os.Parcel, android.os.Parcel, int)
         */
        @Override
        public boolean onTransact(final int code, final android.os.Parcel data,
                final android.os.Parcel reply, final int flags) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // Only user-range codes carry the token, and a mismatch throws SecurityException.
                data.enforceInterface("com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallService");
            }
            switch (code) {
                case TRANSACTION_getPostCall: {
                    // The ContactId is sent as a typed object, so a null contact arrives as null.
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    IPostCall result = this.getPostCall(contact);
                    // The exception header must come before the result, because the Proxy calls
                    // readException first and then reads the binder.
                    reply.writeNoException();
                    // Sends the binder of the returned IPostCall. A null result is written as a
                    // null binder, which the client turns back into null.
                    reply.writeStrongInterface(result);
                    return true;
                }
                case TRANSACTION_setPostCallListener: {
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    // The client's listener arrives as a binder. asInterface wraps it in an
                    // IPostCallListener proxy so the service can call back into the client
                    // process, or it returns the object itself if the listener lives in this
                    // process.
                    IPostCallListener listener = IPostCallListener.Stub.asInterface(data.readStrongBinder());
                    this.setPostCallListener(contact,listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removePostCallListener: {
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    // Only the contact is read for removal, and the reply holds just the exception
                    // header.
                    this.removePostCallListener(contact);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Any other code, including Binder's own, goes to the base class.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        // Convert a Binder interface into an IBinder object
        public android.os.IBinder asBinder()
        {
            return this;
        }

        static class Proxy implements IPostCallService {

            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public IPostCall getPostCall(ContactId contact) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallService");
                    // Must be written after the token, in the same order onTransact reads them.
                    data.writeTypedObject(contact, 0);
                    this.mRemote.transact(TRANSACTION_getPostCall, data, reply, 0);
                    reply.readException();
                    // A null binder gives a null IPostCall. A binder of this process gives back
                    // the Stub itself, and any other binder gives a Proxy.
                    return IPostCall.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    // The failure reaches the caller unchecked, and the finally block still
                    // recycles both parcels.
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // The reply of the two listener calls carries only the exception status, which is read here.
            public void setPostCallListener(ContactId contact, IPostCallListener listener) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallService");
                    data.writeTypedObject(contact, 0);
                    // Sends the listener's binder, so the local Stub becomes the object the
                    // service calls back through. A null listener is written as a null binder.
                    data.writeStrongInterface(listener);
                    this.mRemote.transact(TRANSACTION_setPostCallListener, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void removePostCallListener(ContactId contact) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallService");
                    data.writeTypedObject(contact, 0);
                    // Only the token and the contact are written before the call.
                    this.mRemote.transact(TRANSACTION_removePostCallListener, data, reply, 0);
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
