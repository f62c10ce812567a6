/*
 * Receiving end of the HAL's indications. A subclass of Stub acts as the binder, and onTransact
 * reads each incoming parcel by transaction code and calls the matching abstract method. The plain
 * variant delivers the data with a total length. The Seg variant adds a data length, a segment
 * index and a total length for a message sent in parts, and the Stub itself does not join the
 * parts.
 */
package vendor.samsung_slsi.telephony.hardware.radioExternal.V1_0;

import android.os.HwBinder;
import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Indication callback that the HIDL radio HAL calls.
 */
public interface IOemSlsiRadioExternalInd extends IHwInterface {

    String kInterfaceName =
            "vendor.samsung_slsi.telephony.hardware.radioExternal@1.0::IOemSlsiRadioExternalInd";

    int TRANSACTION_rilExternalRawIndication = 1;
    int TRANSACTION_rilExternalRawIndicationSeg = 2;

    void rilExternalRawIndication(int rilcMsgId, int slotId, ArrayList<Byte> data, int totalLen)
            throws RemoteException;

    void rilExternalRawIndicationSeg(int rilcMsgId, int slotId, ArrayList<Byte> data,
            int dataLength, int segIndex, int totalLen) throws RemoteException;

    abstract class Stub extends HwBinder implements IOemSlsiRadioExternalInd {

        @Override
        public IHwBinder asBinder() {
            return this;
        }

        @Override
        public IHwInterface queryLocalInterface(String descriptor) {
            // Only this interface's name returns the object, which lets a lookup in the same
            // process use it directly instead of a proxy.
            if (kInterfaceName.equals(descriptor)) {
                return this;
            }
            return null;
        }

        @Override
        public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
            // Returns true without storing the recipient, and nothing here ever notifies it.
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
                case TRANSACTION_rilExternalRawIndication: {
                    // enforceInterface checks the token first. The reads then follow the sender's
                    // write order, and reordering them would shift every field after the change.
                    request.enforceInterface(kInterfaceName);
                    int rilcMsgId = request.readInt32();
                    int slotId = request.readInt32();
                    ArrayList<Byte> data = request.readInt8Vector();
                    int totalLen = request.readInt32();
                    rilExternalRawIndication(rilcMsgId, slotId, data, totalLen);
                    break;
                }
                case TRANSACTION_rilExternalRawIndicationSeg: {
                    request.enforceInterface(kInterfaceName);
                    int rilcMsgId = request.readInt32();
                    int slotId = request.readInt32();
                    ArrayList<Byte> data = request.readInt8Vector();
                    int dataLength = request.readInt32();
                    int segIndex = request.readInt32();
                    int totalLen = request.readInt32();
                    rilExternalRawIndicationSeg(rilcMsgId, slotId, data, dataLength, segIndex,
                            totalLen);
                    break;
                }
                // An unknown code is ignored: no method runs and the reply stays empty.
                default:
                    break;
            }
        }
    }
}
