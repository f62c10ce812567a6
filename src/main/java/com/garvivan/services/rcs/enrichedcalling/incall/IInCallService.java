/*
 * Defines a Binder service that works per contact: it opens or fetches an incoming shared sketch
 * or shared map session, and rejects an invalid incoming sketch or map connection. All six calls
 * are synchronous. The proxy waits for the reply, reads back any exception, and for the four
 * getters rebuilds the returned ISharedSketch or ISharedMap binder with that type's
 * Stub.asInterface. The Stub side reads the contact with ContactId.CREATOR and calls the
 * implementation. It then writes the no-exception header and, for the getters, the result binder.
 * The session objects handed back are live Binder objects, so later calls on them reach the
 * service-side implementation.
 */
package com.garvivan.services.rcs.enrichedcalling.incall;

import android.os.IInterface;

import com.garvivan.services.rcs.contact.ContactId;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInCallService extends IInterface {
    public ISharedSketch openSharedSketchService(ContactId contact);

    public ISharedSketch getIncomingSharedSketch(ContactId contact);

    public ISharedMap openSharedMapService(ContactId contact);

    public ISharedMap getIncomingSharedMap(ContactId contact);

    public void rejectInValidIncomingSharedSketchConnection(ContactId contact);

    public void rejectInValidIncomingSharedMapConnection(ContactId contact);

    public abstract static class Stub extends Binder implements IInCallService {
        /**
         * Codes 1 to 6 fix each method's identity on the wire. Only the values must match between
         * Stub and Proxy, not their order here.
         */
        static final int TRANSACTION_getIncomingSharedMap = 4;
        static final int TRANSACTION_getIncomingSharedSketch = 2;
        static final int TRANSACTION_openSharedMapService = 3;
        static final int TRANSACTION_openSharedSketchService = 1;
        static final int TRANSACTION_rejectInValidIncomingSharedMapConnection = 6;
        static final int TRANSACTION_rejectInValidIncomingSharedSketchConnection = 5;

        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            // The descriptor registered here is the same string the proxy writes as its token and
            // onTransact enforces. If the three copies differ, calls fail with SecurityException.
            attachInterface(this, "com.garvivan.services.rcs.enrichedcalling.incall.IInCallService");
        }

        /**
         * Returns null for null, the local object when the binder is in this process, and
         * otherwise a Proxy.
         */
        public static IInCallService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.enrichedcalling.incall.IInCallService");
            if (iin == null || !(iin instanceof IInCallService)) {
                return new IInCallService.Stub.Proxy(obj);
            }
            return (IInCallService) iin;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The two sketch cases share this local, while the map cases use their own ISharedMap
            // locals because the type differs.
            ISharedSketch _result;
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // All six codes lie in the call range, so each must carry this interface token.
                data.enforceInterface("com.garvivan.services.rcs.enrichedcalling.incall.IInCallService");
            }
            switch (code) {
                case TRANSACTION_openSharedSketchService:
                    // A contact sent as null by the proxy is read back as null and handed to the
                    // implementation unchanged.
                    _result = openSharedSketchService(data.readTypedObject(ContactId.CREATOR));
                    reply.writeNoException();
                    // The header must come before the binder because the proxy calls readException
                    // before readStrongBinder. A null session is written as a null binder.
                    reply.writeStrongInterface(_result);
                    return true;
                case TRANSACTION_getIncomingSharedSketch:
                    _result = getIncomingSharedSketch(data.readTypedObject(ContactId.CREATOR));
                    reply.writeNoException();
                    reply.writeStrongInterface(_result);
                    return true;
                case TRANSACTION_openSharedMapService:
                    // This case mirrors the sketch cases, but the result is an ISharedMap binder
                    // that the proxy rebuilds with ISharedMap.Stub.asInterface.
                    ISharedMap _result2 = openSharedMapService(data.readTypedObject(ContactId.CREATOR));
                    reply.writeNoException();
                    reply.writeStrongInterface(_result2);
                    return true;
                case TRANSACTION_getIncomingSharedMap:
                    ISharedMap _result3 = getIncomingSharedMap(data.readTypedObject(ContactId.CREATOR));
                    reply.writeNoException();
                    reply.writeStrongInterface(_result3);
                    return true;
                case TRANSACTION_rejectInValidIncomingSharedSketchConnection:
                    rejectInValidIncomingSharedSketchConnection(data.readTypedObject(ContactId.CREATOR));
                    // The method returns nothing but is synchronous, so the header is still
                    // written: the proxy blocks on this reply and calls readException.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_rejectInValidIncomingSharedMapConnection:
                    rejectInValidIncomingSharedMapConnection(data.readTypedObject(ContactId.CREATOR));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        final static class Proxy
          implements IInCallService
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
            public ISharedSketch openSharedSketchService(ContactId contact) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.IInCallService");
                    data.writeTypedObject(contact, 0);
                    mRemote.transact(Stub.TRANSACTION_openSharedSketchService, data, reply, 0);
                    reply.readException();
                    // A null binder in the reply gives null, because asInterface returns null for
                    // null. Otherwise the caller gets a Proxy, or the local ISharedSketch when
                    // both sides share a process.
                    return ISharedSketch.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    // Transport failures surface as an unchecked RuntimeException whose cause is
                    // the RemoteException, because the interface methods declare no checked
                    // exceptions.
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ISharedSketch getIncomingSharedSketch(ContactId contact) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.IInCallService");
                    data.writeTypedObject(contact, 0);
                    mRemote.transact(Stub.TRANSACTION_getIncomingSharedSketch, data, reply, 0);
                    reply.readException();
                    return ISharedSketch.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ISharedMap openSharedMapService(ContactId contact) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.IInCallService");
                    data.writeTypedObject(contact, 0);
                    mRemote.transact(Stub.TRANSACTION_openSharedMapService, data, reply, 0);
                    reply.readException();
                    // The reply binder is wrapped as an ISharedMap, so session commands on it go
                    // through ISharedMap's Proxy.
                    return ISharedMap.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ISharedMap getIncomingSharedMap(ContactId contact) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.IInCallService");
                    data.writeTypedObject(contact, 0);
                    mRemote.transact(Stub.TRANSACTION_getIncomingSharedMap, data, reply, 0);
                    reply.readException();
                    return ISharedMap.Stub.asInterface(reply.readStrongBinder());
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void rejectInValidIncomingSharedSketchConnection(ContactId contact) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.IInCallService");
                    data.writeTypedObject(contact, 0);
                    // Flags 0 make the caller wait until the service has handled the reject. An
                    // exception reported in the reply is then rethrown by readException.
                    mRemote.transact(Stub.TRANSACTION_rejectInValidIncomingSharedSketchConnection, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void rejectInValidIncomingSharedMapConnection(ContactId contact) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.enrichedcalling.incall.IInCallService");
                    data.writeTypedObject(contact, 0);
                    // The map reject uses the same synchronous pattern, differing from the sketch
                    // reject only in its code.
                    mRemote.transact(Stub.TRANSACTION_rejectInValidIncomingSharedMapConnection, data, reply, 0);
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
