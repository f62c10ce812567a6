/*
 * Wraps a binder callback that receives solicited raw responses and passes them to the given
 * OemRil. Only the ArrayList overloads reach the stub, and they cast info to
 * RadioExternalResponseInfo; the byte[] overloads just log an error and drop their data.
 */
package com.bravelin.rcsservice.network.adaptor.hal.hidl;

import android.os.RemoteException;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.OemRil;
import com.bravelin.rcsservice.network.adaptor.hal.OemSlsiRadioExternalResBase;

import java.util.ArrayList;

import vendor.samsung_slsi.telephony.hardware.radioExternal.V1_0.RadioExternalResponseInfo;

public class OemSlsiRadioExternalResHidl extends OemSlsiRadioExternalResBase {

    protected static final String TAG = "[NETW]";

    OemSlsiRadioExternalResStub mStub;

    public OemSlsiRadioExternalResHidl(OemRil oemRil) {
        super(oemRil);
        // The stub gets the same OemRil, so responses go straight to it.
        mStub = new OemSlsiRadioExternalResStub(oemRil);
    }

    @Override
    public Object getStub() {
        return mStub;
    }

    @Override
    public void sendRequestRawResponse(Object info, byte[] data) throws RemoteException {
        SLogger.err(TAG, -1, "sendRequestRawResponse: should not be called while using hidl intf");
    }

    @Override
    public void sendRequestRawResponse(Object info, ArrayList<Byte> data) throws RemoteException {
        // An info argument that is not a RadioExternalResponseInfo fails here with a
        // ClassCastException.
        mStub.sendRequestRawResponse((RadioExternalResponseInfo) info, data);
    }

    @Override
    public void sendRequestRawResponseSeg(Object info, byte[] data, int segmentIndex, int totalLen)
            throws RemoteException {
        SLogger.err(TAG, -1,
                "sendRequestRawResponseSeg: should not be called while using hidl intf");
    }

    @Override
    public void sendRequestRawResponseSeg(Object info, ArrayList<Byte> data, int segmentIndex,
            int totalLen) throws RemoteException {
        // The stub's segmented handler has an empty body, so segmented responses forwarded here
        // are not delivered.
        mStub.sendRequestRawResponseSeg((RadioExternalResponseInfo) info, data, segmentIndex,
                totalLen);
    }

}
