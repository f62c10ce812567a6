/*
 * Receiving end of the HAL's answers to raw requests. A subclass of Stub is the response callback
 * that setResponseFunctions takes. onTransact turns each parcel into a call of
 * sendRequestRawResponse, or of sendRequestRawResponseSeg with a segment index and total length
 * when the answer comes in segments. Every call carries a header that names the request by serial
 * and gives its error code.
 */
package vendor.samsung_slsi.telephony.hardware.radioExternal.V1_0;

import android.os.HwBinder;
import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Response callback that the HIDL radio HAL calls.
 */
public interface IOemSlsiRadioExternalRes extends IHwInterface {

    String kInterfaceName =
            "vendor.samsung_slsi.telephony.hardware.radioExternal@1.0::IOemSlsiRadioExternalRes";

    int TRANSACTION_sendRequestRawResponse = 1;
    int TRANSACTION_sendRequestRawResponseSeg = 2;

    void sendRequestRawResponse(RadioExternalResponseInfo responseInfo, ArrayList<Byte> data)
            throws RemoteException;

    void sendRequestRawResponseSeg(RadioExternalResponseInfo responseInfo, ArrayList<Byte> data,
            int segIndex, int totalLen) throws RemoteException;

    abstract class Stub extends HwBinder implements IOemSlsiRadioExternalRes {

        @Override
        public IHwBinder asBinder() {
            return this;
        }

        @Override
        public IHwInterface queryLocalInterface(String descriptor) {
            if (kInterfaceName.equals(descriptor)) {
                return this;
            }
            return null;
        }

        @Override
        public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
            return true;
        }

        @Override
        public boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
            return true;
        }

        @Override
        public void onTransact(int code, HwParcel request, HwParcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case TRANSACTION_sendRequestRawResponse: {
                    request.enforceInterface(kInterfaceName);
                    // RadioExternalResponseInfo here is the class of this same package. It reads
                    // one 8-byte buffer, with serial at offset 0 and error at offset 4, unlike the
                    // Parcelable class of the parent package.
                    RadioExternalResponseInfo responseInfo = new RadioExternalResponseInfo();
                    responseInfo.readFromParcel(request);
                    ArrayList<Byte> data = request.readInt8Vector();
                    sendRequestRawResponse(responseInfo, data);
                    break;
                }
                case TRANSACTION_sendRequestRawResponseSeg: {
                    request.enforceInterface(kInterfaceName);
                    RadioExternalResponseInfo responseInfo = new RadioExternalResponseInfo();
                    responseInfo.readFromParcel(request);
                    ArrayList<Byte> data = request.readInt8Vector();
                    // segIndex and totalLen follow the data vector in the parcel, so they are read
                    // only after it.
                    int segIndex = request.readInt32();
                    int totalLen = request.readInt32();
                    sendRequestRawResponseSeg(responseInfo, data, segIndex, totalLen);
                    break;
                }
                // An unrecognised code falls through without calling any method.
                default:
                    break;
            }
        }
    }
}
