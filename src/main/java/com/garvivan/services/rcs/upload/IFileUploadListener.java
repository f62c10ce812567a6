/*
 * Carries upload callbacks (state change, progress, completion) across a Binder connection as
 * numbered transactions. A service holding only an IBinder calls asInterface, which returns the
 * in-process listener directly or wraps the binder in a Proxy. The Proxy writes the interface
 * token, then the arguments, then sends transaction code 1, 2 or 3. On the receiving side,
 * Stub.onTransact reads the arguments back in the same order and calls the listener's
 * implementation. Codes and argument order must stay identical in Proxy and Stub, since nothing in
 * the parcel labels the fields.
 */
package com.garvivan.services.rcs.upload;

import android.os.IInterface;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IFileUpload callback interface
 */
public interface IFileUploadListener extends IInterface {
    void onStateChanged(String fileTransfer, int status);

    /**
     * Both sizes are longs sent positionally, so swapping them on one side only would go
     * undetected and produce inverted progress.
     */
    void onProgressUpdate(String fileTransfer, long currentSize, long totalSize);

    /**
     * The info object is written with a presence marker, so a null info arrives as null rather
     * than failing to unmarshal.
     */
    void onUploaded(String fileTransfer, FileUploadInfo info);

    public abstract static class Stub extends Binder implements IFileUploadListener {
        private static final String DESCRIPTOR = "com.garvivan.services.rcs.upload.IFileUploadListener";

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface return this object for
            // same-process callers, so asInterface skips the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The client's side: reads the arguments in the order the proxy writes them, under the
         * proxy's codes 1 to 3.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only application call codes carry a token, so system transactions reach super
            // without the check; a mismatched token makes enforceInterface throw.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case 1:
                    this.onStateChanged(data.readString(), data.readInt());
                    // The Proxy's readException consumes this header, so every handled case must
                    // write it before returning true.
                    reply.writeNoException();
                    return true;
                case 2:
                    this.onProgressUpdate(data.readString(), data.readLong(), data.readLong());
                    reply.writeNoException();
                    return true;
                case 3:
                    this.onUploaded(data.readString(), data.readTypedObject(FileUploadInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static IFileUploadListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // This literal must equal DESCRIPTOR exactly, or in-process lookups fail and local
            // listeners get wrapped in a Proxy needlessly.
            IInterface iin = binder.queryLocalInterface("com.garvivan.services.rcs.upload.IFileUploadListener");
            if (iin != null && iin instanceof IFileUploadListener) {
                return (IFileUploadListener) iin;
            }
            return new IFileUploadListener.Stub.Proxy(binder);
        }

        final static class Proxy implements IFileUploadListener {

            /**
             * Target of every transact call; asBinder returns it, so the proxy and the remote
             * listener map to the same binder identity.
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
            public void onStateChanged(String fileTransfer, int status) {
                try {
                    // Both parcels come from a pool and are recycled in the finally block whether
                    // the transaction succeeds or throws.
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadListener");
                        data.writeString(fileTransfer);
                        data.writeInt(status);
                        // Flag 0 makes this a blocking call, so the caller waits until the
                        // listener's onTransact returns.
                        mRemote.transact(1, data, reply, 0);
                        // Rethrows an exception that the receiving side recorded in the reply.
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable t) {
                    // transact can throw a checked RemoteException that the interface methods do
                    // not declare; sneakyThrow never returns, and the throw keyword only ends the
                    // method for flow analysis.
                    throw sneakyThrow(t);
                }
            }

            @Override
            public void onProgressUpdate(String fileTransfer, long currentSize, long totalSize) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadListener");
                        data.writeString(fileTransfer);
                        data.writeLong(currentSize);
                        data.writeLong(totalSize);
                        // Code 2 must match case 2 in onTransact.
                        mRemote.transact(2, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            @Override
            public void onUploaded(String fileTransfer, FileUploadInfo fileUploadInfo) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadListener");
                        data.writeString(fileTransfer);
                        data.writeTypedObject(fileUploadInfo, 0);
                        mRemote.transact(3, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            /**
             * Rethrows any throwable (such as a checked RemoteException) without declaring it.
             */
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is erased, so no runtime check happens and the original throwable
                // propagates unchanged.
                throw (T) thrown;
            }
        }
    }
}
