/*
 * Carries capability answers across a binder: sixteen argument-free boolean flags, a boolean test
 * for one extension tag, the list of supported tags and a long timestamp. Stub.asInterface returns
 * the implementation itself in the same process and a Proxy otherwise. For a remote call Proxy
 * writes the interface token and, for isExtensionSupported only, the tag, sends the method's code
 * and blocks for the reply. Stub.onTransact checks the token, reads the tag, calls the
 * implementation and writes a no-exception header before the result.
 */
package com.garvivan.services.rcs.capability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * Capabilities of one contact, as last received.
 */
public interface ICapabilities extends IInterface {
    /**
     * Like every method here it declares no RemoteException, so a Proxy reports a failed
     * transaction only as an unchecked RuntimeException.
     */
    boolean isFileTransferSupported();

    boolean isImSessionSupported();

    boolean isImageSharingSupported();

    boolean isVideoSharingSupported();

    boolean isExtensionSupported(String tag);

    List<String> getSupportedExtensions();

    boolean isGeolocPushSupported();

    boolean isFtOverMsrpSupported();

    boolean isVideoCallingSupported();

    boolean isAutomata();

    boolean isFtOverHttpSupported();

    /**
     * Crosses the binder as a full 64-bit value through writeLong and readLong, the only long in
     * this interface.
     */
    long getTimestamp();

    boolean isCallComposerMmtelSupported();

    boolean isCallComposerMsrpSupported();

    boolean isSharedSketchSupported();

    boolean isSharedMapSupported();

    boolean isPostCallSupported();

    boolean isGeolocPushViaSmsSupported();

    boolean isFtOverSmsSupported();

    /**
     * Service side of ICapabilities: each code is read in the order the Proxy writes it.
     */
    public abstract static class Stub extends Binder implements ICapabilities {
        /**
         * Sent as the token by Proxy, checked by onTransact and used as the key the constructor
         * registers the local object under, so all three rely on this one string.
         */
        private static final String DESCRIPTOR = "com.garvivan.services.rcs.capability.ICapabilities";

        /**
         * The wire contract with clients: both sides use the same code for each method.
         */
        static final int TRANSACTION_isFileTransferSupported = 1;
        static final int TRANSACTION_isImSessionSupported = 2;
        static final int TRANSACTION_isImageSharingSupported = 3;
        static final int TRANSACTION_isVideoSharingSupported = 4;
        static final int TRANSACTION_isExtensionSupported = 5;
        static final int TRANSACTION_getSupportedExtensions = 6;
        static final int TRANSACTION_isGeolocPushSupported = 7;
        static final int TRANSACTION_isFtOverMsrpSupported = 8;
        static final int TRANSACTION_isVideoCallingSupported = 9;
        static final int TRANSACTION_isAutomata = 10;
        static final int TRANSACTION_isFtOverHttpSupported = 11;
        static final int TRANSACTION_getTimestamp = 12;
        static final int TRANSACTION_isCallComposerMmtelSupported = 13;
        static final int TRANSACTION_isCallComposerMsrpSupported = 14;
        static final int TRANSACTION_isSharedSketchSupported = 15;
        static final int TRANSACTION_isSharedMapSupported = 16;
        static final int TRANSACTION_isPostCallSupported = 17;
        static final int TRANSACTION_isGeolocPushViaSmsSupported = 18;
        /**
         * Codes 1 to 19 follow the declaration order and all fall inside the call-transaction
         * range, so each is token-checked; for example code 5 reaches isExtensionSupported and
         * code 12 reaches getTimestamp.
         */
        static final int TRANSACTION_isFtOverSmsSupported = 19;

        public Stub() {
            // Makes queryLocalInterface return this object, which asInterface relies on to skip
            // parceling for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. An object of this process is returned as is; any other
         * binder is wrapped in a proxy.
         */
        public static ICapabilities asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object under this descriptor that does not implement ICapabilities falls
            // through to a proxy.
            if (iin != null && iin instanceof ICapabilities) {
                return (ICapabilities) iin;
            }
            return new ICapabilities.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The implementation is its own binder, unlike Proxy, which hands back the remote one.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside the call range, such as Binder's own interface query, carry no token
            // and are passed to super.onTransact unchecked.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Consumes the token written first by Proxy, throwing SecurityException when it
                // names another interface, and leaves the read position at the first argument.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_isFileTransferSupported: {
                    boolean _result = this.isFileTransferSupported();
                    // The header goes before the result since Proxy calls readException first; an
                    // exception from the implementation skips both writes.
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    // Returning true tells Binder the code was handled and the filled reply is to
                    // be sent back.
                    return true;
                }
                case TRANSACTION_isImSessionSupported: {
                    boolean _result = this.isImSessionSupported();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isImageSharingSupported: {
                    boolean _result = this.isImageSharingSupported();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isVideoSharingSupported: {
                    boolean _result = this.isVideoSharingSupported();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isExtensionSupported: {
                    // The only argument any method of this interface reads, taken right after the
                    // token; a null tag sent by Proxy arrives here as null.
                    String tag = data.readString();
                    boolean _result = this.isExtensionSupported(tag);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_getSupportedExtensions: {
                    List<String> _result = this.getSupportedExtensions();
                    reply.writeNoException();
                    // writeStringList sends the element count and then each string, or -1 for a
                    // null list; a two-tag list goes as 2 followed by both strings, an empty one
                    // as just 0.
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_isGeolocPushSupported: {
                    boolean _result = this.isGeolocPushSupported();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isFtOverMsrpSupported: {
                    boolean _result = this.isFtOverMsrpSupported();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isVideoCallingSupported: {
                    boolean _result = this.isVideoCallingSupported();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isAutomata: {
                    boolean _result = this.isAutomata();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isFtOverHttpSupported: {
                    boolean _result = this.isFtOverHttpSupported();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_getTimestamp: {
                    // Eight bytes follow the header here, so Proxy.getTimestamp has to read them
                    // with readLong.
                    long _result = this.getTimestamp();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_isCallComposerMmtelSupported: {
                    boolean _result = this.isCallComposerMmtelSupported();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isCallComposerMsrpSupported: {
                    boolean _result = this.isCallComposerMsrpSupported();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isSharedSketchSupported: {
                    boolean _result = this.isSharedSketchSupported();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isSharedMapSupported: {
                    boolean _result = this.isSharedMapSupported();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isPostCallSupported: {
                    boolean _result = this.isPostCallSupported();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isGeolocPushViaSmsSupported: {
                    boolean _result = this.isGeolocPushViaSmsSupported();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isFtOverSmsSupported: {
                    boolean _result = this.isFtOverSmsSupported();
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                default:
                    // Binder answers its own special codes and returns false for anything else
                    // unknown, including any code above 19.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: writes the arguments, sends the code and reads the result or the
         * exception that the service wrote.
         */
        static final class Proxy implements ICapabilities {
            /**
             * The remote binder from asInterface; asBinder returns it so callers can hand the same
             * capabilities object on or watch it for death.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                // asInterface never passes null here, having returned early for a null binder.
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean isFileTransferSupported() {
                // Both parcels come from a shared pool and are returned in finally on success and
                // failure alike.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be first, since onTransact checks it before reading anything
                    // else.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 is a two-way call: transact blocks until the service has written the
                    // reply.
                    mRemote.transact(Stub.TRANSACTION_isFileTransferSupported, data, reply, 0);
                    // Rethrows locally any exception the service wrote instead of the no-exception
                    // header, so readBoolean runs only on a clean reply.
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    // DeadObjectException and other binder failures surface to the caller wrapped
                    // in RuntimeException.
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isImSessionSupported() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isImSessionSupported, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isImageSharingSupported() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isImageSharingSupported, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isVideoSharingSupported() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isVideoSharingSupported, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isExtensionSupported(String tag) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written right after the token, the position onTransact reads it from;
                    // writeString accepts null.
                    data.writeString(tag);
                    mRemote.transact(Stub.TRANSACTION_isExtensionSupported, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getSupportedExtensions() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSupportedExtensions, data, reply, 0);
                    reply.readException();
                    // Builds a new ArrayList from the reply, or returns null when the service sent
                    // -1 for a null list; an empty list comes back empty, not null.
                    return reply.createStringArrayList();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isGeolocPushSupported() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isGeolocPushSupported, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isFtOverMsrpSupported() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isFtOverMsrpSupported, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isVideoCallingSupported() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isVideoCallingSupported, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isAutomata() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Each query is its own blocking round trip; nothing in this interface fetches
                    // several flags in one transaction, so reading them all costs one transaction
                    // per flag.
                    mRemote.transact(Stub.TRANSACTION_isAutomata, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isFtOverHttpSupported() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isFtOverHttpSupported, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getTimestamp() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getTimestamp, data, reply, 0);
                    reply.readException();
                    // Matches the writeLong in onTransact; reading a boolean here would take only
                    // part of the eight bytes.
                    return reply.readLong();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isCallComposerMmtelSupported() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Codes 13 and 14 both return a boolean, so swapping the two constants would
                    // swap these answers without any read failing.
                    mRemote.transact(Stub.TRANSACTION_isCallComposerMmtelSupported, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isCallComposerMsrpSupported() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isCallComposerMsrpSupported, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSharedSketchSupported() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isSharedSketchSupported, data, reply, 0);
                    reply.readException();
                    // The whole reply for a flag is the no-exception header and one boolean, both
                    // consumed before the parcels are recycled.
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSharedMapSupported() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isSharedMapSupported, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPostCallSupported() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isPostCallSupported, data, reply, 0);
                    reply.readException();
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isGeolocPushViaSmsSupported() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isGeolocPushViaSmsSupported, data, reply, 0);
                    reply.readException();
                    // For callers in the same process none of this runs: asInterface returned the
                    // Stub itself, whose implementation answers directly and whose exceptions
                    // reach the caller unwrapped.
                    return reply.readBoolean();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isFtOverSmsSupported() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isFtOverSmsSupported, data, reply, 0);
                    reply.readException();
                    // Code 19 is the highest in use, so a new method takes 20 and needs both a
                    // Stub case and a matching Proxy method.
                    return reply.readBoolean();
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
