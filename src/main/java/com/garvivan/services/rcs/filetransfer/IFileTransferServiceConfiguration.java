package com.garvivan.services.rcs.filetransfer;

import android.os.IInterface;
import android.os.RemoteException;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

/**
 * File transfer service configuration
 */
public interface IFileTransferServiceConfiguration extends IInterface {
    /**
     * Returns true if Auto-Accept mode is enabled else returns false
     * 
     * @return Returns true if auto accept is enabled
     * @throws RemoteException
     */
    boolean isAutoAcceptEnabled() throws RemoteException;

    /**
     * Returns true if Auto-Accept mode is changeable else returns false
     * 
     * @return Returns true if auto accept mode is changeable
     * @throws RemoteException
     */
    boolean isAutoAcceptModeChangeable() throws RemoteException;

    /**
     * Sets the Auto-Accept mode
     * 
     * @param enable Enable/Disable Auto-Accept mode
     * @throws RemoteException
     */
    void setAutoAccept(boolean enable) throws RemoteException;

    /**
     * Returns the maximum file size to transfer in bytes
     * 
     * @return Size in bytes
     * @throws RemoteException
     */
    long getMaxSize() throws RemoteException;

    /**
     * Returns the warning file size to transfer in bytes
     * 
     * @return Size in bytes
     * @throws RemoteException
     */
    long getWarnSize() throws RemoteException;

    /**
     * Is group file transfer supported
     * 
     * @return Returns true if group file transfer is supported
     * @throws RemoteException
     */
    boolean isGroupFileTransferSupported() throws RemoteException;

    /**
     * Get auto accept in roaming mode indicator from configuration
     * 
     * @return true if auto accept in roaming mode is enabled
     * @throws RemoteException
     */
    boolean isAutoAcceptInRoamingEnabled() throws RemoteException;

    /**
     * Set auto accept in roaming mode indicator to configuration
     * 
     * @param isAutoAccept true if auto accept in roaming mode is enabled
     * @throws RemoteException
     */
    void setAutoAcceptInRoaming(boolean isAutoAccept) throws RemoteException;

    /**
     * Get image resize option indicator
     * 
     * @return Image resize option indicator
     * @throws RemoteException
     */
    int getImageResizeOption() throws RemoteException;

    /**
     * Set image resize option indicator
     * 
     * @param imageResizeOption Image resize option
     * @throws RemoteException
     */
    void setImageResizeOption(int imageResizeOption) throws RemoteException;

    /**
     * Gets the max number of file transfers.
     * 
     * @return the max file transfers number
     * @throws RemoteException
     */
    int getMaxFileTransfers() throws RemoteException;

    /**
     * Gets the maximum audio message duration
     * 
     * @return the maximum audio message duration
     * @throws RemoteException
     */
    long getMaxAudioMessageDuration() throws RemoteException;

    /**
     * Returns the Max size for file transfer in bytes via MSRP
     * 
     * @return Size in bytes
     * @throws RemoteException
     */
    long getExtMSRPMaxSizeFileTr() throws RemoteException;

    /**
     * Returns the warning file size for FT in bytes via MSRP
     * 
     * @return Size in bytes
     * @throws RemoteException
     */
    long getExtMSRPFtWarnSize() throws RemoteException;

    /**
     * Returns the default Transfer Mechanism for File Transfer
     * 
     * @return String value of the mechanism
     * @throws RemoteException
     */
    String getFtDefaultMech() throws RemoteException;

    /**
     * Returns the Max size of an incoming FT in bytes
     * 
     * @return Size in bytes
     * @throws RemoteException
     */
    long getMaxSizeFileTrIncoming() throws RemoteException;

    /**
     * Returns the Max size of an incoming FT in bytes via MSRP
     * 
     * @return Size in bytes
     * @throws RemoteException
     */
    long getExtMSRMaxSizeFileTrIncoming() throws RemoteException;

    /**
     * Returns the Max size of a file for an outgoing transfer
     * 
     * @return Size in bytes
     * @throws RemoteException
     */
    long getExtMaxSize() throws RemoteException;

    /**
     * Server side of the file transfer configuration interface. A service subclasses this and
     * implements the getters and setters, and onTransact maps each incoming code to one of them.
     */
    public abstract static class Stub extends Binder implements IFileTransferServiceConfiguration
    {
        /**
         * These codes are the wire contract with the proxy. Renumbering any of them makes existing
         * callers invoke a different method, so codes 1 to 18 must stay unique and unchanged.
         */
        static final int TRANSACTION_getExtMSRMaxSizeFileTrIncoming = 17;
        static final int TRANSACTION_getExtMSRPFtWarnSize = 14;
        static final int TRANSACTION_getExtMSRPMaxSizeFileTr = 13;
        static final int TRANSACTION_getExtMaxSize = 18;
        static final int TRANSACTION_getFtDefaultMech = 15;
        static final int TRANSACTION_getImageResizeOption = 9;
        static final int TRANSACTION_getMaxAudioMessageDuration = 3;
        static final int TRANSACTION_getMaxFileTransfers = 11;
        static final int TRANSACTION_getMaxSize = 2;
        static final int TRANSACTION_getMaxSizeFileTrIncoming = 16;
        static final int TRANSACTION_getWarnSize = 1;
        static final int TRANSACTION_isAutoAcceptEnabled = 4;
        static final int TRANSACTION_isAutoAcceptInRoamingEnabled = 7;
        static final int TRANSACTION_isAutoAcceptModeChangeable = 6;
        static final int TRANSACTION_isGroupFileTransferSupported = 12;
        static final int TRANSACTION_setAutoAccept = 5;
        static final int TRANSACTION_setAutoAcceptInRoaming = 8;
        static final int TRANSACTION_setImageResizeOption = 10;

        /**
         * Registering this object under the descriptor lets queryLocalInterface hand it back directly
         * to callers in the same process.
         */
        public Stub() {
            this.attachInterface(this, "com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration");
        }

        /**
         * Returns null for a null binder. Returns the object itself when the binder lives in this
         * process, so those calls skip parceling entirely. Otherwise it returns a proxy that marshals
         * every call.
         */
        public static IFileTransferServiceConfiguration asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface iin = binder.queryLocalInterface("com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration");
            if (iin != null && iin instanceof IFileTransferServiceConfiguration) {
                return (IFileTransferServiceConfiguration)iin;
            }
            return new IFileTransferServiceConfiguration.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // Only user-defined transaction codes carry the interface token
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // Reads the descriptor token the proxy writes first and throws SecurityException on a
                // mismatch. It must run before any argument is read, because the token precedes the
                // arguments in the parcel.
                data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration");
            }
            switch (code) {
                default: {
                    // Codes outside 1 to 18 fall through to Binder's own handling. This covers system
                    // codes above 16777215 such as interface queries, and unknown user codes there get
                    // false.
                    return super.onTransact(code, data, reply, flags);
                }
                case TRANSACTION_getExtMaxSize: {
                    final long extMaxSize = this.getExtMaxSize();
                    // writeNoException comes before the result because the proxy reads the exception
                    // header first. If the getter throws, this line is never reached.
                    reply.writeNoException();
                    // Sizes travel as 64-bit longs, so the proxy must read a long here, not an int.
                    reply.writeLong(extMaxSize);
                    return true;
                }
                case TRANSACTION_getExtMSRMaxSizeFileTrIncoming: {
                    final long extMSRMaxSizeFileTrIncoming = this.getExtMSRMaxSizeFileTrIncoming();
                    reply.writeNoException();
                    reply.writeLong(extMSRMaxSizeFileTrIncoming);
                    return true;
                }
                case TRANSACTION_getMaxSizeFileTrIncoming: {
                    final long maxSizeFileTrIncoming = this.getMaxSizeFileTrIncoming();
                    reply.writeNoException();
                    reply.writeLong(maxSizeFileTrIncoming);
                    return true;
                }
                case TRANSACTION_getFtDefaultMech: {
                    final String ftDefaultMech = this.getFtDefaultMech();
                    reply.writeNoException();
                    reply.writeString(ftDefaultMech);
                    return true;
                }
                case TRANSACTION_getExtMSRPFtWarnSize: {
                    final long extMSRPFtWarnSize = this.getExtMSRPFtWarnSize();
                    reply.writeNoException();
                    reply.writeLong(extMSRPFtWarnSize);
                    return true;
                }
                case TRANSACTION_getExtMSRPMaxSizeFileTr: {
                    final long extMSRPMaxSizeFileTr = this.getExtMSRPMaxSizeFileTr();
                    reply.writeNoException();
                    reply.writeLong(extMSRPMaxSizeFileTr);
                    return true;
                }
                case TRANSACTION_isGroupFileTransferSupported: {
                    final boolean groupFileTransferSupported = this.isGroupFileTransferSupported();
                    reply.writeNoException();
                    reply.writeBoolean(groupFileTransferSupported);
                    return true;
                }
                case TRANSACTION_getMaxFileTransfers: {
                    final int maxFileTransfers = this.getMaxFileTransfers();
                    reply.writeNoException();
                    reply.writeInt(maxFileTransfers);
                    return true;
                }
                case TRANSACTION_setImageResizeOption: {
                    // A setter reads its single argument and replies with only the no-exception
                    // header, so a synchronous caller still waits until the setter returns.
                    this.setImageResizeOption(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getImageResizeOption: {
                    final int imageResizeOption = this.getImageResizeOption();
                    reply.writeNoException();
                    reply.writeInt(imageResizeOption);
                    return true;
                }
                case TRANSACTION_setAutoAcceptInRoaming: {
                    // readBoolean must pair with writeBoolean on the proxy side; the value is carried
                    // as an int.
                    final boolean autoAcceptInRoaming = data.readBoolean();
                    this.setAutoAcceptInRoaming(autoAcceptInRoaming);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isAutoAcceptInRoamingEnabled: {
                    final boolean autoAcceptInRoamingEnabled = this.isAutoAcceptInRoamingEnabled();
                    reply.writeNoException();
                    reply.writeBoolean(autoAcceptInRoamingEnabled);
                    return true;
                }
                case TRANSACTION_isAutoAcceptModeChangeable: {
                    final boolean autoAcceptModeChangeable = this.isAutoAcceptModeChangeable();
                    reply.writeNoException();
                    reply.writeBoolean(autoAcceptModeChangeable);
                    return true;
                }
                case TRANSACTION_setAutoAccept: {
                    final boolean autoAccept = data.readBoolean();
                    this.setAutoAccept(autoAccept);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isAutoAcceptEnabled: {
                    final boolean autoAcceptEnabled = this.isAutoAcceptEnabled();
                    reply.writeNoException();
                    reply.writeBoolean(autoAcceptEnabled);
                    return true;
                }
                case TRANSACTION_getMaxAudioMessageDuration: {
                    final long maxAudioMessageDuration = this.getMaxAudioMessageDuration();
                    reply.writeNoException();
                    reply.writeLong(maxAudioMessageDuration);
                    return true;
                }
                case TRANSACTION_getMaxSize: {
                    final long maxSize = this.getMaxSize();
                    reply.writeNoException();
                    reply.writeLong(maxSize);
                    return true;
                }
                case TRANSACTION_getWarnSize: {
                    final long warnSize = this.getWarnSize();
                    reply.writeNoException();
                    reply.writeLong(warnSize);
                    return true;
                }
            }
        }

        final static class Proxy implements IFileTransferServiceConfiguration {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean isAutoAcceptEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_isAutoAcceptEnabled, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isAutoAcceptModeChangeable() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_isAutoAcceptModeChangeable, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAutoAccept(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration");
                    data.writeBoolean(enable);
                    mRemote.transact(Stub.TRANSACTION_setAutoAccept, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getMaxSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getMaxSize, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getWarnSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getWarnSize, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isGroupFileTransferSupported() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_isGroupFileTransferSupported, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isAutoAcceptInRoamingEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_isAutoAcceptInRoamingEnabled, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAutoAcceptInRoaming(boolean isAutoAccept) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration");
                    data.writeBoolean(isAutoAccept);
                    mRemote.transact(Stub.TRANSACTION_setAutoAcceptInRoaming, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getImageResizeOption() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getImageResizeOption, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setImageResizeOption(int imageResizeOption) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration");
                    data.writeInt(imageResizeOption);
                    mRemote.transact(Stub.TRANSACTION_setImageResizeOption, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getMaxFileTransfers() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getMaxFileTransfers, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getMaxAudioMessageDuration() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getMaxAudioMessageDuration, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getExtMSRPMaxSizeFileTr() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getExtMSRPMaxSizeFileTr, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getExtMSRPFtWarnSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getExtMSRPFtWarnSize, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getFtDefaultMech() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getFtDefaultMech, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getMaxSizeFileTrIncoming() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getMaxSizeFileTrIncoming, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getExtMSRMaxSizeFileTrIncoming() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getExtMSRMaxSizeFileTrIncoming, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getExtMaxSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration");
                    mRemote.transact(Stub.TRANSACTION_getExtMaxSize, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
