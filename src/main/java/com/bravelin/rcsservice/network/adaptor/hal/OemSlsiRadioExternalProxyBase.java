/*
 * Abstract base for a proxy to the radio HAL bound to one slot. Subclasses send raw requests,
 * either whole or split into segments with an index and total length. They also register the
 * response and indication objects, link a death recipient, and report the interface version and
 * hash.
 */
package com.bravelin.rcsservice.network.adaptor.hal;

import android.content.Context;
import android.os.RemoteException;

import com.bravelin.rcsservice.network.adaptor.OemRil.RadioProxyDeathRecipient;
import com.bravelin.rcsservice.network.adaptor.OemRil;

/**
 * API Template
 */
public abstract class OemSlsiRadioExternalProxyBase {
    Context mContext;
    protected int mSlotId;

    protected OemSlsiRadioExternalProxyBase(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
    }

    public abstract void clearResponseFunctions(int clientId) throws RemoteException;
    public abstract String getInterfaceHash();
    public abstract int getInterfaceVersion();
    public abstract boolean linkToDeath(OemRil.RadioProxyDeathRecipient recipient, long cookie) throws RemoteException;
    /**
     * Takes the stub objects exposed by the response and indication bases, as untyped Objects.
     */
    public abstract int setResponseFunctions(Object respHal, Object indHal, String slotName) throws RemoteException;
    public abstract void sendRequestRaw(int serial, int clientId, int requestId, int slotId, byte[] data) throws RemoteException;
    public abstract void sendRequestRawSegment(int serial, int clientId, int requestId, int slotId, byte[] data, int segIndex, int totalLen) throws RemoteException;
}
