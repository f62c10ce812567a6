/*
 * Declares the callbacks through which the radio HAL delivers raw indication bytes for a slot,
 * whole or with a segment index and total length, plus the version and hash queries of the
 * interface.
 */
package vendor.samsung_slsi.telephony.hardware.radioExternal;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Indication callback that the radio HAL calls. Implemented by IOemSlsiRadioExternalIndStub.
 */
public interface IOemSlsiRadioExternalInd extends IInterface {

    String DESCRIPTOR = IOemSlsiRadioExternal.DESCRIPTOR + "Ind";

    void rilExternalRawIndication(int type, int slotId, byte[] data) throws RemoteException;

    void rilExternalRawIndicationSeg(int type, int slotId, byte[] data, int segIndex, int totalLen)
            throws RemoteException;

    int getInterfaceVersion() throws RemoteException;

    String getInterfaceHash() throws RemoteException;
}
