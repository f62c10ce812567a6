/*
 * Declares the callbacks through which the radio HAL returns the bytes answering a raw request
 * together with its RadioExternalResponseInfo, whole or with a segment index and total length,
 * plus version and hash queries.
 */
package vendor.samsung_slsi.telephony.hardware.radioExternal;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Response callback that the radio HAL calls. Implemented by IOemSlsiRadioExternalResStub.
 */
public interface IOemSlsiRadioExternalRes extends IInterface {

    String DESCRIPTOR = IOemSlsiRadioExternal.DESCRIPTOR + "Res";

    void sendRequestRawResponse(RadioExternalResponseInfo responseInfo, byte[] response)
            throws RemoteException;

    void sendRequestRawResponseSeg(RadioExternalResponseInfo responseInfo, byte[] response,
            int segIndex, int totalLen) throws RemoteException;

    int getInterfaceVersion() throws RemoteException;

    String getInterfaceHash() throws RemoteException;
}
