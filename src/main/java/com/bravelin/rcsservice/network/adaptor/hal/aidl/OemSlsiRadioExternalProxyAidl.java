/*
 * Connects to the radio service's default AIDL instance at construction and passes each callback
 * registration, death link and request straight to it. Requests go out as one raw buffer or as
 * numbered segments that carry the full length. Their methods return nothing, so results come back
 * through the registered response and indication objects. The constructor may wait for the
 * service, and when the binder or interface can't be obtained the failure is only logged, leaving
 * the fields unset.
 */
package com.bravelin.rcsservice.network.adaptor.hal.aidl;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.OemRil.RadioProxyDeathRecipient;
import com.bravelin.rcsservice.network.adaptor.hal.OemSlsiRadioExternalProxyBase;

import vendor.samsung_slsi.telephony.hardware.radioExternal.IOemSlsiRadioExternal;
import vendor.samsung_slsi.telephony.hardware.radioExternal.IOemSlsiRadioExternalInd;
import vendor.samsung_slsi.telephony.hardware.radioExternal.IOemSlsiRadioExternalRes;
import vendor.samsung_slsi.telephony.hardware.radioExternal.IOemSlsiRadioExternalStub;

public class OemSlsiRadioExternalProxyAidl extends OemSlsiRadioExternalProxyBase {

    protected static final String TAG = "[NETW]";

    IOemSlsiRadioExternal mAidlIntf;
    IBinder mBinder;

    public OemSlsiRadioExternalProxyAidl(Context context, int slotId) {
        super(context, slotId);
        // The instance name is the interface descriptor plus "/default". waitForDeclaredService
        // waits for a declared service to come up and gives null when it is not declared.
        mBinder = ServiceManager.waitForDeclaredService(
                IOemSlsiRadioExternal.DESCRIPTOR + "/" + "default");
        if (mBinder == null) {
            SLogger.err(TAG, slotId, "Getting aidl service binder failed!");
        } else {
            mAidlIntf = IOemSlsiRadioExternalStub.asInterface(mBinder);
            if (mAidlIntf == null) {
                SLogger.err(TAG, slotId, "Getting OemSlsiRadioExternal stub interface failed!");
            } else {
                SLogger.err(TAG, slotId, "OemSlsiRadioExternal AIDL daemon interface is bound!");
            }
        }
    }

    @Override
    public int setResponseFunctions(Object res, Object ind, String listenerName)
            throws RemoteException {
        // The casts require the AIDL callback types, such as the stubs returned by getStub; any
        // other object throws ClassCastException.
        return mAidlIntf.setResponseFunctions((IOemSlsiRadioExternalRes) res,
                (IOemSlsiRadioExternalInd) ind, listenerName);
    }

    @Override
    public void clearResponseFunctions(int slotId) throws RemoteException {
        mAidlIntf.clearResponseFunctions(slotId);
    }

    @Override
    public boolean linkToDeath(RadioProxyDeathRecipient proxyDeathRecipient, long cookie)
            throws RemoteException {
        // Returns true unless linkToDeath throws, which the binder does when the service process
        // has already died.
        mBinder.linkToDeath(proxyDeathRecipient, (int) cookie);
        return true;
    }

    @Override
    public void sendRequestRaw(int slotId, int service, int requestId, int messageId, byte[] request)
            throws RemoteException {
        mAidlIntf.sendRequestRaw(slotId, service, requestId, messageId, request);
    }

    @Override
    public void sendRequestRawSegment(int slotId, int service, int requestId, int messageId, byte[] request,
            int segIndex, int totalLen) throws RemoteException {
        // Each segment goes out as its own one-way call carrying its index and the whole request's
        // total length.
        mAidlIntf.sendRequestRawSegment(slotId, service, requestId, messageId, request, segIndex, totalLen);
    }

    @Override
    public String getInterfaceHash() {
        // This hash and the version below are the same constants the stubs in this package report.
        return "62c86cf5f8f15456f451d2241b4f21b10627e514";
    }

    @Override
    public int getInterfaceVersion() {
        return 1;
    }

}
