/*
 * Exposes a single RCS contact over Binder by mapping each transaction code to a no-argument
 * getter on abstract methods a subclass provides. Every call writes an empty exception header and
 * then one result value. Depending on the method, that value is a typed ContactId, a string, a
 * capabilities binder, a boolean or a long.
 */
package com.garvivan.services.rcs.contact;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garvivan.services.rcs.capability.ICapabilities;

/**
 * A local implementation of the {@link IRcsContact} interface,
 * which receives Binder calls and dispatches them to this object.
 */
public abstract class IRcsContact$Stub extends Binder implements IRcsContact {

    /**
     * Codes follow FIRST_CALL_TRANSACTION in declaration order, from getContactId at 1 to
     * getBlockingTimestamp at 6. Callers must send the same numbers.
     */
    static final int TRANSACTION_getContactId = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_getDisplayName = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_getCapabilities = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_isOnline = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_isBlocked = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_getBlockingTimestamp = IBinder.FIRST_CALL_TRANSACTION + 5;

    /**
     * Constructor for the IRcsContact implementation.
     */
    public IRcsContact$Stub() {
        // Attaching the descriptor is what lets asInterface skip the proxy for callers in this
        // process.
        this.attachInterface(this, "com.garvivan.services.rcs.contact.IRcsContact");
    }

    /**
     * Retrieves an instance of an {@link IRcsContact},
     * given an object implementing {@link IBinder}.
     *
     * @param binder The binder object.
     * @return An IRcsContact instance.
     */
    public static IRcsContact asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }

        // Only a local object that really implements IRcsContact is returned as is; anything else
        // is treated as remote.
        IInterface iInterface = binder.queryLocalInterface("com.garvivan.services.rcs.contact.IRcsContact");
        if ((iInterface != null) && (iInterface instanceof IRcsContact)) {
            return (IRcsContact) iInterface;
        }

        return new IRcsContact$Stub$Proxy(binder);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // None of these getters read arguments, but the interface token is still read and checked
        // before dispatch.
        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.garvivan.services.rcs.contact.IRcsContact");
        }
        
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("com.garvivan.services.rcs.contact.IRcsContact");
            return true;
        }
        
        switch (code) {
            case TRANSACTION_getContactId: {
                ContactId result = this.getContactId();
                reply.writeNoException();
                // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE; a null ContactId is sent as a null
                // marker.
                reply.writeTypedObject(result, 1);
                return true;
            }
                
            case TRANSACTION_getDisplayName: {
                String result = this.getDisplayName();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
                
            case TRANSACTION_getCapabilities: {
                ICapabilities result = this.getCapabilities();
                reply.writeNoException();
                // Capabilities go back as a binder, so the caller sees the live object instead of
                // a copy; null becomes a null binder.
                reply.writeStrongInterface(result);
                return true;
            }
                
            case TRANSACTION_isOnline: {
                boolean result = this.isOnline();
                reply.writeNoException();
                reply.writeBoolean(result);
                return true;
            }
                
            case TRANSACTION_isBlocked: {
                boolean result = this.isBlocked();
                reply.writeNoException();
                reply.writeBoolean(result);
                return true;
            }
                
            case TRANSACTION_getBlockingTimestamp: {
                long result = this.getBlockingTimestamp();
                reply.writeNoException();
                // The timestamp travels as a 64-bit value, so the caller must read it with
                // readLong.
                reply.writeLong(result);
                return true;
            }
        }
        // Codes outside the six above are left to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder asBinder() {
        return this;
    }
}
