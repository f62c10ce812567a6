/*
 * Turns raw responses from the radio HAL into OemRilResults by looking up the pending OemRil
 * request for the response serial and handing both to OemRil.processSolicited.
 */
package com.bravelin.rcsservice.network.adaptor;

import com.bravelin.rcsservice.util.StringUtil;

import java.util.ArrayList;

import vendor.samsung_slsi.telephony.hardware.radioExternal.V1_0.IOemSlsiRadioExternalRes;
import vendor.samsung_slsi.telephony.hardware.radioExternal.V1_0.RadioExternalResponseInfo;

class OemSlsiRadioExternalRes extends IOemSlsiRadioExternalRes.Stub{
    private final OemRil mRil;

    OemSlsiRadioExternalRes(OemRil oemRil) {
        mRil = oemRil;
    }

    @Override
    public void sendRequestRawResponse(RadioExternalResponseInfo responseInfo,
                                       ArrayList<Byte> responseDataBuf) {
        // A response whose serial matches no pending request is dropped without any result or
        // error.
        OemRil.RILRequest rilRequest = mRil.findRequest(responseInfo.serial);
        if (rilRequest != null) {
            // The message id comes from the stored request, the error code from the HAL response,
            // and the data length from the buffer's own size.
            OemRilResult oemRilResult = new OemRilResult(mRil.getSlotId(), rilRequest.mRequest, responseInfo.serial,
                    responseInfo.error, StringUtil.arrayListToPrimitiveArray(responseDataBuf), responseDataBuf.size());
            mRil.processSolicited(rilRequest, oemRilResult);
        }
    }

    @Override
    public void sendRequestRawResponseSeg(RadioExternalResponseInfo responseInfo,
                                          ArrayList<Byte> responseDataBuf,
                                          int segNum, int totalLen) {
    }
}
