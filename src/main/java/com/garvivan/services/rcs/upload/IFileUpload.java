/*
 * Declares the binder contract for a single file upload and carries it between processes. A Proxy
 * method writes the interface token, sends one blocking transaction with its TRANSACTION_ code and
 * reads the reply. Stub.onTransact checks the token, calls the serving implementation and writes a
 * no-exception header followed by the result. None of the five methods takes an argument, so each
 * request parcel holds only the token. Stub.asInterface returns the local object for an in-process
 * binder and a Proxy otherwise.
 */
package com.garvivan.services.rcs.upload;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * File upload interface
 */
public interface IFileUpload extends IInterface {

    /**
     * Returns the unique ID of the file upload
     *
     * @return Unique ID of file upload
     */
    String getUploadId() throws RemoteException;

    /**
     * Returns the local URI on the device where the file is located
     *
     * @return URI of the file
     */
    Uri getFile() throws RemoteException;

    /**
     * Get file upload info
     *
     * @return File upload info
     */
    FileUploadInfo getUploadInfo() throws RemoteException;

    /**
     * Returns the upload state of the file
     *
     * @return State of the file
     */
    int getState() throws RemoteException;

    /**
     * Aborts the upload. Once the upload is aborted, listener will be informed with the
     * corresponding abort reason.
     */
    void abortUpload() throws RemoteException;

    /**
     * Server-side base class. The upload implementation subclasses it, and Binder routes each
     * incoming transaction to onTransact.
     */
    abstract class Stub extends Binder implements IFileUpload {

        /**
         * Constructor
         */
        public Stub() {
            // Attaching under the descriptor lets asInterface return this object directly to
            // callers in the same process.
            this.attachInterface(this, "com.garvivan.services.rcs.upload.IFileUpload");
        }

        /**
         * Cast an IBinder object into an IFileUpload interface, generating a proxy if needed.
         *
         * @param obj The binder of remote stub
         * @return IFileUpload
         */
        public static IFileUpload asInterface(IBinder obj) {
            // A null binder gives null, not a Proxy.
            if (obj == null) {
                return null;
            }
            // This finds the attached Stub only for a local binder; a remote binder yields null
            // and is wrapped in a Proxy below.
            IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.upload.IFileUpload");
            if ((iin != null) && (iin instanceof IFileUpload)) {
                return (IFileUpload) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String descriptor = "com.garvivan.services.rcs.upload.IFileUpload";
            // System codes such as INTERFACE_TRANSACTION fall outside the call range and skip the
            // token check. All five method codes lie inside it, so each must carry the token, or
            // enforceInterface throws.
            if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
                data.enforceInterface(descriptor);
            }
            // The case bodies have no braces, so every local declared in them shares the scope of
            // the whole switch. Each one therefore needs a distinct name.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;

                case TRANSACTION_getUploadId:
                    String uploadId = getUploadId();
                    reply.writeNoException();
                    reply.writeString(uploadId);
                    return true;

                case TRANSACTION_getFile:
                    Uri uri = getFile();
                    reply.writeNoException();
                    // The Uri is written after a presence marker, so a null Uri reaches the proxy
                    // as null through readTypedObject.
                    reply.writeTypedObject(uri, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;

                case TRANSACTION_getUploadInfo:
                    FileUploadInfo uploadInfo = getUploadInfo();
                    reply.writeNoException();
                    // Uses the same typed format as the Uri, which FileUploadInfo.CREATOR reads
                    // back in the proxy.
                    reply.writeTypedObject(uploadInfo, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;

                case TRANSACTION_getState:
                    int state = getState();
                    reply.writeNoException();
                    // The state goes out as a plain int; the proxy reads it back with readInt.
                    reply.writeInt(state);
                    return true;

                case TRANSACTION_abortUpload:
                    // Nothing follows the header, so the proxy reads no result after
                    // readException.
                    abortUpload();
                    reply.writeNoException();
                    return true;
            }
            // Unmatched codes go to Binder's default handling, which returns false for codes it
            // does not know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IFileUpload {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getUploadId() throws RemoteException {
                // Both parcels are recycled in finally, even when the call throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUpload");
                    // Flags 0 makes this a two-way call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_getUploadId, data, reply, 0);
                    // readException must run before the result is read. It rethrows an exception
                    // the service recorded, and otherwise consumes the header.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Uri getFile() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUpload");
                    mRemote.transact(Stub.TRANSACTION_getFile, data, reply, 0);
                    reply.readException();
                    // Returns null when the service wrote a null Uri.
                    return reply.readTypedObject(Uri.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public FileUploadInfo getUploadInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUpload");
                    mRemote.transact(Stub.TRANSACTION_getUploadInfo, data, reply, 0);
                    reply.readException();
                    return reply.readTypedObject(FileUploadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUpload");
                    mRemote.transact(Stub.TRANSACTION_getState, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void abortUpload() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUpload");
                    mRemote.transact(Stub.TRANSACTION_abortUpload, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * These constants are declared after the code that uses them; as compile-time constants
         * they still work as case labels. The codes are FIRST_CALL_TRANSACTION plus 0 to 4 and
         * must match the numbering used by the process on the other end.
         */
        static final int TRANSACTION_getUploadId = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getFile = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getUploadInfo = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getState = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_abortUpload = FIRST_CALL_TRANSACTION + 4;
    }
}
