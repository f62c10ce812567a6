/*
 * Server-side base for indication callbacks: subclasses implement the indication methods, and
 * onTransact unpacks incoming parcels and calls them. Codes inside the user range must carry the
 * interface token. The version and hash codes sit at the top of that range and get a reply
 * written; the two indication codes are one-way and write none. asInterface gives callers either
 * the local object or a proxy.
 */
package vendor.samsung_slsi.telephony.hardware.radioExternal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IOemSlsiRadioExternalIndStub extends Binder
        implements IOemSlsiRadioExternalInd {

    public IOemSlsiRadioExternalIndStub() {
        // markVintfStability marks the binder as stable across the system and vendor boundary.
        // attachInterface lets queryLocalInterface return this object for calls made within the
        // process.
        this.markVintfStability();
        this.attachInterface(this, DESCRIPTOR);
    }

    public static IOemSlsiRadioExternalInd asInterface(android.os.IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
        // A local object skips parceling entirely; any other binder is wrapped in a proxy that
        // parcels each call.
        if (((iin != null) && (iin instanceof IOemSlsiRadioExternalInd))) {
            return ((IOemSlsiRadioExternalInd) iin);
        }
        return new IOemSlsiRadioExternalIndProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        java.lang.String descriptor = DESCRIPTOR;
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(descriptor);
        }
        switch (code) {
            case TRANSACTION_getInterfaceVersion: {
                // writeNoException goes first because the proxy calls readException before reading
                // the value.
                reply.writeNoException();
                reply.writeInt(getInterfaceVersion());
                return true;
            }
            case TRANSACTION_getInterfaceHash: {
                reply.writeNoException();
                reply.writeString(getInterfaceHash());
                return true;
            }
        }
        switch (code) {
            case TRANSACTION_rilExternalRawIndication: {
                int type = data.readInt();
                int slotId = data.readInt();
                byte[] rawData = data.createByteArray();
                // enforceNoDataAvail throws when bytes remain after the expected fields, so the
                // handler never sees a longer parcel.
                data.enforceNoDataAvail();
                rilExternalRawIndication(type, slotId, rawData);
                break;
            }
            case TRANSACTION_rilExternalRawIndicationSeg: {
                int type = data.readInt();
                int slotId = data.readInt();
                byte[] rawData = data.createByteArray();
                int segIndex = data.readInt();
                int totalLen = data.readInt();
                data.enforceNoDataAvail();
                rilExternalRawIndicationSeg(type, slotId, rawData, segIndex, totalLen);
                break;
            }
            default:
                // Unknown codes go to Binder.onTransact, which handles the standard system codes
                // and returns false for the rest.
                return super.onTransact(code, data, reply, flags);
        }
        return true;
    }

    /**
     * These codes form the wire contract with the proxy, which uses the same constants.
     * Renumbering them breaks any peer that was built with the old values.
     */
    static final int TRANSACTION_rilExternalRawIndication = (android.os.IBinder.FIRST_CALL_TRANSACTION
            + 0);
    static final int TRANSACTION_rilExternalRawIndicationSeg = (android.os.IBinder.FIRST_CALL_TRANSACTION
            + 1);

    static final int TRANSACTION_getInterfaceVersion = (IBinder.LAST_CALL_TRANSACTION - 0);
    static final int TRANSACTION_getInterfaceHash = (IBinder.LAST_CALL_TRANSACTION - 1);
}
