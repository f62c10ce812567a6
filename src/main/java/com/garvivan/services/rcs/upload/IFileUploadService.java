/*
 * Declares the binder contract of the file upload service and the plumbing that carries it between
 * processes. A client wraps the service binder with Stub.asInterface and calls methods on the
 * resulting Proxy. The Proxy marshals the arguments and blocks on one transaction per call, and
 * Stub.onTransact in the service reads them back and calls the implementation. Several results are
 * themselves binder objects, namely the two configurations and an upload, so later calls on them
 * go through their own interfaces' stubs and proxies. Listeners travel the other way as binders,
 * which lets the service call back into the client.
 */
package com.garvivan.services.rcs.upload;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garvivan.services.rcs.ICommonServiceConfiguration;

import java.util.List;

/**
 * File upload service API
 */
public interface IFileUploadService extends IInterface {

    /**
     * Retrieve the RCS file upload service API version
     *
     * @return Version
     */
    int getServiceVersion() throws RemoteException;

    /**
     * Returns the configuration of the file upload service
     *
     * @return Configuration
     */
    IFileUploadServiceConfiguration getConfiguration() throws RemoteException;

    /**
     * Returns the common configuration of RCS service
     *
     * @return Configuration
     */
    ICommonServiceConfiguration getCommonConfiguration() throws RemoteException;

    /**
     * Returns true if the service is able to upload file:
     * <p>In order to be able to upload file, following conditions shall be fulfilled:</p>
     * - client is in the file transfer HTTPS configuration
     * - service is registered
     *
     * @return True if we can upload file, else returns false
     */
    boolean canUploadFile() throws RemoteException;

    /**
     * Returns the list of file uploads in progress.
     *
     * @return List of file upload
     */
    List getFileUploads() throws RemoteException;

    /**
     * Returns a file upload from its unique ID.
     *
     * If no matching upload is found, returns null.
     *
     * @param uploadId Upload ID
     * @return File upload or null in case of not found
     */
    IFileUpload getFileUpload(String uploadId) throws RemoteException;

    /**
     * Upload a file. Returns null in case of invalid argument (e.g. file does not exist).
     *
     * @param file URI of file to upload
     * @param fileicon If true upload the fileicon to the server (if it exists)
     * @return File upload
     */
    IFileUpload uploadFile(Uri file, boolean fileicon) throws RemoteException;

    /**
     * Adds a listener on file upload events.
     *
     * @param listener Listener
     */
    void addEventListener(IFileUploadListener listener) throws RemoteException;

    /**
     * Removes a listener on file upload events.
     *
     * @param listener Listener
     */
    void removeEventListener(IFileUploadListener listener) throws RemoteException;

    /**
     * Server-side base class. The service implementation subclasses it and exposes it as its
     * binder, and incoming calls arrive in onTransact.
     */
    abstract class Stub extends Binder implements IFileUploadService {

        /**
         * Constructor
         */
        public Stub() {
            // Registering under the descriptor lets asInterface hand this object straight to
            // callers in the same process.
            this.attachInterface(this, "com.garvivan.services.rcs.upload.IFileUploadService");
        }

        /**
         * Cast an IBinder object into an IFileUploadService interface, generating a proxy if
         * needed.
         *
         * @param obj The binder of remote stub.
         * @return IFileUploadService
         */
        public static IFileUploadService asInterface(IBinder obj) {
            // A null binder gives null rather than a Proxy.
            if (obj == null) {
                return null;
            }
            // A remote binder returns null here, so a Proxy is created for it below.
            IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.upload.IFileUploadService");
            if ((iin != null) && (iin instanceof IFileUploadService)) {
                return (IFileUploadService) iin;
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
            String descriptor = "com.garvivan.services.rcs.upload.IFileUploadService";
            // Every code defined here is between 1 and 9, inside the call range. Each method call
            // is therefore token-checked, while system queries such as INTERFACE_TRANSACTION are
            // not.
            if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
                data.enforceInterface(descriptor);
            }
            // The case bodies share one scope because they have no braces. This is why each local,
            // such as listener and removedListener, has its own name.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;

                case TRANSACTION_getServiceVersion:
                    int version = getServiceVersion();
                    reply.writeNoException();
                    // The version goes out as a plain int after the header.
                    reply.writeInt(version);
                    return true;

                case TRANSACTION_getConfiguration:
                    IFileUploadServiceConfiguration configuration = getConfiguration();
                    reply.writeNoException();
                    // The configuration is returned as a binder reference; a null configuration is
                    // written as a null binder.
                    reply.writeStrongInterface(configuration);
                    return true;

                case TRANSACTION_getCommonConfiguration:
                    ICommonServiceConfiguration commonConfig = getCommonConfiguration();
                    reply.writeNoException();
                    reply.writeStrongInterface(commonConfig);
                    return true;

                case TRANSACTION_canUploadFile:
                    boolean canUpload = canUploadFile();
                    reply.writeNoException();
                    reply.writeBoolean(canUpload);
                    return true;

                case TRANSACTION_getFileUploads:
                    // writeList writes the size and then each element with writeValue, so every
                    // element must be a type Parcel can marshal. A null list is written as a null
                    // marker.
                    List result = getFileUploads();
                    reply.writeNoException();
                    reply.writeList(result);
                    return true;

                case TRANSACTION_getFileUpload:
                    // The ID is read as the only argument.
                    String uploadId = data.readString();
                    IFileUpload fileUpload = getFileUpload(uploadId);
                    reply.writeNoException();
                    // When the implementation finds no upload and returns null, a null binder is
                    // written, which the proxy turns back into null.
                    reply.writeStrongInterface(fileUpload);
                    return true;

                case TRANSACTION_uploadFile:
                    // Reads in the order the proxy writes: the typed Uri first, then the file icon
                    // flag.
                    Uri uri = data.readTypedObject(Uri.CREATOR);
                    boolean fileicon = data.readBoolean();
                    // The implementation may return null, for example when the file is missing,
                    // and that null reaches the client as a null binder.
                    IFileUpload upload = uploadFile(uri, fileicon);
                    reply.writeNoException();
                    reply.writeStrongInterface(upload);
                    return true;

                case TRANSACTION_addEventListener:
                    // The listener arrives as a binder and is unwrapped into an interface object.
                    // The service can then call back into the client's process through it.
                    IFileUploadListener listener = IFileUploadListener.Stub.asInterface(data.readStrongBinder());
                    addEventListener(listener);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_removeEventListener:
                    // The removed listener is unwrapped afresh, so the implementation receives a
                    // new object, not the one given to addEventListener.
                    IFileUploadListener removedListener = IFileUploadListener.Stub.asInterface(data.readStrongBinder());
                    removeEventListener(removedListener);
                    reply.writeNoException();
                    return true;
            }
            // Codes this switch does not handle go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IFileUploadService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int getServiceVersion() throws RemoteException {
                // Both parcels are taken from the pool and recycled in finally, even when the
                // transaction fails.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadService");
                    mRemote.transact(Stub.TRANSACTION_getServiceVersion, data, reply, 0);
                    // readException rethrows an exception recorded by the service before the
                    // result is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IFileUploadServiceConfiguration getConfiguration() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadService");
                    mRemote.transact(Stub.TRANSACTION_getConfiguration, data, reply, 0);
                    reply.readException();
                    // IFileUploadServiceConfiguration.Stub.asInterface returns null for a null
                    // binder, so a null configuration from the service stays null here.
                    return IFileUploadServiceConfiguration.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ICommonServiceConfiguration getCommonConfiguration() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadService");
                    mRemote.transact(Stub.TRANSACTION_getCommonConfiguration, data, reply, 0);
                    reply.readException();
                    // The returned binder is wrapped as ICommonServiceConfiguration, so calls on
                    // it are made through that interface.
                    return ICommonServiceConfiguration.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean canUploadFile() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadService");
                    mRemote.transact(Stub.TRANSACTION_canUploadFile, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List getFileUploads() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadService");
                    mRemote.transact(Stub.TRANSACTION_getFileUploads, data, reply, 0);
                    reply.readException();
                    // readArrayList rebuilds the list, using this proxy class's class loader to
                    // resolve any Parcelable elements. A null list comes back as null.
                    return reply.readArrayList(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IFileUpload getFileUpload(String uploadId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadService");
                    data.writeString(uploadId);
                    mRemote.transact(Stub.TRANSACTION_getFileUpload, data, reply, 0);
                    reply.readException();
                    // IFileUpload.Stub.asInterface returns null for a null binder, so "not found"
                    // reaches the caller as null. Otherwise the caller gets the upload object
                    // itself in the same process or a Proxy for it.
                    return IFileUpload.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IFileUpload uploadFile(Uri file, boolean fileicon) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadService");
                    // The Uri is written as a typed object with flags 0. The boolean follows and
                    // must stay second to match the reads in onTransact.
                    data.writeTypedObject(file, 0);
                    data.writeBoolean(fileicon);
                    mRemote.transact(Stub.TRANSACTION_uploadFile, data, reply, 0);
                    reply.readException();
                    // As with getFileUpload, a null result from the service becomes null here.
                    return IFileUpload.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addEventListener(IFileUploadListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadService");
                    // The listener's binder is sent, letting the service call back into this
                    // process. A null listener goes as a null binder.
                    data.writeStrongInterface(listener);
                    mRemote.transact(Stub.TRANSACTION_addEventListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeEventListener(IFileUploadListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadService");
                    // Removal sends the listener's binder exactly as add does; nothing else
                    // identifies the listener.
                    data.writeStrongInterface(listener);
                    mRemote.transact(Stub.TRANSACTION_removeEventListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * These codes are plain numbers from 1 to 9 rather than offsets from
         * FIRST_CALL_TRANSACTION, and they do not follow declaration order: getServiceVersion is 8
         * and getCommonConfiguration is 9. Each must stay distinct, since duplicate case labels do
         * not compile, and must match the numbering used by the process on the other end.
         */
        static final int TRANSACTION_getServiceVersion = 8;
        static final int TRANSACTION_getConfiguration = 1;
        static final int TRANSACTION_getCommonConfiguration = 9;
        static final int TRANSACTION_canUploadFile = 2;
        static final int TRANSACTION_getFileUploads = 3;
        static final int TRANSACTION_getFileUpload = 4;
        static final int TRANSACTION_uploadFile = 5;
        static final int TRANSACTION_addEventListener = 6;
        static final int TRANSACTION_removeEventListener = 7;
    }
}
