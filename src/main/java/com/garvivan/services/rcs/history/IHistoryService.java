/*
 * Binder IPC contract for a service that hands out a long id per provider and lets callers
 * register or drop an extra history log source, given by two Uris, a table name and a column map.
 * The implementing process extends Stub: onTransact checks the interface token, reads the
 * arguments in the order Proxy wrote them, calls the abstract method and writes the reply. Callers
 * get a Proxy from asInterface when the binder is remote. Each Proxy method fills a pooled Parcel,
 * makes a blocking transact and checks for a remote exception before reading any result.
 */
package com.garvivan.services.rcs.history;

import android.net.Uri;
import android.os.IInterface;

import java.util.Map;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHistoryService extends IInterface {
    long createUniqueId(int providerId) throws RemoteException;

    void registerExtraHistoryLogMember(int providerId, Uri providerUri, Uri databaseUri, String table, Map columnMapping);

    void unRegisterExtraHistoryLogMember(int providerId);

    public abstract static class Stub extends Binder implements IHistoryService
    {
        /**
         * The codes, not the declaration order, are the wire contract between onTransact and
         * Proxy, so changing one breaks any peer built with the old value. All three lie in the
         * token-checked call range, since 1 is FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_createUniqueId = 3;
        static final int TRANSACTION_registerExtraHistoryLogMember = 1;
        static final int TRANSACTION_unRegisterExtraHistoryLogMember = 2;

        public Stub() {
            this.attachInterface(this, "com.garvivan.services.rcs.history.IHistoryService");
        }

        public static IHistoryService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from this process returns this Stub, so calls skip parceling; a remote
            // binder returns null here and gets wrapped in a Proxy.
            final IInterface iin = binder.queryLocalInterface("com.garvivan.services.rcs.history.IHistoryService");
            if (iin != null && iin instanceof IHistoryService) {
                return (IHistoryService)iin;
            }
            return new IHistoryService.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // Only user-defined transaction codes carry the interface token
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.garvivan.services.rcs.history.IHistoryService");
            }
            switch (code) {
                // Writing default first changes nothing in Java: only unknown codes and system
                // codes such as INTERFACE_TRANSACTION reach Binder's own handler.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
                case TRANSACTION_createUniqueId: {
                    final long uniqueId = this.createUniqueId(data.readInt());
                    // The exception header goes first because Proxy calls readException before
                    // readLong.
                    reply.writeNoException();
                    reply.writeLong(uniqueId);
                    return true;
                }
                case TRANSACTION_unRegisterExtraHistoryLogMember: {
                    this.unRegisterExtraHistoryLogMember(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerExtraHistoryLogMember: {
                    // Java evaluates arguments left to right, so these reads follow Proxy's write
                    // order: int, Uri, Uri, String, map. A null Uri comes back as null through the
                    // typed-object marker.
                    this.registerExtraHistoryLogMember(data.readInt(), data.readTypedObject(Uri.CREATOR), data.readTypedObject(Uri.CREATOR), data.readString(), data.readHashMap(this.getClass().getClassLoader()));
                    reply.writeNoException();
                    return true;
                }
            }
        }

        final static class Proxy implements IHistoryService {
            private IBinder mRemote;

            Proxy(IBinder obj) {
                this.mRemote = obj;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public long createUniqueId(int providerId) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.history.IHistoryService");
                        _data.writeInt(providerId);
                        // Flags 0 makes this a two-way call that waits for the service; if the
                        // service has died, transact throws DeadObjectException.
                        this.mRemote.transact(TRANSACTION_createUniqueId, _data, _reply, 0);
                        _reply.readException();
                        // The value is read before finally recycles the parcels, because a return
                        // expression is evaluated first.
                        return _reply.readLong();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public void registerExtraHistoryLogMember(int providerId, Uri providerUri, Uri databaseUri, String table, Map columnMapping) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.history.IHistoryService");
                        _data.writeInt(providerId);
                        _data.writeTypedObject(providerUri, 0);
                        _data.writeTypedObject(databaseUri, 0);
                        _data.writeString(table);
                        // writeMap must stay paired with readHashMap in onTransact; a map value
                        // that Parcel cannot write makes writeMap throw.
                        _data.writeMap(columnMapping);
                        this.mRemote.transact(TRANSACTION_registerExtraHistoryLogMember, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            public void unRegisterExtraHistoryLogMember(int providerId) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.garvivan.services.rcs.history.IHistoryService");
                        _data.writeInt(providerId);
                        this.mRemote.transact(TRANSACTION_unRegisterExtraHistoryLogMember, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            // Rethrows checked exceptions without declaring them.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // T is inferred as RuntimeException at each call and the cast is erased, so the
                // caught Throwable, even a checked RemoteException, propagates unchanged; the
                // return type only lets callers write throw.
                throw (T) thrown;
            }
        }
    }
}
