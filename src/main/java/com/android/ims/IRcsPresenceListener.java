/*
 * Carries the answers of presence requests across a binder. The Stub turns each incoming
 * transaction back into a call of one of the three abstract methods, and the Proxy turns a call
 * into a transaction on the remote binder. After the interface token, a mismatch in the order of
 * values would make the receiver read the wrong fields. A capability list is flattened to a count
 * followed by a URI and an int mask per contact, and the Stub rebuilds each entry with
 * RcsContactUceCapability.fromPresence. Each Proxy call waits for the receiver's reply.
 */
package com.android.ims;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bravelin.rcsservice.uce.RcsContactUceCapability;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform's presence listener (android-all 15 no longer has it): what an RcsPresence request
 * brings back. Each contact's capabilities cross the binder as its URI and capability mask.
 */
public interface IRcsPresenceListener extends IInterface {
    /**
     * Written first into every Proxy parcel and checked by enforceInterface in onTransact; a
     * sender using another string has its call rejected before any argument is read.
     */
    String DESCRIPTOR = "com.android.ims.IRcsPresenceListener";

    void onPublishUpdated(int reasonCode, String reasonPhrase, int reasonHeaderCause, String reasonHeaderText)
            throws RemoteException;

    /**
     * Only each entry's contact URI and capability mask cross the binder, so anything else the
     * sender's objects hold is not seen by the receiver.
     */
    void onCapabilitiesReceived(int requestId, List<RcsContactUceCapability> capabilities) throws RemoteException;

    void onNotifyCapabilitiesUpdate(List<String> pidfList) throws RemoteException;

    /**
     * Server-side binder. Transaction codes 1 to 3 map one-to-one to the methods above, in their
     * order, and the proxy uses the same numbers.
     */
    public abstract static class Stub extends Binder implements IRcsPresenceListener {
        /**
         * These codes start at 1, FIRST_CALL_TRANSACTION, so each falls within the range where
         * onTransact checks the interface token.
         */
        static final int TRANSACTION_onPublishUpdated = 1;
        static final int TRANSACTION_onCapabilitiesReceived = 2;
        static final int TRANSACTION_onNotifyCapabilitiesUpdate = 3;

        public Stub() {
            // Registers this object under DESCRIPTOR, which lets asInterface in the same process
            // find it through queryLocalInterface and skip parcelling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRcsPresenceListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRcsPresenceListener) {
                return (IRcsPresenceListener) iin;
            }
            return new IRcsPresenceListener.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user transaction codes carry the token; system codes such as the descriptor
            // query reach Binder's own handling unchecked.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_onPublishUpdated: {
                    int reasonCode = data.readInt();
                    String reasonPhrase = data.readString();
                    int reasonHeaderCause = data.readInt();
                    String reasonHeaderText = data.readString();
                    this.onPublishUpdated(reasonCode, reasonPhrase, reasonHeaderCause, reasonHeaderText);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCapabilitiesReceived: {
                    int requestId = data.readInt();
                    // The count drives the loop, and each pass reads two values, a Uri and then an
                    // int: a count of 2 reads URI, mask, URI, mask. A count of zero or below gives
                    // an empty list.
                    int count = data.readInt();
                    List<RcsContactUceCapability> capabilities = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        Uri contactUri = data.readParcelable(Uri.class.getClassLoader(), Uri.class);
                        // The mask is read as an argument after the Uri above, keeping the Proxy's
                        // write order.
                        capabilities.add(RcsContactUceCapability.fromPresence(contactUri, data.readInt()));
                    }
                    this.onCapabilitiesReceived(requestId, capabilities);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onNotifyCapabilitiesUpdate: {
                    List<String> pidfList = data.createStringArrayList();
                    this.onNotifyCapabilitiesUpdate(pidfList);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder's own handling, which answers the standard codes
                    // and reports the rest as unhandled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side proxy: writes the arguments in the order the Stub reads them.
         */
        private static class Proxy implements IRcsPresenceListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onPublishUpdated(int reasonCode, String reasonPhrase, int reasonHeaderCause,
                    String reasonHeaderText) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(reasonCode);
                    data.writeString(reasonPhrase);
                    data.writeInt(reasonHeaderCause);
                    data.writeString(reasonHeaderText);
                    // Flag 0 makes a two-way call that blocks until the Stub has replied;
                    // readException then rethrows any exception the Stub wrote in its reply.
                    mRemote.transact(TRANSACTION_onPublishUpdated, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool here, also when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onCapabilitiesReceived(int requestId, List<RcsContactUceCapability> capabilities)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(requestId);
                    // The size is written before the entries so the Stub knows how many pairs to
                    // read; the list must not be null.
                    data.writeInt(capabilities.size());
                    for (RcsContactUceCapability capability : capabilities) {
                        data.writeParcelable(capability.getContactUri(), 0);
                        data.writeInt(capability.getCapabilityMask());
                    }
                    mRemote.transact(TRANSACTION_onCapabilitiesReceived, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onNotifyCapabilitiesUpdate(List<String> pidfList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null list is written as a length of -1, which createStringArrayList on the
                    // Stub turns back into null.
                    data.writeStringList(pidfList);
                    mRemote.transact(TRANSACTION_onNotifyCapabilitiesUpdate, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
