/*
 * Client side of a HIDL interface to the radio HAL. asInterface or getService gives either the
 * in-process object or a Proxy around the remote binder. setResponseFunctions registers two
 * callback binders and makes a blocking call that reads one int back. clearResponseFunctions and
 * both sendRequestRaw methods are one-way calls through the shared send helper. Every request
 * starts with the interface token, then writes its arguments in a fixed order that the receiver
 * must read the same way, and a transaction code picks the method.
 */
package vendor.samsung_slsi.telephony.hardware.radioExternal.V1_0;

import android.os.HwBinder;
import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * The radio HAL's HIDL interface, client side: the service registered as "rilExternal".
 */
public interface IOemSlsiRadioExternal extends IHwInterface {

    /**
     * Written first into every request and used to find a local implementation. getService also
     * looks the service up under this name, so it has to equal the name the service is registered
     * with.
     */
    String kInterfaceName =
            "vendor.samsung_slsi.telephony.hardware.radioExternal@1.0::IOemSlsiRadioExternal";

    /**
     * Codes shared with the HAL side.
     */
    int TRANSACTION_setResponseFunctions = 1;
    int TRANSACTION_clearResponseFunctions = 2;
    int TRANSACTION_sendRequestRaw = 3;
    int TRANSACTION_sendRequestRawSegment = 4;

    /**
     * A null binder gives null. A local object of this interface is returned as it is, so calls
     * stay in-process without parceling. Any other binder is wrapped in a new Proxy.
     */
    static IOemSlsiRadioExternal asInterface(IHwBinder binder) {
        if (binder == null) {
            return null;
        }
        IHwInterface iface = binder.queryLocalInterface(kInterfaceName);
        if ((iface != null) && (iface instanceof IOemSlsiRadioExternal)) {
            return (IOemSlsiRadioExternal) iface;
        }
        return new IOemSlsiRadioExternal.Proxy(binder);
    }

    /**
     * Looks up the named instance under kInterfaceName and passes the binder through asInterface.
     */
    static IOemSlsiRadioExternal getService(String serviceName) throws RemoteException {
        return IOemSlsiRadioExternal.asInterface(HwBinder.getService(kInterfaceName, serviceName));
    }

    int setResponseFunctions(IOemSlsiRadioExternalRes responseCallback,
            IOemSlsiRadioExternalInd indicationCallback) throws RemoteException;

    void clearResponseFunctions(int clientId) throws RemoteException;

    boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) throws RemoteException;

    void sendRequestRaw(int serial, int clientId, int requestId, int slotId, int dataLen,
            ArrayList<Byte> data) throws RemoteException;

    void sendRequestRawSegment(int serial, int clientId, int requestId, int slotId, int dataLen,
            ArrayList<Byte> data, int segIndex, int totalLen) throws RemoteException;

    /**
     * Holds one remote binder and nothing else. Each method builds a fresh request parcel, so no
     * state is kept between calls.
     */
    final class Proxy implements IOemSlsiRadioExternal {
        /** One-way call: the HAL sends no reply. */
        private static final int FLAG_ONEWAY = 1;

        private final IHwBinder mRemote;

        public Proxy(IHwBinder remote) {
            // Fails at once with NullPointerException. asInterface never reaches this with null,
            // because it returns early for a null binder.
            mRemote = java.util.Objects.requireNonNull(remote);
        }

        @Override
        public IHwBinder asBinder() {
            return mRemote;
        }

        @Override
        public int setResponseFunctions(IOemSlsiRadioExternalRes responseCallback,
                IOemSlsiRadioExternalInd indicationCallback) throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken(kInterfaceName);
            // A null callback is written as a null binder rather than skipped, so both binder
            // slots keep their place in the request.
            _hidl_request.writeStrongBinder(
                    responseCallback == null ? null : responseCallback.asBinder());
            _hidl_request.writeStrongBinder(
                    indicationCallback == null ? null : indicationCallback.asBinder());

            HwParcel _hidl_reply = new HwParcel();
            try {
                // Flags 0 makes this call wait for the reply. If verifySuccess throws on a failure
                // status, neither the storage release nor the int read runs, while finally still
                // releases the reply.
                mRemote.transact(TRANSACTION_setResponseFunctions, _hidl_request, _hidl_reply, 0);
                _hidl_reply.verifySuccess();
                _hidl_request.releaseTemporaryStorage();
                // The returned int is the first value the HAL wrote into its reply.
                return _hidl_reply.readInt32();
            } finally {
                _hidl_reply.release();
            }
        }

        @Override
        public void clearResponseFunctions(int clientId) throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken(kInterfaceName);
            _hidl_request.writeInt32(clientId);
            // Only the token and the int are sent, and the call is one-way, so nothing comes back.
            send(TRANSACTION_clearResponseFunctions, _hidl_request);
        }

        @Override
        public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie)
                throws RemoteException {
            // Registers on the remote binder itself. The cookie is handed back to the recipient's
            // serviceDied when the remote process goes away.
            return mRemote.linkToDeath(recipient, cookie);
        }

        @Override
        public void sendRequestRaw(int serial, int clientId, int requestId, int slotId,
                int dataLen, ArrayList<Byte> data) throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken(kInterfaceName);
            _hidl_request.writeInt32(serial);
            _hidl_request.writeInt32(clientId);
            _hidl_request.writeInt32(requestId);
            _hidl_request.writeInt32(slotId);
            // dataLen travels as its own int ahead of the byte vector, so the receiver gets both
            // the stated length and the vector. Nothing here compares the two.
            _hidl_request.writeInt32(dataLen);
            _hidl_request.writeInt8Vector(data);
            send(TRANSACTION_sendRequestRaw, _hidl_request);
        }

        @Override
        public void sendRequestRawSegment(int serial, int clientId, int requestId, int slotId,
                int dataLen, ArrayList<Byte> data, int segIndex, int totalLen)
                throws RemoteException {
            HwParcel _hidl_request = new HwParcel();
            _hidl_request.writeInterfaceToken(kInterfaceName);
            _hidl_request.writeInt32(serial);
            _hidl_request.writeInt32(clientId);
            _hidl_request.writeInt32(requestId);
            _hidl_request.writeInt32(slotId);
            _hidl_request.writeInt32(dataLen);
            _hidl_request.writeInt8Vector(data);
            // segIndex and totalLen come after the vector, so a reader must take the vector before
            // them.
            _hidl_request.writeInt32(segIndex);
            _hidl_request.writeInt32(totalLen);
            send(TRANSACTION_sendRequestRawSegment, _hidl_request);
        }

        /**
         * Shared path for the one-way calls. FLAG_ONEWAY lets transact return without waiting, and
         * the empty reply parcel exists only because transact needs one; it is released in
         * finally. The request's temporary storage is freed only when transact did not throw.
         */
        private void send(int code, HwParcel request) throws RemoteException {
            HwParcel _hidl_reply = new HwParcel();
            try {
                mRemote.transact(code, request, _hidl_reply, FLAG_ONEWAY);
                request.releaseTemporaryStorage();
            } finally {
                _hidl_reply.release();
            }
        }
    }
}
