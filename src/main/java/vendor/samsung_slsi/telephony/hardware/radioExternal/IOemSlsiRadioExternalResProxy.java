/*
 * Client-side proxy that turns response calls into one-way binder transactions on a remote
 * response object. Each call writes the interface token, the response info as a typed object, the
 * payload and, for segments, the index and total length. These go in the order
 * IOemSlsiRadioExternalResStub.onTransact reads them. The version and hash are fetched with a
 * two-way call on first use and cached behind sentinel values.
 */
package vendor.samsung_slsi.telephony.hardware.radioExternal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class IOemSlsiRadioExternalResProxy implements IOemSlsiRadioExternalRes {

    private IBinder mRemote;
    private int mCachedVersion = -1;
    private String mCachedHash = "-1";

    IOemSlsiRadioExternalResProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    @Override
    public void sendRequestRawResponse(RadioExternalResponseInfo responseInfo, byte[] response)
            throws RemoteException {
        Parcel _data = Parcel.obtain(asBinder());
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // writeTypedObject writes a presence marker before the object, which readTypedObject
            // on the stub side matches, so a null info arrives as null.
            _data.writeTypedObject(responseInfo, 0);
            _data.writeByteArray(response);
            boolean _status = mRemote.transact(
                    IOemSlsiRadioExternalResStub.TRANSACTION_sendRequestRawResponse, _data, null,
                    IBinder.FLAG_ONEWAY);
            // transact returns false when the remote object doesn't handle the code, and that is
            // reported as a RemoteException.
            if (!_status) {
                throw new RemoteException("Unimplemented");
            }
        } finally {
            // Recycling in finally returns the parcel to the pool even if transact throws.
            _data.recycle();
        }
    }

    @Override
    public void sendRequestRawResponseSeg(RadioExternalResponseInfo responseInfo, byte[] response,
            int segIndex, int totalLen) throws RemoteException {
        Parcel _data = Parcel.obtain(asBinder());
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeTypedObject(responseInfo, 0);
            _data.writeByteArray(response);
            _data.writeInt(segIndex);
            _data.writeInt(totalLen);
            boolean _status = mRemote.transact(
                    IOemSlsiRadioExternalResStub.TRANSACTION_sendRequestRawResponseSeg, _data,
                    null, IBinder.FLAG_ONEWAY);
            if (!_status) {
                throw new RemoteException("Unimplemented");
            }
        } finally {
            _data.recycle();
        }
    }

    @Override
    public int getInterfaceVersion() throws RemoteException {
        // The -1 sentinel is replaced only by a successful read; if the peer itself reports -1,
        // every call queries again.
        if (mCachedVersion == -1) {
            Parcel _data = Parcel.obtain(asBinder());
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(IOemSlsiRadioExternalResStub.TRANSACTION_getInterfaceVersion, _data, _reply, 0);
                _reply.readException();
                mCachedVersion = _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }
        return mCachedVersion;
    }

    @Override
    public synchronized String getInterfaceHash() throws RemoteException {
        // Because the method is synchronized, concurrent first calls fetch the hash only once.
        if ("-1".equals(mCachedHash)) {
            Parcel _data = Parcel.obtain(asBinder());
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(IOemSlsiRadioExternalResStub.TRANSACTION_getInterfaceHash, _data, _reply, 0);
                _reply.readException();
                mCachedHash = _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }
        return mCachedHash;
    }
}
