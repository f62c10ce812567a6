package com.garvivan.services.rcs.filetransfer;

import android.os.IInterface;
import android.os.RemoteException;

import com.garvivan.services.rcs.contact.ContactId;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

/**
 * Group file transfer event listener
 */
public interface IGroupFileTransferListener extends IInterface {
    /**
     * File transfer state changed
     * 
     * @param chatId ChatId
     * @param transferId Transfer ID
     * @param state File transfer state
     * @param reasonCode Reason code
     * @throws RemoteException
     */
    void onStateChanged(String chatId, String transferId, int state, int reasonCode)
            throws RemoteException;

    /**
     * File transfer delivery info changed
     * 
     * @param chatId ChatId
     * @param transferId Transfer ID
     * @param contact Contact ID
     * @param status Delivery status
     * @param reasonCode Reason code
     * @throws RemoteException
     */
    void onDeliveryInfoChanged(String chatId, String transferId, ContactId contact, int status,
            int reasonCode) throws RemoteException;

    /**
     * File transfer progress updated
     * 
     * @param chatId Chat ID
     * @param transferId Transfer ID
     * @param currentSize Data size transfered
     * @param totalSize Total size to be transfered
     * @throws RemoteException
     */
    void onProgressUpdate(String chatId, String transferId, long currentSize, long totalSize)
            throws RemoteException;

    /**
     * File transfer state changed
     * 
     * @param chatId ChatId
     * @param transferId Transfer ID
     * @param status File transfer status
     * @param reasonCode Reason code
     * @throws RemoteException
     */
    void onStateChangedExt(String chatId, String transferId, int status,
            int reasonCode) throws RemoteException;

    public abstract static class Stub extends Binder implements
            IGroupFileTransferListener {
        private static final String DESCRIPTOR =
                "com.garvivan.services.rcs.filetransfer.IGroupFileTransferListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The client's side: reads the arguments in the order the proxy writes them, under the
         * proxy's codes.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case 1:
                    this.onStateChanged(data.readString(), data.readString(), data.readInt(),
                            data.readInt());
                    reply.writeNoException();
                    return true;
                case 2:
                    this.onDeliveryInfoChanged(data.readString(), data.readString(),
                            data.readTypedObject(ContactId.CREATOR), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 3:
                    this.onProgressUpdate(data.readString(), data.readString(), data.readLong(),
                            data.readLong());
                    reply.writeNoException();
                    return true;
                case 5:
                    this.onStateChangedExt(data.readString(), data.readString(), data.readInt(),
                            data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Cast an IBinder object into an IGroupFileTransferListener interface, generating a proxy if
         * needed.
         */
        public static IGroupFileTransferListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj
                    .queryLocalInterface("com.garvivan.services.rcs.filetransfer.IGroupFileTransferListener");
            if (iin != null && iin instanceof IGroupFileTransferListener) {
                return (IGroupFileTransferListener) iin;
            }
            return new IGroupFileTransferListener.Stub.Proxy(obj);
        }

        final static class Proxy implements IGroupFileTransferListener {

            /**
             * This is the remote listener's binder, and every call transacts on it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onStateChanged(String chatId, String transferId, int state, int reasonCode)
                    throws RemoteException {
                // Both Parcels come from a shared pool and must be recycled; the finally block does this
                // even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    // The token is what the receiver's enforceInterface checks, so it must be written
                    // before any argument.
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IGroupFileTransferListener");
                    data.writeString(chatId);
                    data.writeString(transferId);
                    data.writeInt(state);
                    data.writeInt(reasonCode);
                    // Flag 0 makes this a two-way call that blocks until the listener has handled it.
                    mRemote.transact(1, data, reply, 0);
                    // Rethrows an exception the listener side recorded in the reply; when none was
                    // recorded it only moves past the header.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeliveryInfoChanged(String chatId, String transferId, ContactId
                    contact, int status, int reasonCode) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IGroupFileTransferListener");
                    data.writeString(chatId);
                    data.writeString(transferId);
                    // writeTypedObject writes a presence marker before the ContactId, so a null contact
                    // still reaches the receiver as null.
                    data.writeTypedObject(contact, 0);
                    data.writeInt(status);
                    data.writeInt(reasonCode);
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProgressUpdate(String chatId, String transferId, long currentSize, long totalSize)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IGroupFileTransferListener");
                    data.writeString(chatId);
                    data.writeString(transferId);
                    data.writeLong(currentSize);
                    data.writeLong(totalSize);
                    mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStateChangedExt(String chatId, String transferId, int state, int
                    reasonCode) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IGroupFileTransferListener");
                    data.writeString(chatId);
                    data.writeString(transferId);
                    data.writeInt(state);
                    data.writeInt(reasonCode);
                    // onStateChangedExt goes out as code 5, so the receiving side must map code 5 to this
                    // event.
                    mRemote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
