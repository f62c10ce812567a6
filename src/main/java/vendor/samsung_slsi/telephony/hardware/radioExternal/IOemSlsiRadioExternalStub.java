/*
 * Unpacks each incoming HAL transaction in a fixed argument order and calls the matching abstract
 * method of the service. onTransact checks the interface token, reads the arguments, rejects
 * leftover bytes and then dispatches. Only setResponseFunctions writes a reply: a status followed
 * by its int result.
 */
package vendor.samsung_slsi.telephony.hardware.radioExternal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server-side dispatcher for the radio HAL itself. A HAL service extends it; clients get an
 * IOemSlsiRadioExternal through asInterface. Codes and argument order match
 * IOemSlsiRadioExternalProxy.
 */
public abstract class IOemSlsiRadioExternalStub extends Binder implements IOemSlsiRadioExternal {

    public IOemSlsiRadioExternalStub() {
        // Marks the binder as VINTF-stable, which Android requires for an interface served across
        // the system and vendor partitions.
        this.markVintfStability();
        this.attachInterface(this, DESCRIPTOR);
    }

    public static IOemSlsiRadioExternal asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A binder owned by this process returns the local object, which skips parcelling.
        IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof IOemSlsiRadioExternal))) {
            return ((IOemSlsiRadioExternal) iin);
        }
        return new IOemSlsiRadioExternalProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Codes outside the call range, such as the system ping and dump codes, carry no token and
        // skip this check.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
        }
        switch (code) {
            case TRANSACTION_clearResponseFunctions: {
                int simIndex = data.readInt();
                // Throws if the parcel still holds unread bytes, so the sender must write exactly
                // these arguments and no more.
                data.enforceNoDataAvail();
                clearResponseFunctions(simIndex);
                break;
            }
            case TRANSACTION_sendRequestRaw: {
                int simIndex = data.readInt();
                int serviceId = data.readInt();
                int requestId = data.readInt();
                int messageId = data.readInt();
                // The request bytes come after the four ids; createByteArray returns null if the
                // sender wrote a null array.
                byte[] request = data.createByteArray();
                data.enforceNoDataAvail();
                sendRequestRaw(simIndex, serviceId, requestId, messageId, request);
                break;
            }
            case TRANSACTION_sendRequestRawSegment: {
                int simIndex = data.readInt();
                int serviceId = data.readInt();
                int requestId = data.readInt();
                int messageId = data.readInt();
                byte[] request = data.createByteArray();
                // The segment fields must also follow the byte array on the sending side, or they
                // are read as the wrong values.
                int segIndex = data.readInt();
                int totalLen = data.readInt();
                data.enforceNoDataAvail();
                sendRequestRawSegment(simIndex, serviceId, requestId, messageId, request, segIndex,
                        totalLen);
                break;
            }
            case TRANSACTION_setResponseFunctions: {
                // The two callback binders are read response first, then indication, and both come
                // before the listener name.
                IOemSlsiRadioExternalRes responseCallback =
                        IOemSlsiRadioExternalResStub.asInterface(data.readStrongBinder());
                IOemSlsiRadioExternalInd indicationCallback =
                        IOemSlsiRadioExternalIndStub.asInterface(data.readStrongBinder());
                String listenerName = data.readString();
                data.enforceNoDataAvail();
                int _result = setResponseFunctions(responseCallback, indicationCallback,
                        listenerName);
                // The status must come before the result, since the caller reads the exception
                // before the int.
                reply.writeNoException();
                reply.writeInt(_result);
                break;
            }
            default:
                // Any code not listed in this switch, including FIRST_CALL_TRANSACTION + 3, falls
                // through to Binder.
                return super.onTransact(code, data, reply, flags);
        }
        return true;
    }

    /**
     * The numbers IOemSlsiRadioExternalProxy sends.
     */
    static final int TRANSACTION_clearResponseFunctions = (IBinder.FIRST_CALL_TRANSACTION + 0);
    /**
     * These are offsets from FIRST_CALL_TRANSACTION, which is 1, so this code is 2 and
     * setResponseFunctions is 5.
     */
    static final int TRANSACTION_sendRequestRaw = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_sendRequestRawSegment = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_setResponseFunctions = (IBinder.FIRST_CALL_TRANSACTION + 4);
}
