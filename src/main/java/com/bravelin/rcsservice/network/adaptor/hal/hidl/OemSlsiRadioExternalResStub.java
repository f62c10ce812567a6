/*
 * Binder callback that matches each raw response from the HAL to its pending OemRil request by
 * serial and passes the data to OemRil.processSolicited.
 */
package com.bravelin.rcsservice.network.adaptor.hal.hidl;

import android.os.RemoteException;

import com.bravelin.rcsservice.network.adaptor.OemRil;
import com.bravelin.rcsservice.network.adaptor.OemRil.RILRequest;
import com.bravelin.rcsservice.network.adaptor.OemRilResult;
import com.bravelin.rcsservice.util.StringUtil;

import java.util.ArrayList;

import vendor.samsung_slsi.telephony.hardware.radioExternal.V1_0.IOemSlsiRadioExternalRes;
import vendor.samsung_slsi.telephony.hardware.radioExternal.V1_0.RadioExternalResponseInfo;

class OemSlsiRadioExternalResStub extends IOemSlsiRadioExternalRes.Stub {

    OemRil mRil;

    public OemSlsiRadioExternalResStub(OemRil oemRil) {
        this.mRil = oemRil;
    }

    @Override
    public void sendRequestRawResponse(RadioExternalResponseInfo responseInfo,
            ArrayList<Byte> data) throws RemoteException {

        // A serial with no pending request yields null, and the response is then dropped without
        // logging.
        OemRil.RILRequest rr = mRil.findRequest(responseInfo.serial);
        if (rr != null) {
            // The request type comes from the pending request, the serial and error code from
            // responseInfo, and the length from the size of data, since the response arrives
            // whole.
            OemRilResult response = new OemRilResult(mRil.getSlotId(), rr.mRequest,
                    responseInfo.serial, responseInfo.error,
                    StringUtil.arrayListToPrimitiveArray(data), data.size());
            mRil.processSolicited(rr, response);
        }
    }

    @Override
    public void sendRequestRawResponseSeg(RadioExternalResponseInfo responseInfo,
            ArrayList<Byte> data, int segmentIndex, int totalLen) throws RemoteException {
        // Segmented responses are not handled
    }
}
