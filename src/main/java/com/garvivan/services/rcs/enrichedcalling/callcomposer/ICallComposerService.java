/*
 * Defines a Binder service that hands out a call composer object for a contact and registers or
 * removes a call composer listener for that contact. The returned ICallComposer and the listener
 * travel as binders. writeStrongInterface puts them in the parcel, and the receiving side rebuilds
 * each with the matching Stub.asInterface, so each end gets either the local object or a Proxy.
 * Only getCallComposer is synchronous. Setting and removing a listener are one-way, so the caller
 * learns nothing about whether either took effect.
 */
package com.garvivan.services.rcs.enrichedcalling.callcomposer;

import android.os.IInterface;

import com.garvivan.services.rcs.contact.ContactId;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallComposerService extends IInterface {
    public ICallComposer getCallComposer(ContactId contact);

    public void setCallComposerListener(ContactId contact, ICallComposerListener listener);

    public void removeCallComposerListener(ContactId contact);

    public abstract static class Stub extends Binder implements ICallComposerService {
        /**
         * The proxy and onTransact must agree on these values. Declaration order does not matter,
         * only the numbers do.
         */
        static final int TRANSACTION_getCallComposer = 1;
        static final int TRANSACTION_removeCallComposerListener = 3;
        static final int TRANSACTION_setCallComposerListener = 2;

        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, "com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerService");
        }

        public static ICallComposerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerService");
            if (iin == null || !(iin instanceof ICallComposerService)) {
                return new ICallComposerService.Stub.Proxy(obj);
            }
            return (ICallComposerService) iin;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerService");
            }
            switch (code) {
                case TRANSACTION_getCallComposer:
                    // A contact sent as null by the proxy's writeTypedObject is read back as null
                    // and passed on unchanged.
                    ICallComposer _result = getCallComposer(data.readTypedObject(ContactId.CREATOR));
                    reply.writeNoException();
                    // writeNoException must come first because the proxy calls readException
                    // before readStrongBinder. A null ICallComposer is sent as a null binder.
                    reply.writeStrongInterface(_result);
                    return true;
                case TRANSACTION_setCallComposerListener:
                    // The listener binder is wrapped before the call, so the implementation gets
                    // an ICallComposerListener it can call across processes. It gets null if the
                    // proxy sent null.
                    setCallComposerListener(data.readTypedObject(ContactId.CREATOR), ICallComposerListener.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_removeCallComposerListener:
                    removeCallComposerListener(data.readTypedObject(ContactId.CREATOR));
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        final static class Proxy
          implements ICallComposerService
        {

            Proxy(IBinder iBinder)
            {
                mRemote = iBinder;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            private IBinder mRemote;

            @Override
            public ICallComposer getCallComposer(ContactId contact) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerService");
                    data.writeTypedObject(contact, 0);
                    mRemote.transact(Stub.TRANSACTION_getCallComposer, data, reply, 0);
                    reply.readException();
                    // The object returned is not a copy. When the service is in another process,
                    // calls on it travel back over Binder to the object the service returned.
                    // asInterface maps a null binder to null.
                    return ICallComposer.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCallComposerListener(ContactId contact, ICallComposerListener listener) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerService");
                    data.writeTypedObject(contact, 0);
                    // writeStrongInterface sends the listener's binder so the service can call
                    // back into this process.
                    data.writeStrongInterface(listener);
                    // One-way: transact returns without waiting, so an exception thrown by the
                    // service's setCallComposerListener never reaches this caller.
                    mRemote.transact(Stub.TRANSACTION_setCallComposerListener, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeCallComposerListener(ContactId contact) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerService");
                    data.writeTypedObject(contact, 0);
                    // Only the contact identifies which listener to drop, and it is parcelled
                    // exactly as in setCallComposerListener.
                    mRemote.transact(Stub.TRANSACTION_removeCallComposerListener, data, null, IBinder.FLAG_ONEWAY);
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
