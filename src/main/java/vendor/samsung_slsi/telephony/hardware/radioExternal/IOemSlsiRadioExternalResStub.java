/*
 * Server-side base for response callbacks: subclasses implement the two response methods, and
 * onTransact unpacks each incoming parcel and calls the matching one. Parcels in the user code
 * range must carry this interface's token. The version and hash queries get a reply with the
 * exception marker written first; the response codes are one-way and write no reply. asInterface
 * gives callers the local object when the binder lives in this process and a proxy otherwise.
 */
package vendor.samsung_slsi.telephony.hardware.radioExternal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IOemSlsiRadioExternalResStub extends Binder
        implements IOemSlsiRadioExternalRes {

    public IOemSlsiRadioExternalResStub() {
        // The binder is marked stable across the system and vendor boundary before attachInterface
        // registers this object under the descriptor for local lookups.
        this.markVintfStability();
        this.attachInterface(this, DESCRIPTOR);
    }

    public static IOemSlsiRadioExternalRes asInterface(android.os.IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof IOemSlsiRadioExternalRes))) {
            return ((IOemSlsiRadioExternalRes) iin);
        }
        return new IOemSlsiRadioExternalResProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        java.lang.String descriptor = DESCRIPTOR;
        // The version and hash codes sit at LAST_CALL_TRANSACTION and one below it, so they also
        // fall in this range and have their token checked.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(descriptor);
        }
        switch (code) {
            case TRANSACTION_getInterfaceVersion: {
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
            case TRANSACTION_sendRequestRawResponse: {
                // The info is read with its CREATOR after the presence marker the proxy writes,
                // and the following fields are read in the proxy's write order.
                RadioExternalResponseInfo responseInfo = data.readTypedObject(
                        RadioExternalResponseInfo.CREATOR);
                byte[] response = data.createByteArray();
                data.enforceNoDataAvail();
                sendRequestRawResponse(responseInfo, response);
                break;
            }
            case TRANSACTION_sendRequestRawResponseSeg: {
                RadioExternalResponseInfo responseInfo = data.readTypedObject(
                        RadioExternalResponseInfo.CREATOR);
                byte[] response = data.createByteArray();
                int segIndex = data.readInt();
                int totalLen = data.readInt();
                // Leftover bytes after the last field make enforceNoDataAvail throw, so the
                // handler never runs on a longer parcel.
                data.enforceNoDataAvail();
                sendRequestRawResponseSeg(responseInfo, response, segIndex, totalLen);
                break;
            }
            default: {
                // Any other code goes to Binder.onTransact, which answers the standard system
                // codes and returns false otherwise.
                return super.onTransact(code, data, reply, flags);
            }
        }
        return true;
    }

    static final int TRANSACTION_sendRequestRawResponse = (android.os.IBinder.FIRST_CALL_TRANSACTION
            + 0);
    static final int TRANSACTION_sendRequestRawResponseSeg = (android.os.IBinder.FIRST_CALL_TRANSACTION
            + 1);

    static final int TRANSACTION_getInterfaceVersion = (IBinder.LAST_CALL_TRANSACTION - 0);
    static final int TRANSACTION_getInterfaceHash = (IBinder.LAST_CALL_TRANSACTION - 1);
}
