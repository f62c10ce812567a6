package com.garvivan.services.rcs.history;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of the history service interface. Codes 1 to 3 must match the proxy's numbering, or
 * callers reach the wrong method.
 */
public abstract class IHistoryService$Stub extends Binder implements IHistoryService
{
    static final int TRANSACTION_createUniqueId = 3;
    static final int TRANSACTION_registerExtraHistoryLogMember = 1;
    static final int TRANSACTION_unRegisterExtraHistoryLogMember = 2;
    
    public IHistoryService$Stub() {
        this.attachInterface(this, "com.garvivan.services.rcs.history.IHistoryService");
    }
    
    public static IHistoryService asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface queryLocalInterface = binder.queryLocalInterface("com.garvivan.services.rcs.history.IHistoryService");
        if (queryLocalInterface != null && queryLocalInterface instanceof IHistoryService) {
            return (IHistoryService)queryLocalInterface;
        }
        return new IHistoryService$Stub$Proxy(binder);
    }
    
    @Override
    public IBinder asBinder() {
        return this;
    }
    
    @Override
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        // Only user-defined transaction codes carry the interface token
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.garvivan.services.rcs.history.IHistoryService");
        }
        switch (code) {
            default: {
                return super.onTransact(code, data, reply, flags);
            }
            case 3: {
                // The int argument goes straight to createUniqueId, and the generated id returns
                // as a long.
                final long uniqueId = this.createUniqueId(data.readInt());
                reply.writeNoException();
                reply.writeLong(uniqueId);
                return true;
            }
            case 2: {
                this.unRegisterExtraHistoryLogMember(data.readInt());
                reply.writeNoException();
                return true;
            }
            case 1: {
                // Arguments are read in exactly the proxy's write order: an int, two Uris, a
                // string, then a map. Each Uri is preceded by a presence marker, so either may
                // arrive as null. The map is unparcelled with this class's loader so its values
                // resolve against this package's classes.
                this.registerExtraHistoryLogMember(data.readInt(), data.readTypedObject(Uri.CREATOR), data.readTypedObject(Uri.CREATOR), data.readString(), data.readHashMap(this.getClass().getClassLoader()));
                reply.writeNoException();
                return true;
            }
        }
    }
}
