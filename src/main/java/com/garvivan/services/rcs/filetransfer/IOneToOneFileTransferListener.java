package com.garvivan.services.rcs.filetransfer;

import android.os.IInterface;
import android.os.RemoteException;

import com.garvivan.services.rcs.contact.ContactId;

import java.util.List;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

/**
 * File transfer event listener
 */
public interface IOneToOneFileTransferListener extends IInterface {
    /**
     * File transfer state changed
     * 
     * @param contact Contact ID
     * @param transferId File transfer ID
     * @param status File transfer status
     * @param reasonCode Reason code
     * @throws RemoteException
     */
    public void onStateChanged(ContactId contact, String transferId, int status, int reasonCode)
            throws RemoteException;

    /**
     * File transfer progress updated
     * 
     * @param contact Contact ID
     * @param transferId Transfer ID
     * @param currentSize Data size transfered
     * @param totalSize Total size to be transfered
     * @throws RemoteException
     */
    public void onProgressUpdate(ContactId contact, String transferId, long currentSize,
            long totalSize) throws RemoteException;

    /**
     * File transfers removed in a list
     * 
     * @param contact Contact ID
     * @param transferIds Transfer IDs
     * @throws RemoteException
     */
    public void onDeleted(ContactId contact, List<String> transferIds) throws RemoteException;

    /**
     * File transfer state changed
     * 
     * @param contact Contact ID
     * @param transferId File transfer ID
     * @param status File transfer status
     * @param reasonCode Reason code
     * @throws RemoteException
     */
    public void onStateChangedExt(ContactId contact, String transferId, int status, int reasonCode)
            throws RemoteException;

    public abstract static class Stub extends Binder implements
            IOneToOneFileTransferListener {
        private static final String DESCRIPTOR =
                "com.garvivan.services.rcs.filetransfer.IOneToOneFileTransferListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The client's side: reads the arguments in the order the proxy writes them, under the
         * proxy's codes 1 to 4.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case 1:
                    this.onStateChanged(data.readTypedObject(ContactId.CREATOR), data.readString(),
                            data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 2:
                    this.onProgressUpdate(data.readTypedObject(ContactId.CREATOR),
                            data.readString(), data.readLong(), data.readLong());
                    reply.writeNoException();
                    return true;
                case 3:
                    this.onDeleted(data.readTypedObject(ContactId.CREATOR),
                            data.createStringArrayList());
                    reply.writeNoException();
                    return true;
                case 4:
                    this.onStateChangedExt(data.readTypedObject(ContactId.CREATOR),
                            data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Cast an IBinder object into an IOneToOneFileTransferListener interface, generating a proxy
         * if needed.
         */
        public static IOneToOneFileTransferListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj
                    .queryLocalInterface("com.garvivan.services.rcs.filetransfer.IOneToOneFileTransferListener");
            if (iin != null && iin instanceof IOneToOneFileTransferListener) {
                return (IOneToOneFileTransferListener) iin;
            }
            return new IOneToOneFileTransferListener.Stub.Proxy(obj);
        }

        final static class Proxy implements IOneToOneFileTransferListener {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onStateChanged(ContactId contact, String transferId, int state, int reasonCode)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IOneToOneFileTransferListener");
                    // Here the contact comes first, unlike the group listener, where the chat and transfer
                    // IDs lead. A null contact is sent as a null marker.
                    data.writeTypedObject(contact, 0);
                    data.writeString(transferId);
                    data.writeInt(state);
                    data.writeInt(reasonCode);
                    // Flag 0 waits for the listener's reply, so this call blocks for as long as the other
                    // side takes.
                    mRemote.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact throws a
                    // RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProgressUpdate(ContactId contact, String transferId, long currentSize, long
                    totalSize) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IOneToOneFileTransferListener");
                    data.writeTypedObject(contact, 0);
                    data.writeString(transferId);
                    data.writeLong(currentSize);
                    data.writeLong(totalSize);
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeleted(ContactId contact, List fileTransferIds) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IOneToOneFileTransferListener");
                    data.writeTypedObject(contact, 0);
                    // writeStringList writes a count and then each ID as a string. An empty list sends a
                    // count of zero, and a null list sends a count of -1.
                    data.writeStringList(fileTransferIds);
                    mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStateChangedExt(ContactId contact, String transferId, int state, int
                    reasonCode) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IOneToOneFileTransferListener");
                    data.writeTypedObject(contact, 0);
                    data.writeString(transferId);
                    data.writeInt(state);
                    data.writeInt(reasonCode);
                    // onStateChangedExt travels as code 4, right after the 3 used by onDeleted.
                    mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
