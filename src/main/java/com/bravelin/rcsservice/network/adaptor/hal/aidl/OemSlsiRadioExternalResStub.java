/*
 * Receives raw responses from the radio service and matches each one to its pending request by
 * serial. It then hands the request and a built result to the OemRil object for completion. A
 * response whose serial finds no pending request is dropped.
 */
package com.bravelin.rcsservice.network.adaptor.hal.aidl;

import android.os.RemoteException;

import com.bravelin.rcsservice.network.adaptor.OemRil;
import com.bravelin.rcsservice.network.adaptor.OemRilResult;

import vendor.samsung_slsi.telephony.hardware.radioExternal.IOemSlsiRadioExternalResStub;
import vendor.samsung_slsi.telephony.hardware.radioExternal.RadioExternalResponseInfo;

class OemSlsiRadioExternalResStub extends IOemSlsiRadioExternalResStub {

    OemRil mRil;

    public OemSlsiRadioExternalResStub(OemRil oemRil) {
        super();
        mRil = oemRil;
    }

    @Override
    public void sendRequestRawResponse(RadioExternalResponseInfo responseInfo, byte[] response)
            throws RemoteException {
        OemRil.RILRequest rilRequest = mRil.findRequest(responseInfo.serial);
        if (rilRequest != null) {
            // The result carries the pending request's code, the echoed serial, the service's
            // error code and the full payload length.
            OemRilResult result = new OemRilResult(mRil.getSlotId(), rilRequest.mRequest,
                    responseInfo.serial, responseInfo.error, response, response.length);
            mRil.processSolicited(rilRequest, result);
        }
    }

    @Override
    public void sendRequestRawResponseSeg(RadioExternalResponseInfo responseInfo, byte[] response,
            int segIndex, int totalLen) throws RemoteException {
        // segmented responses are ignored
    }

    @Override
    public String getInterfaceHash() throws RemoteException {
        // Answered to the peer's hash and version queries through the base stub's onTransact.
        return "62c86cf5f8f15456f451d2241b4f21b10627e514";
    }

    @Override
    public int getInterfaceVersion() throws RemoteException {
        return 1;
    }
}
