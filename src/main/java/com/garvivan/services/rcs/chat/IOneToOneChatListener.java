/*
 * Carries one-to-one chat events over Binder to a listener object. The party that raises events
 * holds a Proxy and calls it, and the listener's Stub in the receiving process decodes each call
 * and runs its own handler. All four methods send a contact with a presence marker followed by
 * method-specific fields, and each call blocks until the handler returns. Unlike the chat proxy,
 * this one declares RemoteException and lets it propagate, so a dead listener shows up as a
 * checked exception the caller must handle.
 */
package com.garvivan.services.rcs.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.garvivan.services.rcs.contact.ContactId;
import java.util.List;

/**
 * Told of one-to-one chat events: message status, composing, deleted messages.
 */
public interface IOneToOneChatListener extends IInterface {
    void onMessageStatusChanged(ContactId contact, String mimeType, String msgId, int status, int reasonCode) throws RemoteException;

    void onComposingEvent(ContactId contact, boolean status) throws RemoteException;

    void onMessagesDeleted(ContactId contact, List<String> msgIds) throws RemoteException;

    void onMessageStatusChangedExt(ContactId contact, String mimeType, String msgId, int status, int reasonCode) throws RemoteException;

    /**
     * Service side of IOneToOneChatListener: each code is read in the order the Proxy writes it.
     */
    public abstract static class Stub extends Binder implements IOneToOneChatListener {
        /**
         * Must equal the token the Proxy writes. enforceInterface in onTransact compares the two
         * and throws a SecurityException on a mismatch.
         */
        private static final String DESCRIPTOR = "com.garvivan.services.rcs.chat.IOneToOneChatListener";

        /**
         * The wire contract with clients: both sides use the same code for each method.
         */
        static final int TRANSACTION_onMessageStatusChanged = 1;
        static final int TRANSACTION_onComposingEvent = 2;
        static final int TRANSACTION_onMessagesDeleted = 3;
        /**
         * onMessageStatusChanged and onMessageStatusChangedExt take identical arguments and differ
         * only in code. Swapping codes 1 and 4 on one side would call the other handler with
         * well-formed data and no error.
         */
        static final int TRANSACTION_onMessageStatusChangedExt = 4;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface returns it, and
            // asInterface hands same-process callers the object itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. An object of this process is returned as is; any other
         * binder is wrapped in a proxy.
         */
        public static IOneToOneChatListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IOneToOneChatListener) {
                return (IOneToOneChatListener) iin;
            }
            return new IOneToOneChatListener.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only application codes carry the token. Built-in system requests outside 1 to
            // 16777215 skip the check and reach the default branch.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_onMessageStatusChanged: {
                    // Reads follow the Proxy's write order exactly: contact, mimeType, msgId,
                    // status, reasonCode. Reading the two ints before the strings, for example,
                    // would misread every field.
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    String mimeType = data.readString();
                    String msgId = data.readString();
                    int status = data.readInt();
                    int reasonCode = data.readInt();
                    this.onMessageStatusChanged(contact, mimeType, msgId, status, reasonCode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onComposingEvent: {
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    boolean status = data.readBoolean();
                    this.onComposingEvent(contact, status);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMessagesDeleted: {
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    // createStringArrayList rebuilds the list from its size-prefixed form. A null
                    // list written by the Proxy comes back as null, and an empty list as an empty
                    // one.
                    List<String> msgIds = data.createStringArrayList();
                    this.onMessagesDeleted(contact, msgIds);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMessageStatusChangedExt: {
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    String mimeType = data.readString();
                    String msgId = data.readString();
                    int status = data.readInt();
                    int reasonCode = data.readInt();
                    this.onMessageStatusChangedExt(contact, mimeType, msgId, status, reasonCode);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder.onTransact, which handles the built-in
                    // transactions and returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: writes the arguments, sends the code and reads the result or the
         * exception that the service wrote.
         */
        static final class Proxy implements IOneToOneChatListener {
            /**
             * Binder of the listener object in the receiving process; asBinder returns it so the
             * proxy can be passed on or compared by binder.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onMessageStatusChanged(ContactId contact, String mimeType, String msgId, int status, int reasonCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(contact, 0);
                    data.writeString(mimeType);
                    data.writeString(msgId);
                    data.writeInt(status);
                    data.writeInt(reasonCode);
                    // Flag 0 makes this a blocking two-way call, so the event sender waits until
                    // the listener's handler has returned.
                    mRemote.transact(Stub.TRANSACTION_onMessageStatusChanged, data, reply, 0);
                    // Rethrows an exception the listener side wrote into the reply in place of
                    // writeNoException.
                    reply.readException();
                } finally {
                    // There is no catch, so a RemoteException from transact goes straight to the
                    // caller. The finally still returns both parcels to the pool.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onComposingEvent(ContactId contact, boolean status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The contact is written with a presence marker, so a null contact can be sent
                    // and arrives as null.
                    data.writeTypedObject(contact, 0);
                    data.writeBoolean(status);
                    mRemote.transact(Stub.TRANSACTION_onComposingEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onMessagesDeleted(ContactId contact, List<String> msgIds) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(contact, 0);
                    // writeStringList writes the size and then each string, or -1 for a null list;
                    // createStringArrayList in onTransact reverses it.
                    data.writeStringList(msgIds);
                    mRemote.transact(Stub.TRANSACTION_onMessagesDeleted, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onMessageStatusChangedExt(ContactId contact, String mimeType, String msgId, int status, int reasonCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(contact, 0);
                    data.writeString(mimeType);
                    data.writeString(msgId);
                    data.writeInt(status);
                    data.writeInt(reasonCode);
                    mRemote.transact(Stub.TRANSACTION_onMessageStatusChangedExt, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
