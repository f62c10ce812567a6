/*
 * Carries group chat event callbacks across a process boundary through Android Binder. A holder of
 * an IBinder gets an IGroupChatListener from Stub.asInterface. In the same process that is the
 * Stub itself; otherwise it is a Proxy that writes each call's arguments into a Parcel, headed by
 * the interface descriptor, and sends them with a transaction code. On the receiving side
 * Stub.onTransact checks the descriptor, reads the arguments back in exactly the order the Proxy
 * wrote them, and calls the abstract method the listener implements. The read order in onTransact,
 * the write order in each Proxy method and the transaction codes must stay in lockstep, or values
 * land in the wrong parameters.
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
 * Told of group chat events: message status and delivery, composing, participants, state and
 * deletions.
 */
public interface IGroupChatListener extends IInterface {
    void onMessageStatusChanged(String chatId, String mimeType, String msgId, int status, int reasonCode) throws RemoteException;

    void onComposingEvent(String chatId, ContactId contact, boolean status) throws RemoteException;

    void onMessageGroupDeliveryInfoChanged(String chatId, ContactId contact, String mimeType, String msgId, int status, int reasonCode) throws RemoteException;

    void onParticipantStatusChanged(String chatId, ContactId contact, int status) throws RemoteException;

    /**
     * The ids arrive as one batch in a single call; a list the sender passed as null arrives as
     * null, not as an empty list.
     */
    void onDeleted(List<String> chatIds) throws RemoteException;

    void onMessagesDeleted(String chatId, List<String> msgIds) throws RemoteException;

    void onStateChangedExt(String chatId, int state, int reasonCode) throws RemoteException;

    void onMessageStatusChangedExt(String chatId, String mimeType, String msgId, int status, int reasonCode) throws RemoteException;

    /**
     * Service side of IGroupChatListener: each code is read in the order the Proxy writes it.
     */
    public abstract static class Stub extends Binder implements IGroupChatListener {
        /**
         * Every Proxy call writes this as the first token of its Parcel, and enforceInterface
         * checks it. It is also the key for queryLocalInterface, so changing it on one side breaks
         * both the check and the same-process lookup.
         */
        private static final String DESCRIPTOR = "com.garvivan.services.rcs.chat.IGroupChatListener";

        /**
         * The wire contract with clients: both sides use the same code for each method.
         */
        static final int TRANSACTION_onMessageStatusChanged = 1;
        /**
         * The codes run in sequence from 1, which equals IBinder.FIRST_CALL_TRANSACTION, so each
         * one falls in the range where onTransact enforces the descriptor; a new method takes the
         * next free number on both sides.
         */
        static final int TRANSACTION_onComposingEvent = 2;
        static final int TRANSACTION_onMessageGroupDeliveryInfoChanged = 3;
        static final int TRANSACTION_onParticipantStatusChanged = 4;
        static final int TRANSACTION_onDeleted = 5;
        static final int TRANSACTION_onMessagesDeleted = 6;
        static final int TRANSACTION_onStateChangedExt = 7;
        static final int TRANSACTION_onMessageStatusChangedExt = 8;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface returns the
            // object itself, which lets asInterface skip marshalling for callers in the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. An object of this process is returned as is; any other
         * binder is wrapped in a proxy.
         */
        public static IGroupChatListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object registered under this descriptor but not implementing the interface
            // fails the instanceof test and gets wrapped in a Proxy instead of being cast.
            if (iin != null && iin instanceof IGroupChatListener) {
                return (IGroupChatListener) iin;
            }
            return new IGroupChatListener.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so it returns itself, while the Proxy returns the
            // remote binder it wraps.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only application call codes get the descriptor check; system codes such as the
            // interface query fall outside the range and reach super.onTransact without it. A
            // token mismatch makes enforceInterface throw rather than read misaligned arguments.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_onMessageStatusChanged: {
                    String chatId = data.readString();
                    String mimeType = data.readString();
                    String msgId = data.readString();
                    int status = data.readInt();
                    int reasonCode = data.readInt();
                    this.onMessageStatusChanged(chatId, mimeType, msgId, status, reasonCode);
                    // The reply gets the no-exception marker only after the listener method has
                    // returned without throwing; the Proxy's readException consumes this marker.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onComposingEvent: {
                    String chatId = data.readString();
                    // readTypedObject reads a presence flag first, so a null ContactId sent by the
                    // Proxy comes back as null, and the listener must accept a null contact.
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    boolean status = data.readBoolean();
                    this.onComposingEvent(chatId, contact, status);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMessageGroupDeliveryInfoChanged: {
                    String chatId = data.readString();
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    String mimeType = data.readString();
                    String msgId = data.readString();
                    int status = data.readInt();
                    int reasonCode = data.readInt();
                    this.onMessageGroupDeliveryInfoChanged(chatId, contact, mimeType, msgId, status, reasonCode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onParticipantStatusChanged: {
                    String chatId = data.readString();
                    ContactId contact = data.readTypedObject(ContactId.CREATOR);
                    int status = data.readInt();
                    this.onParticipantStatusChanged(chatId, contact, status);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDeleted: {
                    // createStringArrayList gives null when the sender wrote a null list and an
                    // empty list for an empty one, so onDeleted sees both cases.
                    List<String> chatIds = data.createStringArrayList();
                    this.onDeleted(chatIds);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMessagesDeleted: {
                    String chatId = data.readString();
                    List<String> msgIds = data.createStringArrayList();
                    this.onMessagesDeleted(chatId, msgIds);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStateChangedExt: {
                    String chatId = data.readString();
                    int state = data.readInt();
                    int reasonCode = data.readInt();
                    this.onStateChangedExt(chatId, state, reasonCode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMessageStatusChangedExt: {
                    String chatId = data.readString();
                    String mimeType = data.readString();
                    String msgId = data.readString();
                    int status = data.readInt();
                    int reasonCode = data.readInt();
                    this.onMessageStatusChangedExt(chatId, mimeType, msgId, status, reasonCode);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes outside the eight cases go to Binder's default handling, which answers
                    // the system codes and returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: writes the arguments, sends the code and reads the result or the
         * exception that the service wrote.
         */
        static final class Proxy implements IGroupChatListener {
            /**
             * The other process's binder; every call goes through its transact, and asBinder hands
             * it out unchanged.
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
            public void onMessageStatusChanged(String chatId, String mimeType, String msgId, int status, int reasonCode) throws RemoteException {
                // Both parcels come from the shared pool and are handed back in the finally block,
                // even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token has to come first, because onTransact's enforceInterface reads it
                    // before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(chatId);
                    data.writeString(mimeType);
                    data.writeString(msgId);
                    data.writeInt(status);
                    data.writeInt(reasonCode);
                    // Flags 0 make the call two-way and blocking: this thread waits until the
                    // listener method has returned in the other process. A dead remote shows up as
                    // a RemoteException.
                    mRemote.transact(Stub.TRANSACTION_onMessageStatusChanged, data, reply, 0);
                    // If the service side wrote an exception into the reply, it is rethrown here;
                    // otherwise this just consumes the no-exception marker written in onTransact.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onComposingEvent(String chatId, ContactId contact, boolean status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(chatId);
                    // writeTypedObject puts a presence marker before the object, matching
                    // readTypedObject on the service side; the 0 passes no extra write flags to
                    // ContactId.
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
            public void onMessageGroupDeliveryInfoChanged(String chatId, ContactId contact, String mimeType, String msgId, int status, int reasonCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(chatId);
                    // The contact goes second, between chatId and mimeType, because that is the
                    // position onTransact reads it from.
                    data.writeTypedObject(contact, 0);
                    data.writeString(mimeType);
                    data.writeString(msgId);
                    data.writeInt(status);
                    data.writeInt(reasonCode);
                    mRemote.transact(Stub.TRANSACTION_onMessageGroupDeliveryInfoChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onParticipantStatusChanged(String chatId, ContactId contact, int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(chatId);
                    data.writeTypedObject(contact, 0);
                    data.writeInt(status);
                    mRemote.transact(Stub.TRANSACTION_onParticipantStatusChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeleted(List<String> chatIds) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null list is written with a length of -1 and an empty one with 0, and
                    // createStringArrayList turns these back into null and an empty list.
                    data.writeStringList(chatIds);
                    mRemote.transact(Stub.TRANSACTION_onDeleted, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onMessagesDeleted(String chatId, List<String> msgIds) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(chatId);
                    data.writeStringList(msgIds);
                    mRemote.transact(Stub.TRANSACTION_onMessagesDeleted, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStateChangedExt(String chatId, int state, int reasonCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(chatId);
                    // state and reasonCode are both plain ints, so swapping their order here or in
                    // onTransact still compiles but silently exchanges them; state 2 with reason 5
                    // would then arrive as state 5 with reason 2.
                    data.writeInt(state);
                    data.writeInt(reasonCode);
                    mRemote.transact(Stub.TRANSACTION_onStateChangedExt, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onMessageStatusChangedExt(String chatId, String mimeType, String msgId, int status, int reasonCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(chatId);
                    data.writeString(mimeType);
                    data.writeString(msgId);
                    data.writeInt(status);
                    data.writeInt(reasonCode);
                    // This call sends the same five arguments in the same order as
                    // onMessageStatusChanged and differs only in using code 8, so the receiver
                    // tells the two apart only by which method onTransact invokes.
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
