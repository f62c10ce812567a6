/*
 * Adapts the base class's generic response interface to the AIDL response stub, which it creates
 * with the same OemRil object. The overloads taking byte arrays cast the info to
 * RadioExternalResponseInfo and forward to the stub. The overloads taking byte lists only log an
 * error and deliver nothing. getStub exposes the stub, the object registered with the service as
 * the response callback.
 */
package com.bravelin.rcsservice.network.adaptor.hal.aidl;

import android.os.RemoteException;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.OemRil;
import com.bravelin.rcsservice.network.adaptor.hal.OemSlsiRadioExternalResBase;

import java.util.ArrayList;

import vendor.samsung_slsi.telephony.hardware.radioExternal.RadioExternalResponseInfo;

public class OemSlsiRadioExternalResAidl extends OemSlsiRadioExternalResBase {

    protected static final String TAG = "[NETW]";

    OemSlsiRadioExternalResStub mStub;

    public OemSlsiRadioExternalResAidl(OemRil oemRil) {
        super(oemRil);
        mStub = new OemSlsiRadioExternalResStub(oemRil);

    }

    @Override
    public Object getStub() {
        return mStub;
    }

    @Override
    public void sendRequestRawResponse(Object responseInfo, byte[] response)
            throws RemoteException {

        // A responseInfo of any other type throws ClassCastException before the stub is reached.
        mStub.sendRequestRawResponse((RadioExternalResponseInfo) responseInfo, response);
    }

    @Override
    public void sendRequestRawResponse(Object responseInfo, ArrayList<Byte> response)
            throws RemoteException {
        //should not be called
        SLogger.err(TAG, -1, "sendRequestRawResponse: should not be called while using hidl intf");
    }

    @Override
    public void sendRequestRawResponseSeg(Object responseInfo, byte[] response, int segIndex,
            int totalLen) throws RemoteException {

        // The stub's segmented handler has an empty body, so segments forwarded here produce no
        // result.
        mStub.sendRequestRawResponseSeg((RadioExternalResponseInfo) responseInfo, response, segIndex,
                totalLen);
    }

    @Override
    public void sendRequestRawResponseSeg(Object responseInfo, ArrayList<Byte> response,
            int segIndex, int totalLen) throws RemoteException {
        SLogger.err(TAG, -1, "sendRequestRawResponseSeg: should not be called while using aidl intf");
    }

}
