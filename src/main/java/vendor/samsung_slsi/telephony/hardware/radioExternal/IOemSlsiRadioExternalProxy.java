/*
 * Client-side proxy for the radio service interface that turns each call into a binder
 * transaction. Every call writes the interface token, then its arguments in a fixed order, under a
 * numbered transaction code that the service must map to the same method. Registering callbacks is
 * a two-way call that waits for the service's int result. Clearing callbacks and sending requests
 * are one-way and return once queued. The interface declares no checked exceptions, so each method
 * catches any failure and rethrows it unchanged through sneakyThrow.
 */
package vendor.samsung_slsi.telephony.hardware.radioExternal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class IOemSlsiRadioExternalProxy implements IOemSlsiRadioExternal {

    private IBinder mRemote;
    private int mCachedVersion = -1;
    private String mCachedHash = "-1";

    IOemSlsiRadioExternalProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    @Override
    public int setResponseFunctions(IOemSlsiRadioExternalRes responseCallback,
            IOemSlsiRadioExternalInd indicationCallback, java.lang.String listenerName) {
        try {
            Parcel _data = Parcel.obtain(asBinder());
            Parcel _reply = Parcel.obtain();
            int _result;
            try {
                _data.writeInterfaceToken(IOemSlsiRadioExternal.DESCRIPTOR);
                // The callbacks travel as binder objects, which lets the service call back into
                // them later.
                _data.writeStrongInterface(responseCallback);
                _data.writeStrongInterface(indicationCallback);
                _data.writeString(listenerName);
                // Flags 0 makes this a two-way call that blocks until the service replies, unlike
                // the one-way calls below.
                boolean _status = mRemote.transact(5, _data, _reply, 0);
                if (!_status) {
                    throw new android.os.RemoteException("Unimplemented");
                }
                // readException first rethrows any exception the service wrote, so the int is read
                // only on success.
                _reply.readException();
                _result = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return _result;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void clearResponseFunctions(int simIndex) {
        try {
            Parcel _data = Parcel.obtain(asBinder());
            try {
                _data.writeInterfaceToken(IOemSlsiRadioExternal.DESCRIPTOR);
                _data.writeInt(simIndex);
                // With FLAG_ONEWAY there is no reply parcel, so an error inside the service never
                // reaches this caller; only a false result or a binder failure does.
                boolean _status = mRemote.transact(1, _data, null,
                        android.os.IBinder.FLAG_ONEWAY);
                if (!_status) {
                    throw new android.os.RemoteException("Unimplemented");
                }
            } finally {
                _data.recycle();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void sendRequestRaw(int simIndex, int serviceId, int requestId, int messageId,
            byte[] data) {
        try {
            Parcel _data = Parcel.obtain(asBinder());
            try {
                _data.writeInterfaceToken(IOemSlsiRadioExternal.DESCRIPTOR);
                _data.writeInt(simIndex);
                _data.writeInt(serviceId);
                _data.writeInt(requestId);
                _data.writeInt(messageId);
                _data.writeByteArray(data);

                boolean _status = mRemote.transact(2, _data, null,
                        android.os.IBinder.FLAG_ONEWAY);
                if (!_status) {
                    throw new android.os.RemoteException("Unimplemented");
                }
            } finally {
                _data.recycle();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void sendRequestRawSegment(int simIndex, int serviceId, int requestId, int messageId,
            byte[] data, int segIndex, int totalLen) {
        try {
            Parcel _data = Parcel.obtain(asBinder());
            try {
                _data.writeInterfaceToken(IOemSlsiRadioExternal.DESCRIPTOR);
                _data.writeInt(simIndex);
                _data.writeInt(serviceId);
                _data.writeInt(requestId);
                _data.writeInt(messageId);
                _data.writeByteArray(data);
                // The segment index and total length are appended after the same fields that
                // sendRequestRaw writes.
                _data.writeInt(segIndex);
                _data.writeInt(totalLen);
                boolean _status = mRemote.transact(3, _data, null,
                        android.os.IBinder.FLAG_ONEWAY);
                if (!_status) {
                    throw new android.os.RemoteException("Unimplemented");
                }
            } finally {
                _data.recycle();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows binder failures unchanged although the interface methods declare no exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast is unchecked and the throwable leaves unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e) so the
        // compiler sees the path end.
        throw (T) thrown;
    }
}
