/*
 * Base for the objects that receive raw request responses from the radio HAL, whole or segmented,
 * as either byte lists or byte arrays. It keeps the OemRil it was built for. getStub returns null
 * unless a subclass assigns mStub.
 */
package com.bravelin.rcsservice.network.adaptor.hal;

import android.os.RemoteException;

import com.bravelin.rcsservice.network.adaptor.OemRil;

import java.util.ArrayList;

public abstract class OemSlsiRadioExternalResBase {
    protected Object mStub = null;
    private OemRil mRil;

    public OemSlsiRadioExternalResBase(OemRil oemRil) {
        this.mRil = oemRil;
    }

    public Object getStub() {
        return this.mStub;
    }

    public abstract void sendRequestRawResponse(Object result, ArrayList<Byte> data) throws RemoteException;
    public abstract void sendRequestRawResponse(Object result, byte[] data) throws RemoteException;
    public abstract void sendRequestRawResponseSeg(Object result, byte[] data, int segIndex, int totalLen) throws RemoteException;
    public abstract void sendRequestRawResponseSeg(Object result, ArrayList<Byte> data, int segIndex, int totalLen) throws RemoteException;
}
