/*
 * Carries six contact-utility calls between processes: validating and formatting a number string,
 * reading two country-related strings and a flag, and mapping one Uri to another. A caller wraps
 * the service binder with Stub.asInterface and gets either the in-process Stub or a Proxy. The
 * Proxy sends the descriptor token, any argument and a transaction code, then reads the exception
 * header and one result. onTransact mirrors that order on the service side before calling the
 * subclass. ContactId and Uri values travel as typed objects, so null passes through in both
 * directions.
 */
package com.garvivan.services.rcs.contact;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Contact utility API
 */
public interface IContactUtil extends IInterface {
    public boolean isValidContact(String number);
    public ContactId formatContact(String number);
    public String getMyCountryCode();
    public String getMyCountryAreaCode();
    public boolean isMyCountryCodeDefined();
    public Uri getVCard(Uri uri);

    public static abstract class Stub extends Binder implements IContactUtil {
    	
        /**
         * The codes follow the method order above and are the wire identity of each call. They
         * must stay equal on the Proxy and Stub sides, since a shifted number makes the service
         * run a different method.
         */
        static final int TRANSACTION_isValidContact = 1;
        static final int TRANSACTION_formatContact = 2;
        static final int TRANSACTION_getMyCountryCode = 3;
        static final int TRANSACTION_getMyCountryAreaCode = 4;
        static final int TRANSACTION_isMyCountryCodeDefined = 5;
        static final int TRANSACTION_getVCard = 6;

        /**
         * A null binder gives null. A same-process Stub is returned directly, so calls skip
         * marshalling; any other binder is wrapped in a Proxy.
         */
        public static IContactUtil asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.contact.IContactUtil");
            if (((iin == null) || !(iin instanceof IContactUtil))) {
                return new Proxy(obj);
            }
            return (IContactUtil) iin;
        }

        public Stub() {
            // The descriptor must match the string used in asInterface, enforceInterface and every
            // Proxy token. A mismatch makes queryLocalInterface miss and onTransact reject calls.
            attachInterface(this, "com.garvivan.services.rcs.contact.IContactUtil");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token is checked only for user transaction codes. All six codes here fall in
            // that range, because FIRST_CALL_TRANSACTION is 1.
            if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
                data.enforceInterface("com.garvivan.services.rcs.contact.IContactUtil");
            }
            switch (code) {
                case TRANSACTION_isValidContact: {
                    String _arg0 = data.readString();
                    boolean _result = isValidContact(_arg0);
                    reply.writeNoException();
                    // The reply holds the header and then one boolean, matching the Proxy's
                    // readException followed by readBoolean.
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_formatContact: {
                    String _arg0 = data.readString();
                    ContactId _result = formatContact(_arg0);
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE is passed to ContactId.writeToParcel, which
                    // ignores flags, so the bytes equal those of a flags-0 write. A null result
                    // goes out as the null marker.
                    reply.writeTypedObject(_result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getMyCountryCode: {
                    String _result = getMyCountryCode();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getMyCountryAreaCode: {
                    String _result = getMyCountryAreaCode();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isMyCountryCodeDefined: {
                    boolean _result = isMyCountryCodeDefined();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_getVCard: {
                    // The Uri is rebuilt through its own CREATOR. A null Uri sent by the caller is
                    // read back as null because of the typed-object marker.
                    Uri _arg0 = data.readTypedObject(Uri.CREATOR);
                    Uri _result = getVCard(_arg0);
                    reply.writeNoException();
                    reply.writeTypedObject(_result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
            }
            // Unmatched codes fall to Binder.onTransact, which handles framework codes and reports
            // the others as not handled.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side of the binder; the interface methods declare no
         * RemoteException, so remote failures are rethrown unchecked.
         */
        static final class Proxy implements IContactUtil {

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

            public boolean isValidContact(String number) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.contact.IContactUtil");
                    // A null number is written as a null string, so it reaches isValidContact on
                    // the service side as null rather than failing here.
                    data.writeString(number);
                    // Flags 0 make the call synchronous: this thread waits for the service's reply
                    // before reading it.
                    mRemote.transact(TRANSACTION_isValidContact, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public ContactId formatContact(String number) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.contact.IContactUtil");
                    data.writeString(number);
                    mRemote.transact(TRANSACTION_formatContact, data, reply, 0);
                    reply.readException();
                    // A null written by the service yields null here; otherwise a new ContactId is
                    // built from the string the service wrote.
                    return reply.readTypedObject(ContactId.CREATOR);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getMyCountryCode() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.contact.IContactUtil");
                    mRemote.transact(TRANSACTION_getMyCountryCode, data, reply, 0);
                    reply.readException();
                    // A null string written by the service is read back as null.
                    return reply.readString();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getMyCountryAreaCode() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.contact.IContactUtil");
                    mRemote.transact(TRANSACTION_getMyCountryAreaCode, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isMyCountryCodeDefined() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.contact.IContactUtil");
                    mRemote.transact(TRANSACTION_isMyCountryCodeDefined, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Uri getVCard(Uri uri) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.contact.IContactUtil");
                    // Written with flags 0 in the marker format that readTypedObject(Uri.CREATOR)
                    // expects in onTransact.
                    data.writeTypedObject(uri, 0);
                    mRemote.transact(TRANSACTION_getVCard, data, reply, 0);
                    reply.readException();
                    return reply.readTypedObject(Uri.CREATOR);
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
