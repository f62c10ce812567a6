/*
 * Adapts the vendor radio-external HIDL service to the OemSlsiRadioExternalProxyBase contract for
 * one SIM slot. The constructor binds to the service instance named "rilExternal", and each
 * overridden method forwards to that binding. The generic callback objects are cast to the HIDL
 * response and indication types, and byte arrays are turned into the list form the HIDL calls
 * take.
 */
package com.bravelin.rcsservice.network.adaptor.hal.hidl;

import android.content.Context;
import android.os.RemoteException;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.OemRil.RadioProxyDeathRecipient;
import com.bravelin.rcsservice.network.adaptor.hal.OemSlsiRadioExternalProxyBase;
import com.bravelin.rcsservice.util.StringUtil;

import vendor.samsung_slsi.telephony.hardware.radioExternal.V1_0.IOemSlsiRadioExternal;
import vendor.samsung_slsi.telephony.hardware.radioExternal.V1_0.IOemSlsiRadioExternalInd;
import vendor.samsung_slsi.telephony.hardware.radioExternal.V1_0.IOemSlsiRadioExternalRes;
import com.bravelin.rcsservice.network.adaptor.OemRil;

public class OemSlsiRadioExternalProxyHidl extends OemSlsiRadioExternalProxyBase {
    protected static final String TAG = "[NETW]";
    IOemSlsiRadioExternal mHidlIntf;

    public OemSlsiRadioExternalProxyHidl(Context context, int slotId) {
        super(context,slotId);
        try {
            // The binding is fetched once per proxy; if getService throws RemoteException, the
            // error is logged with the slot and mHidlIntf keeps its default null.
            mHidlIntf = IOemSlsiRadioExternal.getService("rilExternal");
        }catch (RemoteException e) {
            SLogger.err(TAG, mSlotId, e.getMessage(), e);
        }
    }

    @Override
    public int setResponseFunctions(Object responses, Object listener, String packageName)
            throws RemoteException {
        // Both arguments must be the HIDL callback types, or the casts throw ClassCastException
        // before any remote call is made.
        return mHidlIntf.setResponseFunctions((IOemSlsiRadioExternalRes) responses,
                (IOemSlsiRadioExternalInd) listener);
    }

    @Override
    public void clearResponseFunctions(int clientId) throws RemoteException {
        mHidlIntf.clearResponseFunctions(clientId);
    }

    @Override
    public boolean linkToDeath(OemRil.RadioProxyDeathRecipient deathRecipient, long cookieNumber)
            throws RemoteException {
        return mHidlIntf.linkToDeath(deathRecipient, cookieNumber);
    }

    @Override
    public void sendRequestRaw(int serial, int clientId, int requestId, int slotId, byte[] data) throws RemoteException {
        // The length argument is taken from the array itself, so data must be non-null; the bytes
        // cross as the list built by primitiveArrayToArrayList.
        mHidlIntf.sendRequestRaw(serial, clientId, requestId, slotId,
                data.length, StringUtil.primitiveArrayToArrayList(data));
    }

    @Override
    public void sendRequestRawSegment(int serial, int clientId, int requestId, int slotId, byte[] data, int segIndex, int totalLen) throws RemoteException {
            // Uses the same conversion as sendRequestRaw; the length argument is this segment's
            // size, while segIndex and totalLen pass through unchanged.
            mHidlIntf.sendRequestRawSegment(serial, clientId, requestId,
                    slotId, data.length,
                    StringUtil.primitiveArrayToArrayList(data)
                    ,segIndex,totalLen);
    }

    @Override
    public String getInterfaceHash() {
        // Returns this proxy object's hashCode as a decimal string, so the value identifies the
        // Java object rather than the HIDL interface definition.
        return String.valueOf(this.hashCode());
    }

    @Override
    public int getInterfaceVersion() {
        // Fixed at 1, in line with the V1_0 interface package this class imports.
        return 1;
    }
}
