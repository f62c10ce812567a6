/*
 * Client-side proxy that turns indication calls into binder transactions on a remote indication
 * object. Each indication writes the interface token and its arguments into a parcel and sends it
 * one-way, so no reply is read and the call returns once it is queued. A false transact result
 * becomes a RemoteException. The version and hash are fetched with a two-way call on first use and
 * cached in fields whose sentinel values mark them as not yet fetched.
 */
package vendor.samsung_slsi.telephony.hardware.radioExternal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class IOemSlsiRadioExternalIndProxy implements IOemSlsiRadioExternalInd {

    private IBinder mRemote;
    /**
     * -1 marks the version as not fetched; a peer that itself reports -1 is queried again on every
     * call.
     */
    private int mCachedVersion = -1;
    private String mCachedHash = "-1";

    IOemSlsiRadioExternalIndProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    @Override
    public void rilExternalRawIndication(int type, int slotId, byte[] data)
            throws RemoteException {
        Parcel _data = Parcel.obtain(asBinder());
        try {
            // The argument order must match the reads in IOemSlsiRadioExternalIndStub.onTransact,
            // because the stub reads fields by position and rejects leftover data.
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(type);
            _data.writeInt(slotId);
            _data.writeByteArray(data);
            boolean _status = mRemote.transact(
                    IOemSlsiRadioExternalIndStub.TRANSACTION_rilExternalRawIndication, _data, null,
                    IBinder.FLAG_ONEWAY);
            if (!_status) {
                throw new RemoteException("Unimplemented");
            }
        } finally {
            // Recycling in finally returns the parcel to the pool even when transact throws.
            _data.recycle();
        }
    }

    @Override
    public void rilExternalRawIndicationSeg(int type, int slotId, byte[] data, int segIndex,
            int totalLen) throws RemoteException {
        Parcel _data = Parcel.obtain(asBinder());
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(type);
            _data.writeInt(slotId);
            _data.writeByteArray(data);
            _data.writeInt(segIndex);
            _data.writeInt(totalLen);
            boolean _status = mRemote.transact(
                    IOemSlsiRadioExternalIndStub.TRANSACTION_rilExternalRawIndicationSeg, _data,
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
        if (mCachedVersion == -1) {
            Parcel _data = Parcel.obtain(asBinder());
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(IOemSlsiRadioExternalIndStub.TRANSACTION_getInterfaceVersion, _data, _reply, 0);
                // readException rethrows any exception the remote wrote into the reply before the
                // version is read.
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
        // The method is synchronized, so concurrent first calls fetch the hash only once.
        if ("-1".equals(mCachedHash)) {
            Parcel _data = Parcel.obtain(asBinder());
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(IOemSlsiRadioExternalIndStub.TRANSACTION_getInterfaceHash, _data, _reply, 0);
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
