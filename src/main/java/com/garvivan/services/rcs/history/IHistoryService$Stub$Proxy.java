package com.garvivan.services.rcs.history;

import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;

import java.util.Map;

/**
 * Client side of IHistoryService. Each call writes its arguments into a Parcel and sends it
 * through mRemote. Flags are 0, so the caller blocks until the reply comes back.
 */
final class IHistoryService$Stub$Proxy implements IHistoryService {
    private IBinder mRemote;

    IHistoryService$Stub$Proxy(IBinder obj) {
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
                // The token must be written first, because the stub's onTransact checks it before
                // reading any argument.
                _data.writeInterfaceToken("com.garvivan.services.rcs.history.IHistoryService");
                _data.writeInt(providerId);
                // Code 3 must equal TRANSACTION_createUniqueId in the stub; any other number runs
                // a different method.
                this.mRemote.transact(3, _data, _reply, 0);
                // This rethrows an exception the service wrote into the reply. It must be read
                // before the long result.
                _reply.readException();
                return _reply.readLong();
            } finally {
                // Both Parcels go back to the pool even when transact or readException throws.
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
                // This writes either a null marker or the Uri, so a null Uri arrives as null. The
                // stub reads the two Uris in this same order.
                _data.writeTypedObject(providerUri, 0);
                _data.writeTypedObject(databaseUri, 0);
                _data.writeString(table);
                // Every key and value in the map must be a type Parcel.writeValue accepts, or the
                // write throws before anything is sent.
                _data.writeMap(columnMapping);
                this.mRemote.transact(1, _data, _reply, 0);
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
                this.mRemote.transact(2, _data, _reply, 0);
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
        throw (T) thrown;
    }
}
